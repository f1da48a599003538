/*
 * Robolectric tests of image sharing to WeChat. The page calls wxShareImage, and the app opens a
 * gallery pick. It sends the picked image as a SendMessageToWX request and reports ok or fail to
 * the page's callback. Setup puts a dynamic proxy in SocialHandler's static wxApi. The proxy
 * records each sendReq and returns weChatReachable, and it turns an intent carrying errCode into
 * an onResp. WeChat's answer is delivered by building WXEntryActivity with such an intent, and a
 * pause followed by a resume of MainActivity stands for the user coming back.
 */
package com.sf.flat;

import static com.sf.flat.TestApp.await;
import static com.sf.flat.TestApp.calls;
import static com.sf.flat.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sf.flat.social.social.core.SocialHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J9: an image the page asks to share goes from the gallery to WeChat, and WeChat's answer reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowQbSdk.class)
public class ShareTest {
    private final List<BaseReq> sent = new ArrayList<>();
    /**
     * The fake sendReq returns this; false makes the send count as unreachable.
     */
    private boolean weChatReachable = true;
    private MainActivity main;

    /** WeChat, as its API shows it to the app: it takes requests, and answers with an intent's "errCode". */
    @Before
    public void fakeWeChat() throws Exception {
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
                return weChatReachable;
            }
            if (m.getName().equals("handleIntent") && ((Intent) args[0]).hasExtra("errCode")) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = ((Intent) args[0]).getIntExtra("errCode", 0);
                ((IWXAPIEventHandler) args[1]).onResp(resp);
            }
            // Any other method returns false if its return type is boolean, and null otherwise.
            return m.getReturnType() == boolean.class ? false : null;
        });
        // wxApi is a private static field, so it is set by reflection before MainActivity starts.
        Field field = SocialHandler.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(null, api);
        main = TestApp.startMain();
        Thread.sleep(200); // MainActivity subscribes to the bus on a worker thread
    }

    /** The page asks for a share of type; the user picks an image, or cancels. */
    private void share(int type, int galleryResult) throws Exception {
        File image = new File(main.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 20 by 20 PNG gives the share non-empty image bytes.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JavaScriptSupport.get().wxShareImage(type, "cb");
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        await(() -> (pick[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_PICK, pick[0].intent.getAction());
        // The pick result carries the file's URI as its data, the way a gallery answers.
        shadowOf(main).receiveResult(pick[0].intent, galleryResult, new Intent().setData(Uri.fromFile(image)));
    }

    private void assertSentImageTo(int scene) {
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(scene, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void chatShareSendsTheImageAndWeChatsOkReachesThePageOnce() throws Exception {
        share(1, Activity.RESULT_OK);
        assertSentImageTo(SendMessageToWX.Req.WXSceneSession);
        // errCode 0 passes through WXEntryActivity to the proxy's handleIntent and comes back as
        // the response.
        Robolectric.buildActivity(com.sf.flat.wxapi.WXEntryActivity.class, new Intent().putExtra("errCode", 0)).setup();
        // The pause and resume after the answer must not add a second callback.
        TestApp.controller.pause().resume();
        idle(1000);
        assertEquals(List.of("{\"r\":\"ok\"}"), calls("cb"));
    }

    @Test
    public void momentsShareWithNoAnswerFailsOnce200msAfterResume() throws Exception {
        share(2, Activity.RESULT_OK);
        assertSentImageTo(SendMessageToWX.Req.WXSceneTimeline);
        TestApp.controller.pause().resume();
        // 150 ms after resume nothing is reported; 100 ms more passes the 200 ms wait, and fail
        // follows.
        idle(150);
        assertEquals(List.of(), calls("cb"));
        idle(100);
        // A second pause and resume must not report again.
        TestApp.controller.pause().resume();
        idle(1000);
        assertEquals(List.of("{\"r\":\"fail\"}"), calls("cb"));
    }

    @Test
    public void cancelledPickSharesNothingAndUnreachableWeChatFails() throws Exception {
        share(1, Activity.RESULT_CANCELED);
        idle(1000);
        assertEquals(List.of(), sent);
        // The next pick succeeds but sendReq returns false, so the page gets fail with no wait.
        weChatReachable = false;
        share(1, Activity.RESULT_OK);
        idle(0);
        assertEquals(List.of("{\"r\":\"fail\"}"), calls("cb"));
    }
}
