/*
 * Drives the native splash. Each test empties the Oppo splash id through start, launches
 * ULSplashActivity, then checks the native views, the countdown text, the reports and that the
 * activity finishes. q and view are package-level helpers that the other native test imports. text
 * reads a TextView of the current static splashActivity, and waitRemoved waits until that static
 * field is cleared, then asserts that the activity is finishing.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.norrovia.core.NorroViaTestBase;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.events.ULEventDispatcher;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The native splash of ULOppoNativeAdv, reached when ULOppoAdv's splash fails (empty id). */
public class ULOppoNativeSplashTest extends NorroViaTestBase {
    /**
     * Lets JSON be written with single quotes: every ' becomes ", so q("{'a':1}") gives {"a":1}.
     */
    static String q(String s) {
        return s.replace('\'', '"');
    }

    /**
     * Looks a view up by its resource id name in the activity's own package; getIdentifier gives 0
     * for an unknown name.
     */
    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /**
     * Goes through the static splashActivity, so it works only while the splash is alive.
     */
    private String text(String id) {
        return ((TextView) view(ULSplashActivity.splashActivity, id)).getText().toString();
    }

    private void waitRemoved(ActivityController<ULSplashActivity> splash) throws Exception {
        // A cleared static reference is not enough on its own; the activity must also be
        // finishing.
        waitUntil(() -> ULSplashActivity.splashActivity == null);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void imageSplashInPortraitCountsDownFiveSecondsThenIsRemoved() throws Exception {
        start(q("{'s_sdk_adv_oppo_splashid':''}"));
        ActivityController<ULSplashActivity> splash = launchSplash();
        // Taken just after launch, so the countdown can be timed.
        long shown = System.currentTimeMillis();
        Activity a = splash.get();
        // Portrait image layout: the image is shown, the text block is hidden and has no left
        // padding.
        assertEquals(View.VISIBLE, view(a, "ul_native_image").getVisibility());
        assertEquals(View.GONE, view(a, "ul_native_content_layout").getVisibility());
        assertEquals(0, view(a, "ul_native_content_layout").getPaddingLeft());
        // The countdown starts at five seconds.
        assertEquals("5s", text("ul_native_time_text"));
        waitForReport("ULOppoNativeAdv", "splash", "success", "g_splash", "splash_1", "native");
        waitRemoved(splash);
        // 4800 ms leaves 200 ms of slack under the five-second countdown.
        assertTrue(System.currentTimeMillis() - shown >= 4800);
        // Read from the kept activity, because text goes through splashActivity, which is null by
        // now; the countdown ends at 0s.
        assertEquals("0s", ((TextView) view(a, "ul_native_time_text")).getText().toString());
    }

    @Test
    public void iconSplashInLandscapeFallsBackOnEmptyTextsAndAClickEndsIt() throws Exception {
        start(q("{'s_sdk_adv_oppo_splashid':'','o_sdk_adv_oppo_native_parameter_list':{'g_splash':'native_splash_notext'}}"));
        // Set after start and before launch, so the splash lays itself out in landscape.
        ULConfig.getConfigJsonObject().set("screen_orientation", "landscape");
        ActivityController<ULSplashActivity> splash = launchSplash();
        Activity a = splash.get();
        // With no image, the icon text block shows, indented from the left in landscape.
        assertEquals(View.GONE, view(a, "ul_native_image").getVisibility());
        assertEquals(View.VISIBLE, view(a, "ul_native_content_layout").getVisibility());
        assertTrue(view(a, "ul_native_content_layout").getPaddingLeft() > 0);
        // Empty title and desc fall back to these texts.
        assertEquals("广告", text("ul_native_title"));
        assertEquals("哇!这个实在太棒啦!", text("ul_native_desc"));
        // A click on the whole splash is reported as clicked and ends it.
        view(a, "ul_native_parent_layout").performClick();
        waitForReport("ULOppoNativeAdv", "splash", "clicked", "splash_1", "广告");
        waitRemoved(splash);
    }

    @Test
    public void skipWhilePausedStopsTheCountdownAndRemovesTheSplashOnResume() throws Exception {
        start(q("{'s_sdk_adv_oppo_splashid':''}"));
        ActivityController<ULSplashActivity> splash = launchSplash();
        // Paused before the skip, so the skip cannot remove the splash yet.
        splash.pause();
        view(splash.get(), "ul_native_skip_text").performClick();
        String time = text("ul_native_time_text");
        // 1300 ms spans more than a second, so an unchanged text shows that the countdown stopped.
        pass(1300);
        assertNotNull(ULSplashActivity.splashActivity);
        assertEquals(time, text("ul_native_time_text"));
        // Resuming carries out the pending skip.
        splash.resume();
        waitRemoved(splash);
    }

    @Test
    public void anAnswerLaterThanThreeSecondsFallsThroughAndIsDropped() throws Exception {
        start(q("{'s_sdk_adv_oppo_splashid':''}"));
        // Once ULOppoAdv's splash has failed, the main looper is held 4 s, so the stand-in's
        // answer to the native request comes after the module's 3 s timeout.
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoAdvCallBack", 0, e ->
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The listener posts the hold instead of sleeping itself, so dispatch returns
                    // first and the main looper is blocked afterwards.
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException ignored) {
                    }
                }));
        ActivityController<ULSplashActivity> splash = launchSplash();
        waitFor("/c/openAdvResult", "splash_1", q("'state':'failed'"));
        // The late answer is reported as failed with the timeout message and the item it carried.
        waitForReport("ULOppoNativeAdv", "splash", "failed", "request time is too lang", "native_splash_img");
        // No native layout was ever built in the splash.
        assertNull(view(splash.get(), "ul_native_parent_layout"));
        waitRemoved(splash);
    }

    @Test
    public void aFailedNativeLoadEndsTheSplashFailed() throws Exception {
        // An empty position id for g_splash makes the native load itself fail.
        start(q("{'s_sdk_adv_oppo_splashid':'','o_sdk_adv_oppo_native_parameter_list':{'g_splash':''}}"));
        ActivityController<ULSplashActivity> splash = launchSplash();
        waitFor("/c/openAdvResult", "splash_1", q("'state':'failed'"));
        waitForReport("ULOppoNativeAdv", "splash", "failed", "code=-1;msg=empty position id");
        waitRemoved(splash);
    }
}
