// Plain stand-in for the ReYun tracking SDK's Tracking, written for this app: it keeps what init is given
// and sends nothing.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {
    private static String appKey, channelId;

    public static void initWithKeyAndChannelId(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
    }
}
