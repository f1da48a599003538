/*
 * Holds the application context and the platform app ids in static fields; init must run before
 * SocialHandler builds the WeChat API from them.
 */
package com.sf.flat.social.social.config;

import android.content.Context;

/**
 * The ids of the social platforms, kept for the shares.
 */
public class SocialConfig {
    private static Context context;
    private static Builder config;

    public static void init(Context ctx, Builder cfg) {
        context = ctx;
        config = cfg;
    }

    public static Context getContext() {
        return context;
    }

    public static Builder get() {
        return config;
    }

    public static class Builder {
        /**
         * Each setter overwrites its value and returns this for chaining.
         */
        private String qqAppId, wxAppId, wbAppId, wbRedirectUrl;

        public Builder setQqAppId(String id) {
            qqAppId = id;
            return this;
        }

        public Builder setWxAppId(String id) {
            wxAppId = id;
            return this;
        }

        public Builder setWbAppId(String id, String redirectUrl) {
            wbAppId = id;
            wbRedirectUrl = redirectUrl;
            return this;
        }

        public String getWxAppId() {
            return wxAppId;
        }

        /**
         * Returns the same builder, so the object passed to init is the one the setters filled.
         */
        public Builder build() {
            return this;
        }
    }
}
