/*
 * Configures a system WebView to host the app's pages and wires it to the JavaScriptSupport bridge
 * in both directions. Page-to-app calls arrive through the "sfImp" interface or through
 * navigations that onJavaScriptCall claims, and app-to-page calls go out as javascript: URLs. The
 * chrome client accepts every alert and confirm, so the page never waits on a dialog, and a
 * message containing "webGL" triggers a callback into the page. onPause and onResume share the
 * mPaused flag, so each lifecycle change reaches the page once.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;

/**
 * The system web view twin of XWebView, used when the X5 core is slow or missing: the same settings,
 * clients and bridge.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class DWebView extends WebView {

    // True between onPause and onResume; it makes a repeated pause or resume call do nothing.
    private boolean mPaused = false;

    public DWebView(Context context) {
        super(context);
        init();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Every load, including each javascript: call the bridge sends, is logged at error level
        // under the tag "chromium".
        LogHelper.e("chromium", "loadUrl:" + url);
    }

    void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setNeedInitialFocus(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // Cached content is used whenever present, even if expired, and the network only on a
        // miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setBlockNetworkLoads(false);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return onWebGLMessage(message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return onWebGLMessage(message, result);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge URLs are run and never navigated to; any other URL is loaded in this same
                // view, and returning true keeps the web view from loading it a second time.
                if (!JavaScriptSupport.get().onJavaScriptCall(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load, so such a page does not appear.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, a script element defining sfplatform(), which returns 1,
                // is added to the head for the page to call.
                loadUrl("javascript:var script = document.createElement(\"script\");"
                        + "script.type= 'text/javascript';"
                        + "script.text=\"function sfplatform() {\n    return 1;\n}\";"
                        + "document.getElementsByTagName('head')[0].appendChild(script);");
            }
        });

        addJavascriptInterface(JavaScriptSupport.get(), "sfImp");
    }

    private boolean onWebGLMessage(String message, JsResult result) {
        // The dialog is confirmed at once, so the page's alert or confirm returns without showing
        // anything, and returning true suppresses the default dialog.
        result.confirm();
        if (message.contains("webGL")) {
            // Posted to the main thread; the page's _$CB$onWGLSupport runs only if the page
            // defines it.
            UIKit.post(() -> loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onWGLSupport")));
        }
        return true;
    }

    @Override
    public void onPause() {
        if (mPaused) {
            return;
        }
        mPaused = true;
        // The page's _$CB$onPause is queued before the view pauses; onResume reverses the order,
        // so the page is told only after the view runs again.
        loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onPause"));
        super.onPause();
    }

    @Override
    public void onResume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        super.onResume();
        loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onResume"));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is reported as not handled, and the web view's own key-up handling is
        // skipped.
        return false;
    }

    public void restart(String url) {
        // Stops the current load and drops history and cache, disk files included, so the new URL
        // loads fresh and back cannot return to the old page.
        stopLoading();
        clearHistory();
        clearCache(true);
        loadUrl(url);
    }
}
