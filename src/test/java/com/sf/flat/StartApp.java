/*
 * Drives the app under Robolectric from its launcher intent: start builds each activity through
 * setup, the intent the splash activity started is followed into the main activity, and the main
 * looper is advanced by fixed spans of fake time so that posted work runs. describe walks the view
 * tree depth first, printing each XWebView or DWebView and LoadingView it meets, and returns the
 * system WebView from which the sfImp bridge is fetched and fed progress. The second describe and
 * the precentText lookup show what those two reports changed.
 */
package com.sf.flat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sf.flat.support.utils.XFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a device would, and prints what the screen holds: mvn test -Dtest=StartApp.
 * Not a test: it asserts nothing, and the default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // Robolectric records the intents an activity passes to startActivity instead of launching
        // them, so this reads the one the splash activity started during its setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launched " + launch.getComponent().getClassName() + ", which started "
                + next.getComponent().getClassName() + (splash.isFinishing() ? " and finished" : ""));
        // Granted before MainActivity is built, so that anything it checks during setup already
        // sees these permissions as held.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        Activity main = start(next);
        // Runs every task posted for the next 5 s of fake time, including delayed ones, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("X5 status: " + XFramework.getX5Status());
        WebView web = describe(main.getWindow().getDecorView());
        // The page's script reports its progress through the bridge; Robolectric runs no JavaScript.
        JavaScriptSupport page = (JavaScriptSupport) shadowOf(web).getJavascriptInterface("sfImp");
        page.updateH5Loading(50);
        page.updateH5Loading(100);
        // Gives the work posted by the two progress calls a second of fake time to run before the
        // tree is printed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("after the page reported 50 and then 100:");
        describe(main.getWindow().getDecorView());
        // A null result means no view with that id is left under the activity's window.
        System.out.println("overlay gone: " + (main.findViewById(R.id.precentText) == null));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the intent names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the web view and the overlay under view, and returns the system web view that shows the page. */
    private static WebView describe(View view) {
        if (view instanceof XWebView || view instanceof DWebView) {
            // A DWebView is itself the WebView, while an XWebView wraps one and exposes it through
            // getView.
            WebView shown = view instanceof DWebView ? (WebView) view : (WebView) ((XWebView) view).getView();
            System.out.println("web view: " + view.getClass().getSimpleName() + ", url: " + shadowOf(shown).getLastLoadedUrl()
                    + ", visible: " + (view.getVisibility() == View.VISIBLE));
            return shown;
        }
        if (view instanceof LoadingView) {
            System.out.println("overlay showing " + ((TextView) view.findViewById(R.id.precentText)).getText());
        }
        WebView shown = null;
        // The instanceof test in the loop condition makes leaf views skip the loop, and a web view
        // returns above without its children being searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView child = describe(((ViewGroup) view).getChildAt(i));
            // The last child that yields a web view wins: with web views under the first and third
            // children, the third one's is returned.
            shown = child != null ? child : shown;
        }
        return shown;
    }
}
