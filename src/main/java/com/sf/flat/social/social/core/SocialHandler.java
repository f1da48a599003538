/*
 * Creates the WeChat API on first use and routes WeChat's responses, which arrive through activity
 * intents, to a single ok or fail answer for the page's share callback.
 */
package com.sf.flat.social.social.core;

import android.content.Intent;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API and hands WeChat's answers to the page's share callback.
 */
public class SocialHandler {
    private static IWXAPI wxApi = null;

    private static final IWXAPIEventHandler wxHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            // Only ERR_OK counts as success; a cancel or any other code answers fail.
            answer(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
    };

    public static synchronized IWXAPI getWXApi() {
        if (wxApi == null) {
            String appId = SocialConfig.get().getWxAppId();
            // Synchronized, so the API is created and registered with the app id only once.
            wxApi = WXAPIFactory.createWXAPI(SocialConfig.getContext(), appId, true);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    /** The share's one answer to the page: ok or fail. */
    public static void answer(boolean ok) {
        // isSocialCB makes the first answer the only one, and with no callback set nothing is
        // sent; e.g. answer(true) calls the callback with {"r":"ok"} as a string.
        if (Utils.isSocialCB || Utils.getCallback() == null) return;
        Utils.isSocialCB = true;
        Utils.isSocial = false;
        JavaScriptSupport.get().doJavaScript(Utils.getCallback(), ok ? "{\"r\":\"ok\"}" : "{\"r\":\"fail\"}");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored.
        if (data != null) {
            getWXApi().handleIntent(data, wxHandler);
        }
    }

    public static void onNewIntent(Intent intent) {
        getWXApi().handleIntent(intent, wxHandler);
    }
}
