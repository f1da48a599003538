// Plain stand-in for this Mintegral SDK class, written for this app; no network call.
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    public static MIntegralSDK getMIntegralSDK() { return new MIntegralSDK(); }
}
