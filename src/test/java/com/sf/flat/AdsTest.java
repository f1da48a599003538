/*
 * Robolectric tests of the ad bridge of JavaScriptSupport for networks 1, 6 and 8. Each test
 * starts MainActivity, then calls preload, play or closePlay, then waits with idle so the delayed
 * ad answers arrive. It then checks the callback calls that TestApp recorded. The events helper
 * reduces each JSON payload to a short string, so a whole sequence can be compared as one list.
 */
package com.sf.flat;

import static com.sf.flat.TestApp.calls;
import static com.sf.flat.TestApp.idle;
import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.MTGRewardVideoHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J8: ads of the three networks, asked for through the bridge, reach the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowQbSdk.class)
public class AdsTest {

    /** Each event the page's callback heard, as "r" or "r code". */
    private static List<String> events(String callback) throws Exception {
        List<String> events = new ArrayList<>();
        for (String data : calls(callback)) {
            JSONObject o = new JSONObject(data);
            // A close payload becomes "close" plus its code, so {"r":"close","code":2} gives
            // "close 2". Any other payload keeps only its r value.
            events.add(o.getString("r").equals("close") ? "close " + o.getInt("code") : o.getString("r"));
        }
        return events;
    }

    @Test
    public void rewardVideoOfEachNetworkIsPreloadedThenPlayed() throws Exception {
        TestApp.startMain();
        for (int sdk : new int[]{1, 6, 8}) {
            // The callback name carries the sdk number, so each network's events land in a list of
            // their own: cb1, cb6 and cb8.
            String cb = "cb" + sdk;
            JavaScriptSupport.get().preload(sdk, 5, "reward", cb);
            idle(1000);
            JavaScriptSupport.get().play(sdk, 5, "reward", cb, null);
            idle(1000);
            assertEquals("network " + sdk, List.of("load", "start", "close 2"), events(cb));
        }
    }

    @Test
    public void csjBannerIsPlacedByItsExtraAndClosePlayTakesItAway() throws Exception {
        MainActivity main = TestApp.startMain();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The extra sets the banner's size and its pos. With pos 0 the banner container is
        // expected to be content's second child, with bottom gravity and one child view.
        JavaScriptSupport.get().play(1, 2, "banner", "cb", "{\"iw\":600,\"ih\":90,\"it\":30,\"ce\":false,\"pos\":0}");
        idle(1000);
        assertEquals(List.of("close 2"), events("cb"));
        FrameLayout banner = (FrameLayout) content.getChildAt(1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());
        JavaScriptSupport.get().closePlay();
        idle(0);
        // After closePlay only content's first child is expected to remain.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void unityBannerThatLoadsAfterClosePlayIsShownByTheNextPlay() throws Exception {
        MainActivity main = TestApp.startMain();
        JavaScriptSupport.get().play(6, 2, "banner", "cb", "{\"pos\":0}");
        // closePlay comes before the first banner has loaded. The later play must still show
        // exactly one banner, which makes two children in content.
        JavaScriptSupport.get().closePlay();
        idle(1000);
        JavaScriptSupport.get().play(6, 2, "banner", "cb2", "{\"pos\":0}");
        idle(1000);
        assertEquals(List.of("close 2"), events("cb2"));
        assertEquals(2, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void unsupportedTypeAndEmptyUnitFail() throws Exception {
        TestApp.startMain();
        JavaScriptSupport.get().play(1, 3, "x", "cb", null);
        JavaScriptSupport.get().preload(8, 2, "x", "cb");
        JavaScriptSupport.get().play(1, 6, "", "cb", null);
        idle(1000);
        assertEquals(List.of("fail", "fail", "fail"), events("cb"));
        // Only the first fail payload is checked for its msg, the one from the unsupported type.
        assertEquals("not support", new JSONObject(calls("cb").get(0)).getString("msg"));
    }

    @Test
    public void mintegralAnswersCloseCode5WhenNoLoadArrivesIn10s() throws Exception {
        TestApp.startMain();
        // The load now takes 20000 ms, longer than the 10 s wait. The finally block puts back 300
        // so that later tests are not slowed.
        MTGRewardVideoHandler.loadMillis = 20000;
        try {
            JavaScriptSupport.get().play(8, 8, "slow", "cb", null);
            // 9900 ms plus 100 ms brackets the 10 s limit: nothing arrives before it, and close 5
            // arrives exactly at it.
            idle(9900);
            assertEquals(List.of(), events("cb"));
            idle(100);
            assertEquals(List.of("close 5"), events("cb"));
        } finally {
            MTGRewardVideoHandler.loadMillis = 300;
        }
    }
}
