/*
 * Sets up an smtt WebView whose page talks to native code. init fixes the settings, exposes
 * JavaScriptSupport to page scripts as "sfImp", and installs clients that answer JS dialogs, offer
 * each navigation to JavaScriptSupport first and inject a sfplatform() function after every page
 * load. Native lifecycle and WebGL events reach the page as javascript: URLs built by
 * JavaScriptSupport.builderJavaScript and sent through loadUrl, with mPaused making pause and
 * resume alternate.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class XWebView extends WebView {

    // Starts false, so an onResume before any onPause returns early without notifying the page.
    private boolean mPaused = false;

    public XWebView(Context context) {
        super(context);
        init(context);

    }

    // Every load passes through here, including the javascript: URLs this class builds, so each
    // one is logged under the "chromium" tag.
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        LogHelper.e("chromium", "loadUrl:"+url);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void init(Context context) {
        WebSettings webSettings = this.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setBlockNetworkImage(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setNeedInitialFocus(true);

        /**
         * 设置是否允许JS弹窗
         */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // Confirming at once and returning true completes the dialog without showing any
                // UI, so the page never waits on an alert; a message containing "webGL" also posts
                // the onWGLSupport callback back to the page on the UI thread.
                jsResult.confirm();
                if(message.contains("webGL")) {
                    UIKit.post(()->loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onWGLSupport")));
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.confirm();
                if(message.contains("webGL")) {
                    UIKit.post(()->loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onWGLSupport")));
                }
                return true;
            }

        });
        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that JavaScriptSupport accepts as native calls are consumed; every other
                // URL is loaded in this same view, and returning true keeps the WebView from
                // loading it a second time.
                if(JavaScriptSupport.get().onJavaScriptCall(url)) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling aborts the load on any SSL error.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if(!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                // Builds a script element whose text defines sfplatform() returning 1 and appends
                // it to the page head, so page code can call sfplatform(); the page must have a
                // head element.
                String js = "var script = document.createElement(\"script\");";
                js += "script.type= 'text/javascript';";
                js += "script.text=\"function sfplatform() {\n" +
                        "    return 1;\n" +
                        "}\";";
                js += "document.getElementsByTagName('head')[0].appendChild(script);";

                XWebView.this.loadUrl("javascript:"+js);
            }
        });
        webSettings.setBlockNetworkLoads(false);

        addJavascriptInterface(JavaScriptSupport.get(), "sfImp");
    }


    @Override
    public void onPause() {
        if(mPaused) {
            return;
        }
        mPaused = true;
        // The page is notified before the view itself pauses; onResume reverses the order so the
        // notice arrives after the view is running again.
        loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onPause"));
        super.onPause();
    }

    @Override
    public void onResume() {
        if(!mPaused) {
            return;
        }
        mPaused = false;
        super.onResume();
        loadUrl(JavaScriptSupport.builderJavaScript("_$CB$onResume"));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false reports every key-up as unhandled and skips WebView's own key-up
        // handling.
        return false;
    }

    public void restart(String url) {
        stopLoading();
        clearHistory();
        // Passing true also clears disk-cached files, so the reload cannot be served from the
        // cache that LOAD_CACHE_ELSE_NETWORK would prefer.
        clearCache(true);
        loadUrl(url);
    }

    public void stopAll() {
        stopLoading();
        clearHistory();
        clearCache(true);
    }
}
