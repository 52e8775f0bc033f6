/*
 * Integration tests of the OPPO ad modules, driven through the game's JSON-RPC requests. In these
 * tests the ads appear in the window as TextViews whose text is the ad type and position id, such
 * as "InterstitialAd inter_pos". Each test starts the SDK with COP overrides and opens ads by
 * advId. It then checks the openAdvResult states the game receives, the reports the backend gets
 * and the views left in the window. Cooldowns, show and click caps, fallback to the native module
 * and to the reward video, banner placement and closing, and the splash's removal around pause and
 * resume are covered.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.NorroViaTestBase;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** ULOppoAdv (splash, interstitial, banner, reward video) and ULOppoVideoAdv through the game's requests. */
public class ULOppoAdvTest extends NorroViaTestBase {
    /**
     * Text of the interstitial's view: its ad type, then its position id.
     */
    static final String INTER = "InterstitialAd inter_pos";

    static String st(String state) {
        // Builds the fragment "state":"<state>" that openAdvResult messages are matched by.
        return "\"state\":\"" + state + "\"";
    }

    static String req(String advId) {
        // The raw openAdv request. Tests that need two requests in the same turn send it without
        // idling.
        return "{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\":\"" + advId + "\"}}";
    }

    void open(String advId) {
        NorroViaManager.onJsonRpcCall(req(advId));
        idle();
    }

    /** An interstitial request outside the cooldown. */
    void openInter() {
        // Zeroing the last show time puts the request outside any cooldown.
        ULOppoAdv.showInterstitialAdvLastTick = 0;
        open("inter_1");
    }

    /** The TextViews showing text in the activity's window, in layout order. */
    static List<View> views(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        return found;
    }

    private static void collect(View v, String text, List<View> found) {
        // Matches exact text, depth first, so the list follows the order of the view tree.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    View waitView(Activity activity, String text) throws Exception {
        // Polls with waitUntil so views added later by callbacks are still found.
        waitUntil(() -> !views(activity, text).isEmpty());
        return views(activity, text).get(0);
    }

    void click(Activity activity, String text) throws Exception {
        waitView(activity, text).performClick();
        idle();
    }

    /** Index of the first message holding every part, -1 for none. */
    int at(String... parts) {
        // Positions in messages follow the order the game received them, which tests compare to
        // check before and after.
        for (int i = 0; i < messages.size(); i++) {
            boolean all = true;
            for (String part : parts) all &= messages.get(i).contains(part);
            if (all) return i;
        }
        return -1;
    }

    @Test
    public void splashShownThenRemovedWhenDismissedWhileResumed() throws Exception {
        start("{}");
        ULSplashActivity splash = launchSplash().get();
        waitView(splash, "SplashAd splash_pos");
        // The success report names the module, the ad kind, the result and the advId.
        waitForReport("ULOppoAdv", "splash", "success", "splash_1");
        click(splash, "close");
        // Closing while resumed finishes the splash and clears its static reference.
        assertTrue(splash.isFinishing());
        assertNull(ULSplashActivity.splashActivity);
    }

