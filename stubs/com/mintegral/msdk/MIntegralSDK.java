// Plain stand-in for this Mintegral SDK class, written for this app; no network call.
package com.mintegral.msdk;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String id, String key) {
        Map<String, String> m = new HashMap<>();
        m.put("appId", id); m.put("appKey", key);
        return m;
    }

    public void init(Map<String, String> config, Context c) {}
}
