// Plain stand-in for the ReYun tracking SDK's ReYunConst, written for this app.
package com.reyun.tracking.common;

public class ReYunConst {
    public static boolean DebugMode = false;
}