    @Test
    public void splashDismissedWhilePausedIsRemovedAfterTheNextResume() throws Exception {
        start("{}");
        ActivityController<ULSplashActivity> controller = launchSplash();
        waitView(controller.get(), "SplashAd splash_pos");
        // Paused before the close, so the close must not finish the activity until it resumes.
        controller.pause();
        click(controller.get(), "close");
        assertFalse(controller.get().isFinishing());
        controller.resume();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void failedSplashFallsToTheNativeModuleThenEndsFailedAndIsRemoved() throws Exception {
        // An empty splash id and an empty native g_splash param make both modules fail. The game
        // then gets one failed result for splash_1, and the splash still finishes.
        start("{\"s_sdk_adv_oppo_splashid\":\"\",\"o_sdk_adv_oppo_native_parameter_list\":{\"g_splash\":\"\"}}");
        ULSplashActivity splash = launchSplash().get();
        waitFor("/c/openAdvResult", "splash_1", st("failed"));
        waitForReport("ULOppoAdv", "splash", "failed");
        waitForReport("ULOppoNativeAdv", "splash", "failed");
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interstitialShowsAndAClickReportsClickedAndClose() throws Exception {
        start("{}");
        openInter();
        // ready is expected before show.
        waitFor("inter_1", st("ready"));
        waitFor("inter_1", st("show"));
        waitForReport("ULOppoAdv", "interstitial", "success");
        // A click on the ad view yields clicked and then close, and the view is removed.
        click(game, INTER);
        waitFor("inter_1", st("clicked"));
        waitFor("inter_1", st("close"));
        waitForReport("ULOppoAdv", "interstitial", "clicked");
        assertTrue(views(game, INTER).isEmpty());
    }

    /** The shows counted up to the cap block the next request, without a fallback. */
    @Test
    public void interstitialShowCap() throws Exception {
        // A cap of one show, given as a string. The second request fails, and 100 ms later no
        // native fallback message has appeared.
        start("{\"s_sdk_adv_oppo_inter_show_num\":\"1\"}");
        openInter();
        waitFor("inter_1", st("show"));
        click(game, "close");
        waitFor("inter_1", st("close"));
        openInter();
        waitFor("inter_1", st("failed"));
        pass(100);
        assertEquals(-1, at("native adv"));
    }

    @Test
    public void interstitialClickCap() throws Exception {
        // A click cap of one, given as a number. A single click is enough to make the next request
        // fail.
        start("{\"s_sdk_adv_oppo_inter_click_num\":1}");
        openInter();
        click(game, INTER);
        waitFor("inter_1", st("clicked"));
        openInter();
        waitFor("inter_1", st("failed"));
    }

    /** A request while one shows fails at once: no fallback and the cooldown is not consulted. */
    @Test
    public void duplicateInterstitialFailsWithoutFallback() throws Exception {
        start("{}");
        openInter();
        waitFor("inter_1", st("show"));
        // Sent without resetting the last show time, so this request meets the interstitial that
        // is already showing.
        open("inter_1");
        waitFor("inter_1", st("failed"));
        waitForReport("ULOppoAdv", "interstitial", "failed");
        pass(100);
        assertEquals(-1, at("native adv"));
        // Exactly one interstitial view must remain.
        assertEquals(1, views(game, INTER).size());
    }

    /** Within the COP cooldown the request falls to the native module; after it ULOppoAdv shows. */
    private void cooldown(int copCd, int blockedAgo, int allowedAgo) throws Exception {
        start("{\"" + ULCop.ADV_OPPO_INTER_REQUEST_CD + "\":" + copCd + "}");
        // Trace for cooldown(1, 1500, 2700): the COP value 1 is raised to 2100 ms. A show 1500 ms
        // ago therefore blocks the request and sends it to the native module, while a show 2700 ms
        // ago lets ULOppoAdv show.
        ULOppoAdv.showInterstitialAdvLastTick = System.currentTimeMillis() - blockedAgo;
        open("inter_1");
        waitFor("inter_1", "native adv loaded");
        // The fallback must leave no interstitial view from ULOppoAdv.
        assertTrue(views(game, INTER).isEmpty());
        ULOppoAdv.showInterstitialAdvLastTick = System.currentTimeMillis() - allowedAgo;
        open("inter_1");
        waitFor("inter_1", st("ready"));
        waitView(game, INTER);
    }

    @Test
    public void interstitialCooldownIsClampedUpTo2100Ms() throws Exception {
        cooldown(1, 1500, 2700);
    }

    @Test
    public void interstitialCooldownIsClampedDownTo60000Ms() throws Exception {
        // 90000 is lowered to 60000 ms, so a show 59000 ms ago still blocks and one 61000 ms ago
        // is allowed.
        cooldown(90000, 59000, 61000);
    }

    @Test
    public void bannersShowAtTopAndBottomAndADuplicateFails() throws Exception {
        start("{}");
        // banner_top is placed at the top and banner_1 at the bottom. With both showing, the view
        // list holds the top banner first.
        open("banner_top");
        waitFor("banner_top", st("show"));
        open("banner_1");
        waitFor("banner_1", st("show"));
        List<View> banners = views(game, "BannerAd banner_pos");
        assertEquals(2, banners.size());
        // A rule's entry is nonzero when it is set, so each banner must have exactly one of top or
        // bottom alignment.
        int[] top = ((RelativeLayout.LayoutParams) banners.get(0).getLayoutParams()).getRules();
        int[] bottom = ((RelativeLayout.LayoutParams) banners.get(1).getLayoutParams()).getRules();
        assertNotEquals(0, top[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, top[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertNotEquals(0, bottom[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, bottom[RelativeLayout.ALIGN_PARENT_TOP]);
        banners.get(1).performClick();
        waitFor("banner_1", st("clicked"));
        // A second open of a banner that is already showing fails and adds no view.
        open("banner_1");
        waitFor("banner_1", st("failed"));
        assertEquals(2, views(game, "BannerAd banner_pos").size());
    }

    /** Two banners failing together, with no view from the SDK: each is removed and handed on. */
    @Test
    public void failedBannerLoadsAreRemovedAndHandedOnToTheNextModule() throws Exception {
        start("{}");
        // An empty banner id makes ULOppoAdv's loads fail, and both requests are sent in the same
        // turn.
        ULConfig.getConfigJsonObject().set("s_sdk_adv_oppo_bannerid", "");
        NorroViaManager.onJsonRpcCall(req("banner_top"));
        open("banner_1");
        waitFor("banner_top", "native adv loaded");
        waitForReport("ULOppoAdv", "banner", "failed", "banner_1");
        waitFor("/c/openAdvResult", "banner_1");
        // The exact text "BannerAd " is a banner drawn with the empty id, so none of the failed
        // loads left a view behind.
        assertTrue(views(game, "BannerAd ").isEmpty());
        // Restoring the id lets the same advId show again, so the earlier failure left no blocking
        // state.
        ULConfig.getConfigJsonObject().set("s_sdk_adv_oppo_bannerid", "banner_pos");
        open("banner_1");
        waitFor("banner_1", st("show"));
    }

    @Test
    public void closeAdvFailsAPendingOpenFirstClosesTheBannerOrFailsWhenNoneShows() throws Exception {
        start("{}");
        String close = "{\"advId\":\"banner_1\"}";
        // Closed in the same turn as the first open: its failure must name the request.
        NorroViaManager.onJsonRpcCall(req("banner_1"));
        call("/c/closeAdv", close);
        waitFor("/c/closeAdvResult", "banner_1", "\"code\":1");
        int failed = at("/c/openAdvResult", "banner_1", st("failed"));
        // The open's failure must arrive before the close result.
        assertTrue(failed >= 0 && failed < at("/c/closeAdvResult"));
        pass(100);
        // Cleared so the later check for failed states sees only the second round.
        messages.clear();
        open("banner_1");
        waitFor("banner_1", st("show"));
        call("/c/closeAdv", close);
        waitFor("/c/closeAdvResult", "banner_1", "\"code\":1");
        assertTrue(views(game, "BannerAd banner_pos").isEmpty());
        call("/c/closeAdv", close);
        // Closing with no banner showing gives code 0 and fails no open.
        waitFor("/c/closeAdvResult", "banner_1", "\"code\":0");
        assertEquals(-1, at(st("failed")));
    }

    @Test
    public void rewardVideoReadyShowRewardCloseWithSoundPausedAndResumed() throws Exception {
        start("{}");
        open("video_1");
        waitFor("video_1", st("ready"));
        waitFor("video_1", st("show"));
        // The game is told to pause sound when the video shows, and to resume it only after the
        // video closes.
        waitFor("/c/pauseSound");
        click(game, "RewardVideoAd video_pos");
        waitFor("video_1", st("clicked"));
        waitFor("video_1", st("close"));
        assertTrue(at("/c/resumeSound") > at("/c/pauseSound"));
        waitForReport("ULOppoAdv", "video", "success", "video_1");
        // A second close after the reward must add no failure and must remove the video view.
        click(game, "close");
        pass(100);
        assertEquals(-1, at(st("failed")));
        assertTrue(views(game, "RewardVideoAd video_pos").isEmpty());
    }

    @Test
    public void rewardVideoClosedEarlyReportsFailed() throws Exception {
        start("{}");
        open("video_1");
        waitFor("video_1", st("show"));
        // Closing before the video completes gives failed, resumes sound and reports the reason.
        click(game, "close");
        waitFor("video_1", st("failed"));
        waitFor("/c/resumeSound");
        waitForReport("ULOppoAdv", "video", "failed", "adv not play completed");
    }

    @Test
    public void interstitialSlotPlaysARewardVideoWhenTheModulesBeforeItFail() throws Exception {
        // An empty interstitial id and an empty native g_inter make the first two modules fail.
        // The slot then falls to a reward video, which is reported under g_inter with advId
        // inter_1.
        start("{\"s_sdk_adv_oppo_interid\":\"\",\"o_sdk_adv_oppo_native_parameter_list\":{\"g_inter\":\"\"}}");
        open("inter_1");
        waitFor("inter_1", "native adv failed");
        waitFor("inter_1", st("show"));
        waitView(game, "RewardVideoAd video_pos");
        waitFor("inter_1", st("close"));
        waitForReport("ULOppoAdv", "interstitial", "failed");
        waitForReport("ULOppoAdv", "video", "success", "g_inter", "inter_1");
    }

    @Test
    public void moduleSpecificShowEventsFromAnotherCaller() throws Exception {
        start("{}");
        ULSplashActivity splash = launchSplash().get();
        waitView(splash, "SplashAd splash_pos");
        String[][] events = {{"Splash", "splash_1"}, {"Inter", "inter_1"}, {"Banner", "banner_1"}, {"Video", "video_1"}};
        for (String[] e : events) {
            // Each eventShowOppo<kind>Adv event must have a listener, since dispatchEventWith
            // returns false otherwise. The splash event draws a second splash view on the same
            // activity.
            assertTrue(ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppo" + e[0] + "Adv", new JsonObject().add("advId", e[1])));
        }
        idle();
        waitUntil(() -> views(splash, "SplashAd splash_pos").size() == 2);
        for (String advId : new String[]{"inter_1", "banner_1", "video_1"}) waitFor(advId, st("show"));
    }
}
