package com.sf.flat;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.event.Events;
import com.sf.flat.social.SocialJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The bridge between the page and the app, registered on the web view as "sfImp". The page calls the
 * {@link JavascriptInterface} methods, or loads a URL "sfimp://method?[args as a JSON array]"; the app calls
 * the page through doJavaScript, in the web view that MainActivity holds.
 */
public class JavaScriptSupport {
    private static final String CALL_SCHEME = "sfimp://";
    private static final JavaScriptSupport instance = new JavaScriptSupport();
    private final SocialJSDelegate socialJSDelegate = new SocialJSDelegate();

    public static JavaScriptSupport get() {
        return instance;
    }

    /** A javascript: URL that calls the page's function name, when the page has one. */
    public static String builderJavaScript(String name) {
        // E.g. builderJavaScript("f") gives "javascript:if(typeof f==='function'){f();}", so a
        // page without f sees no error.
        return "javascript:if(typeof " + name + "==='function'){" + name + "();}";
    }

    public void doJavaScript(String js) {
        // The prefix is added only when missing, so callers may pass either form; e.g. "f()"
        // becomes "javascript:f()".
        String url = js.startsWith("javascript:") ? js : "javascript:" + js;
        // Posted to the main thread, where web view calls belong, from whatever thread calls this;
        // with no MainActivity the call is dropped.
        UIKit.post(() -> {
            MainActivity activity = MainActivity.getMainActivity();
            if (activity != null) {
                activity.loadURLCommon(url);
            }
        });
    }

    /** Calls the page's function callback with data as its one string argument. */
    public void doJavaScript(String callback, String data) {
        // JSONObject.quote makes data a JavaScript string literal; e.g. callback "cb" with data
        // {"r":"ok"} runs cb("{\"r\":\"ok\"}").
        doJavaScript(callback + "(" + JSONObject.quote(data) + ")");
    }

    public void eventBack() {
        // builderJavaScript already starts with javascript:, so doJavaScript adds no second
        // prefix.
        doJavaScript(builderJavaScript("_$CB$onBack"));
    }

    public SocialJSDelegate getSocialJSDelegate() {
        return socialJSDelegate;
    }

    /**
     * Runs a bridge call that the page made by URL. False for every other URL.
     */
    public boolean onJavaScriptCall(String url) {
        if (url == null || !url.startsWith(CALL_SCHEME)) return false;
        String call = url.substring(CALL_SCHEME.length());
        int q = call.indexOf('?');
        String name = q < 0 ? call : call.substring(0, q);
        try {
            // The query is URL-decoded and parsed as a JSON array; a URL with no query means no
            // arguments.
            JSONArray args = new JSONArray(q < 0 ? "[]" : Uri.decode(call.substring(q + 1)));
            for (Method m : getClass().getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                // A method matches only by name, argument count and the JavascriptInterface
                // annotation, so only bridge methods can be reached; the first match found runs.
                if (m.getName().equals(name) && types.length == args.length()
                        && m.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] params = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        params[i] = types[i] == int.class ? args.getInt(i) : args.isNull(i) ? null : args.getString(i);
                    }
                    m.invoke(this, params);
                    break;
                }
            }
        } catch (JSONException | ReflectiveOperationException e) {
            // Bad JSON, a non-numeric int argument and exceptions thrown by the called method are
            // all only logged.
            LogHelper.e("JavaScriptSupport", "bad call " + url + ": " + e);
        }
        return true;
    }

    @JavascriptInterface
    public void updateH5Loading(int progress) {
        MainActivity.getMainActivity().updateH5Loading(progress);
    }

    @JavascriptInterface
    public void onSecondLoadStart() {
        MainActivity.getMainActivity().onSecondLoadStart();
    }

    @JavascriptInterface
    public void onLoadErr(String js, String reason) {
        MainActivity.getMainActivity().onLoadErr(js, reason);
    }

    @JavascriptInterface
    public boolean isX5() {
        return MainActivity.getMainActivity().isX5();
    }

    /** 0 not known yet, 1 the X5 core loaded, 2 it failed. */
    @JavascriptInterface
    public int getX5Status() {
        return XFramework.getX5Status();
    }

    @JavascriptInterface
    public void forceUsedX5() {
        MainActivity.getMainActivity().forceUsedX5();
    }

    @JavascriptInterface
    public void safeExit() {
        MainActivity.safeExit();
    }

    @JavascriptInterface
    public void navi(String url, String callback, int gid, int ver) {
        NavigationReqHelper.get().navi(url, callback, gid, ver);
    }

    @JavascriptInterface
    public void stop() {
        NavigationReqHelper.get().stop();
    }

    @JavascriptInterface
    public int getDownloadPercent() {
        return NavigationReqHelper.get().getDownloadPercent();
    }

    @JavascriptInterface
    public void start(String type, String url, int gid, String callback, int ver) {
        UpdateHelper.get().start(type, url, gid, callback, ver);
    }

    @JavascriptInterface
    public void preload(int sdkType, int type, String codeId, String callback) {
        // DAManager is reached on the main thread, and each call gets its own DaCallback bound to
        // the page's callback name.
        UIKit.post(() -> DAManager.getInstance().preload(sdkType, type, codeId, new DaCallback(callback)));
    }

    @JavascriptInterface
    public void play(int sdkType, int type, String codeId, String callback, String extraInfo) {
        UIKit.post(() -> DAManager.getInstance().play(sdkType, type, codeId, new DaCallback(callback), extraInfo));
    }

    @JavascriptInterface
    public void closePlay() {
        UIKit.post(() -> DAManager.getInstance().closePlay());
    }

    /** type 1 shares a picked image to a WeChat chat, 2 to moments. */
    @JavascriptInterface
    public void wxShareImage(int type, String callback) {
        // Returns at once; the share itself is left to the bus's subscribers.
        RxBus.getInstance().post(new Events.WXShareEvent(type, callback));
    }

    /** Tells the page's callback of one ad's events, as {"r":event} with the close code and message. */
    private class DaCallback implements IDaCallback {
        /**
         * The page function's name; each ad event calls it with one JSON string.
         */
        private final String callback;

        DaCallback(String callback) {
            this.callback = callback;
        }

        private void answer(String r, int code, String msg) {
            try {
                // E.g. onClose(3, "done") calls callback with
                // "{\"r\":\"close\",\"code\":3,\"msg\":\"done\"}"; code is 0 for every other
                // event.
                doJavaScript(callback, new JSONObject().put("r", r).put("code", code).put("msg", msg).toString());
            } catch (JSONException ignore) {
            }
        }

        @Override
        public void onLoadSuccess() {
            answer("load", 0, "");
        }

        @Override
        public void onLoadFail(String msg) {
            answer("fail", 0, msg);
        }

        @Override
        public void onStartPlay() {
            answer("start", 0, "");
        }

        @Override
        public void onClick() {
            answer("click", 0, "");
        }

        @Override
        public void onClose(int code, String msg) {
            answer("close", code, msg);
        }
    }
}
