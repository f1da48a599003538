/*
 * Sends a bitmap to WeChat as an image message, to a chat or to moments. It also arms the shared
 * state in Utils that SocialHandler uses to answer the page's callback once.
 */
package com.sf.flat.social;

import android.graphics.Bitmap;

import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Shares a bitmap the page asked for to WeChat, as an image message to a chat or to moments.
 */
public class SocialJSDelegate {

    public void wxShareImageImpl(Bitmap bitmap, String callback) {
        shareImage(bitmap, callback, SendMessageToWX.Req.WXSceneSession);
    }

    public void wxShareImageTimeLine(Bitmap bitmap, String callback) {
        shareImage(bitmap, callback, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareImage(Bitmap bitmap, String callback, int scene) {
        // Resetting isSocialCB lets SocialHandler.answer reply to this callback; if WeChat rejects
        // the request at once, the page gets a fail answer right away.
        Utils.setCallback(callback);
        Utils.isSocialCB = false;
        Utils.isSocial = true;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = new WXMediaMessage(new WXImageObject(bitmap));
        req.scene = scene;
        if (!SocialHandler.getWXApi().sendReq(req)) {
            SocialHandler.answer(false);
        }
    }
}
