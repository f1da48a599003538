package com.sf.flat;

import static com.sf.flat.TestApp.idle;
import static com.sf.flat.TestApp.pageUrl;
import static com.sf.flat.TestApp.shown;
import static com.sf.flat.TestApp.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.JsResult;

import com.sf.flat.support.utils.XFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J4: the page bridge sfImp, as the page calls it on the web view that MainActivity holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowQbSdk.class)
public class BridgeTest {

    private static JavaScriptSupport page(MainActivity main) {
        // Takes the object registered as sfImp on the shadow web view, so each call goes through
        // the same instance the page would use.
        return (JavaScriptSupport) shadowOf(shown(main)).getJavascriptInterface("sfImp");
    }

    private static boolean overlayShown(MainActivity main) {
        // The overlay counts as shown while a view with id precentText is in the activity's tree.
        return main.findViewById(R.id.precentText) != null;
    }

    @Test
    public void pageProgressTo100HidesTheOverlay() {
        MainActivity main = TestApp.startMain();
        page(main).updateH5Loading(60);
        idle(0);
        assertTrue(overlayShown(main));
        page(main).updateH5Loading(100);
        idle(0);
        assertFalse(overlayShown(main));
        assertEquals(View.VISIBLE, webView(main).getVisibility());
        assertFalse(page(main).isX5());
    }

    @Test
    public void overlayWaitsForANewHomeUntilItFails() {
        MainActivity main = TestApp.startMain();
        // Once a new home download has started, page progress 100 is expected to leave the overlay
        // up until onHomeDownloadFail.
        main.onStartDownloadHome();
        page(main).updateH5Loading(100);
        idle(0);
        assertTrue(overlayShown(main));
        main.onHomeDownloadFail();
        idle(0);
        assertFalse(overlayShown(main));
    }

    @Test
    public void overlayWaitsForANewHomeAtMost10s() {
        MainActivity main = TestApp.startMain();
        main.onStartDownloadHome();
        page(main).updateH5Loading(100);
        // 9000 ms keeps the overlay; 1000 ms more reaches the 10 s limit and removes it.
        idle(9000);
        assertTrue(overlayShown(main));
        idle(1000);
        assertFalse(overlayShown(main));
    }

    @Test
    public void loadErrorShowsADialogWhoseRetryRerunsTheJs() {
        MainActivity main = TestApp.startMain();
        page(main).onLoadErr("location.reload()", "timeout");
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.retry).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("javascript:location.reload()", pageUrl(main));
    }

    @Test
    public void callbacksReachThePageAsJavascriptUrls() {
        MainActivity main = TestApp.startMain();
        JavaScriptSupport.get().doJavaScript("cb", "{\"url\":\"a\"}");
        idle(0);
        // The payload is passed as a quoted JS string, so its own quotes come out escaped:
        // {"url":"a"} becomes cb("{\"url\":\"a\"}").
        assertEquals("javascript:cb(\"{\\\"url\\\":\\\"a\\\"}\")", pageUrl(main));
        JavaScriptSupport.get().doJavaScript("cb", "");
        idle(0);
        assertEquals("javascript:cb(\"\")", pageUrl(main));
    }

    @Test
    public void onlyBridgeUrlsAreBridgeCalls() {
        MainActivity main = TestApp.startMain();
        assertFalse(JavaScriptSupport.get().onJavaScriptCall("http://example.com/game.html"));
        // The method name travels as the host and the arguments as a percent-encoded JSON array,
        // here [100].
        assertTrue(JavaScriptSupport.get().onJavaScriptCall("sfimp://updateH5Loading?%5B100%5D"));
        idle(0);
        assertFalse(overlayShown(main));
    }

    @Test
    public void systemWebViewHasTheSameBridgeAndClients() {
        MainActivity main = TestApp.openMain();
        // With no X5 answer, 3000 ms of idle leads to the system web view, DWebView.
        idle(3000);
        DWebView web = (DWebView) webView(main);
        assertSame(JavaScriptSupport.get(), page(main));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sfimp://onSecondLoadStart"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a.html"));
        assertEquals("http://example.com/a.html", pageUrl(main));
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/a.html");
        // After a page finishes, the client is expected to inject a script that defines
        // sfplatform().
        assertTrue(pageUrl(main).startsWith("javascript:") && pageUrl(main).contains("function sfplatform()"));

        JsResult result = new JsResult(r -> { });
        // An alert whose message is "no webGL" is turned into the _$CB$onWGLSupport callback to
        // the page.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "no webGL", result));
        idle(0);
        assertEquals(JavaScriptSupport.builderJavaScript("_$CB$onWGLSupport"), pageUrl(main));
    }

    @Test
    public void safeExitFinishesTheActivity() {
        MainActivity main = TestApp.startMain();
        // Status 2 is set first, so that safeExit's reset to 0 can be seen.
        XFramework.setX5Status(2);
        page(main).safeExit();
        idle(0);
        assertTrue(main.isFinishing());
        assertEquals(0, page(main).getX5Status());
    }
}
