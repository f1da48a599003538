// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant { int VERTICAL = 1, HORIZONTAL = 2; }
