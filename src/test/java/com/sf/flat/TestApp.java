package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as the tests start it. The X5 SDK is held by ShadowQbSdk, so that a test says when its core answers.
 */
public class TestApp {

    @Implements(QbSdk.class)
    public static class ShadowQbSdk {
        static final List<QbSdk.PreInitCallback> waiting = new ArrayList<>();

        @Implementation
        protected static boolean isTbsCoreInited() {
            return false;
        }

        @Implementation
        protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
            waiting.add(callback);
        }

        @Resetter
        public static void reset() {
            waiting.clear();
        }
    }

    /** The X5 core answers every init that waits for it. */
    static void x5Answers(boolean x5) {
        for (QbSdk.PreInitCallback callback : new ArrayList<>(ShadowQbSdk.waiting)) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(x5);
        }
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until done, as worker threads finish, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(0);
        }
    }

    /** The controller of the MainActivity that startMain started. */
    static ActivityController<MainActivity> controller;

    /** MainActivity with the storage permissions granted, its X5 init still waiting. */
    static MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** MainActivity on the X5 web view, after its fake progress. */
    static MainActivity startMain() {
        openMain();
        x5Answers(false);
        idle(2000);
        return controller.get();
    }

    /** The XWebView or DWebView that main holds, or null. */
    static View webView(MainActivity main) {
        ViewGroup webFrame = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        return webFrame.getChildAt(0);
    }

    /** The system web view that shows the page. */
    static WebView shown(MainActivity main) {
        View web = webView(main);
        return web instanceof XWebView ? (WebView) ((XWebView) web).getView() : (WebView) web;
    }

    static String pageUrl(MainActivity main) {
        return shadowOf(shown(main)).getLastLoadedUrl();
    }

    /** Each URL that the web views loaded, in order: they log each one. */
    static List<String> loads() {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("chromium")) {
            urls.add(item.msg.substring("loadUrl:".length()));
        }
        return urls;
    }

    /** The data of each call of the page's function callback, in order. */
    static List<String> calls(String callback) {
        List<String> calls = new ArrayList<>();
        try {
            for (String url : loads()) {
                if (url.startsWith("javascript:" + callback + "(")) {
                    calls.add((String) new JSONTokener(url.substring(12 + callback.length(), url.length() - 1)).nextValue());
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return calls;
    }
}
