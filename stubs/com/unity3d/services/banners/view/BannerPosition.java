// Plain stand-in for this Unity Ads class, written for this app; no network call.
package com.unity3d.services.banners.view;

public enum BannerPosition { TOP_CENTER, BOTTOM_CENTER }
