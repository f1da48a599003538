/*
 * Robolectric tests of app start-up, the splash screen and its debug buttons, and the logo view.
 * They check that the application is XApp and is registered with XFramework, that the social
 * config is loaded, and that the local file server answers. They check that SplashActivity hands
 * off to MainActivity, or finishes at once when it is not the task root. They check that in a
 * debuggable build the splash stays open with buttons to dump, clear or start. The write helper
 * seeds files that the dump and clear buttons then act on, and the results are read back from
 * disk, preferences and the latest toast.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sf.flat.http.server.SimpleFileServer;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.XFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** J1 app start, J2 splash, J10 logo view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowQbSdk.class)
public class AppStartTest {
    /**
     * Robolectric's application instance, which the first test expects to be XApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsItsServices() throws IOException {
        assertTrue(app instanceof XApp);
        assertSame(app, XFramework.getApplicationContext());
        assertEquals("wx-app-id", SocialConfig.get().getWxAppId());
        // The path is the asset URL itself, and the local server is expected to answer it with
        // 200.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:"
                + SimpleFileServer.getInstance().getListeningPort() + "/file:///android_asset/app/index.html").openConnection();
        assertEquals(200, conn.getResponseCode());
        // XApp is handed to the X5 SDK, and the status it records reaches the page.
        TestApp.x5Answers(true);
        assertEquals(1, JavaScriptSupport.get().getX5Status());
    }

    @Test
    public void splashOpensTheLobbyAndFinishes() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashThatIsNotTaskRootFinishesAtOnceForLauncherAndView() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A launcher intent and a plain VIEW intent aimed at SplashActivity are both tried, with
        // the same expectation.
        for (Intent intent : new Intent[]{launch, new Intent(Intent.ACTION_VIEW).setClass(app, SplashActivity.class)}) {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
            // This is set before create runs, so the splash is not the task root from its first
            // lifecycle step; it must then finish without starting anything.
            shadowOf(controller.get()).setIsTaskRoot(false);
            SplashActivity splash = controller.create().get();
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    private Button debugButton(int index) {
        // FLAG_DEBUGGABLE is set on the shared ApplicationInfo before the splash is built. The
        // splash is then expected to stay open with a row of buttons as content's first child;
        // index 0 is dump, 1 is clear, 2 is start.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        return (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(index);
    }

    /**
     * Creates the parent folders, writes the four characters "data" and returns the file, so calls
     * can be nested inside array initializers.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("data");
        }
        return file;
    }

    @Test
    public void debugDumpCopiesTheDownloadsToExternalStorage() throws IOException {
        // A file in the downloads folder gives the dump something to copy; it is expected under
        // the same relative path in the dump folder.
        write(new File(XGPathHelper.getDownLoadPath(), "1_5_x/index.html"));
        Button dump = debugButton(0);
        assertEquals("导出本地数据至T卡", dump.getText().toString());
        dump.performClick();
        File external = Environment.getExternalStorageDirectory();
        assertTrue(new File(external, "xgamecenter/dump/1_5_x/index.html").isFile());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        // With the dump folder's parent taken by a file, the copy fails.
        File base = new File(external, "xgamecenter");
        // The folder and everything in it are removed first, so that write can put a plain file at
        // that path.
        FileUtils.deleteAll(base);
        write(base);
        dump.performClick();
        assertEquals("!失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugClearDeletesPrefsAndFiles() throws IOException {
        // Two preference files, plus one file in each of downloads, cache and files, are seeded so
        // the clear must reach all five places.
        app.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        app.getSharedPreferences("sfhome", Context.MODE_PRIVATE).edit().putString("homepath", "file:///x").commit();
        File[] files = {write(new File(XGPathHelper.getDownLoadPath(), "a.zip")), write(new File(app.getCacheDir(), "c")),
                write(new File(app.getFilesDir(), "f"))};
        Button clear = debugButton(1);
        assertEquals("清空本地数据", clear.getText().toString());
        clear.performClick();
        assertTrue(app.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("sfhome", Context.MODE_PRIVATE).getAll().isEmpty());
        for (File f : files) assertFalse(f.exists());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugStartOpensTheLobby() {
        Button start = debugButton(2);
        assertEquals("启动大厅", start.getText().toString());
        start.performClick();
        // The button's context is the splash that owns it, so the intent it started can be read
        // from there.
        SplashActivity splash = (SplashActivity) start.getContext();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logoViewShowsTheLogoScaledToTheScreen() {
        LogoView logo = new LogoView(app);
        assertEquals(app.getResources().getColor(R.color.logo_color), ((ColorDrawable) logo.getBackground()).getColor());
        ImageView image = (ImageView) logo.getChildAt(0);
        assertEquals(shadowOf(image.getDrawable()).getCreatedFromResId(), R.drawable.ic_logo);
        // The width scales 864 px against a 1080 px wide screen; on a 720 px screen it is
        // (int)(864 * 720f / 1080) = 576. The float cast keeps the division from truncating early.
        assertEquals((int) (864 * (float) app.getResources().getDisplayMetrics().widthPixels / 1080), image.getLayoutParams().width);
    }
}
