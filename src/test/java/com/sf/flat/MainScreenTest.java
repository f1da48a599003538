/*
 * Robolectric tests of MainActivity's screen: which web view it builds, the loading overlay above
 * it, its settings and permission requests, the saved home page, and lifecycle callbacks to the
 * page. X5 availability is set with x5Answers. openMain together with idle lets a test run the
 * clock past the 3000 ms fallback to the system web view. LoadingView is checked through its
 * fields appPercent, h5FirstPercent and currentProgress, which combine app progress and page
 * progress by weight.
 */
package com.sf.flat;

import static com.sf.flat.TestApp.idle;
import static com.sf.flat.TestApp.pageUrl;
import static com.sf.flat.TestApp.shown;
import static com.sf.flat.TestApp.webView;
import static com.sf.flat.TestApp.x5Answers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

/** J3: the main screen, its loading overlay and its web view choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowQbSdk.class)
public class MainScreenTest {

    private static LoadingView overlay(MainActivity main) {
        // The overlay is the second child of content's first child, so it sits above the web view.
        return (LoadingView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void mainLoadsTheHomePageInX5UnderTheOverlay() {
        MainActivity main = TestApp.startMain();
        assertTrue(webView(main) instanceof XWebView);
        assertEquals(MainActivity.DEFAULT_URL, pageUrl(main));
        assertEquals(View.INVISIBLE, webView(main).getVisibility());
        LoadingView overlay = overlay(main);
        assertNotNull(overlay.findViewById(R.id.lbImageView));
        // The fake app progress reaches 100, which weighs 20 %.
        assertEquals(100, overlay.appPercent);
        assertEquals(20, (int) overlay.currentProgress);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // A local page may read neither other files nor other origins.
        assertFalse(shown(main).getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(shown(main).getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void permissionsAreAskedOnFirstResumeAndLoadingGoesOnWhenDenied() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first setup asks for storage with this request code and builds no web view until the
        // answer. Three denials still let loading go on.
        assertEquals(MainActivity.REQUEST_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(webView(main));
        main.onRequestPermissionsResult(MainActivity.REQUEST_EXTERNAL_STORAGE, MainActivity.PERMISSIONS_STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        x5Answers(false);
        assertTrue(webView(main) instanceof XWebView);
    }

    @Test
    public void x5AnswerBeforeTheTimeoutKeepsX5() {
        MainActivity main = TestApp.openMain();
        idle(2900);
        // 2900 ms is just under the 3000 ms limit, so X5's answer still comes in time.
        x5Answers(false);
        idle(1000);
        assertTrue(webView(main) instanceof XWebView);
        // A single child in the parent shows that no fallback view was added.
        assertEquals(1, ((ViewGroup) webView(main).getParent()).getChildCount());
    }

    @Test
    public void timeoutBeforeX5FallsBackToTheSystemWebView() {
        MainActivity main = TestApp.openMain();
        idle(3000);
        assertTrue(webView(main) instanceof DWebView);
        assertEquals(MainActivity.DEFAULT_URL, pageUrl(main));
        assertFalse(shown(main).getSettings().getAllowUniversalAccessFromFileURLs());
        // An X5 answer that comes after the fallback must neither add a web view nor swap it.
        x5Answers(true);
        assertEquals(1, ((ViewGroup) webView(main).getParent()).getChildCount());
        assertTrue(webView(main) instanceof DWebView);
    }

    @Test
    public void savedHomeIsLoadedWhenItsFileExists() throws IOException {
        File home = new File(XGPathHelper.getDownLoadPath(), "0_0_home/index.html");
        home.getParentFile().mkdirs();
        home.createNewFile();
        RuntimeEnvironment.getApplication().getSharedPreferences("sfhome", Context.MODE_PRIVATE).edit()
                .putString("homepath", "file://" + home.getPath()).commit();
        MainActivity main = TestApp.startMain();
        assertEquals("file://" + home.getPath(), pageUrl(main));
        home.delete();
        // With the file gone, getHomePath returns the default it was given.
        assertEquals(MainActivity.DEFAULT_URL, XGPathHelper.getHomePath(MainActivity.DEFAULT_URL));
    }

    @Test
    public void pauseResumeAndBackReachThePage() {
        MainActivity main = TestApp.startMain();
        // Each lifecycle step of the activity's controller is expected to load one callback script
        // into the page.
        TestApp.controller.pause();
        assertEquals(JavaScriptSupport.builderJavaScript("_$CB$onPause"), pageUrl(main));
        TestApp.controller.resume();
        assertEquals(JavaScriptSupport.builderJavaScript("_$CB$onResume"), pageUrl(main));
        main.onBackPressed();
        idle(0);
        assertEquals(JavaScriptSupport.builderJavaScript("_$CB$onBack"), pageUrl(main));
        // Back is passed to the page, and the activity stays open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void progressIsWeightedAndNeverFalls() {
        MainActivity main = TestApp.startMain();
        LoadingView view = new LoadingView(main);
        view.updateProgress(100, LoadingView.APP_LOAD_TYPE);
        view.updateProgress(50, LoadingView.H5_LOAD_TYPE);
        assertEquals(60, (int) view.currentProgress);          // 20 + 0.8 * 50
        view.updateProgress(30, LoadingView.H5_LOAD_TYPE);      // a lower value is ignored
        assertEquals(60, (int) view.currentProgress);
        view.updateProgress(250, LoadingView.APP_LOAD_TYPE);    // clamped to 100
        assertEquals(100, view.appPercent);

        main.onStartDownloadHome();                              // a new home: 20 / 60 / 20
        view.updateProgress(50, LoadingView.SECOND_H5_LOAD_TYPE);
        // Second-stage progress sets the first page to 100, so 0.2 * 100 + 0.6 * 100 + 0.2 * 50 =
        // 90.
        assertEquals(100, view.h5FirstPercent);
        assertEquals(90, (int) view.currentProgress);
    }
}
