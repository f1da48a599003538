/*
 * Holds the shared ids for ad SDKs and ad types, plus the screen size used in ad requests.
 */
package com.sf.flat.da;

public class DAConfig {

    // sdk type
    public final static int CSJSDK = 1;   // 穿山甲
    public final static int YMSDK = 2; // 优门
    public final static int DAViewSDK = 3; // android
    public final static int TencentSDK = 4; // 腾讯广点通
    public final static int BaiduSDK = 5;   // 百度联盟
    public final static int UnitySDK = 6;   // unity
    public final static int MintegralSDK = 8;               // 新平台


    /**
     * Defaults until DAManager.bindActivity replaces them with the display's pixel size;
     * DACSJDelegate passes them to AdSlot as the accepted image size.
     */
    public static int  screenWidth = 1080;
    public static int  screenHeight = 1920;

    /**
     * Passed as the type argument of preload and play; DACSJDelegate handles 2, 5, 6, 8 and 9.
     */
    public final static int DaTypeFeed                   = 1;       // 信息流
    public final static int DaTypeBanner                 = 2;       // Banner
    public final static int DaTypeInteraction            = 3;       // 插屏
    public final static int DaTypeSplash                 = 4;       // 开屏
    public final static int DaTypeRewardVideo            = 5;       // 激励视频-Portrait
    public final static int DaTypeFullVideo              = 6;
    public final static int DaTypeDrawFeedVideo          = 7;          // 抖音新样式
    public final static int DaTypeRewardVideoLandscape   = 8;          // 激励视频-Landscape
    public final static int DaTypeFullVideoLandscape     = 9;
}
