/*
 * Drives ULOppoNativeAdv through the game's message calls and checks its answers. Each test starts
 * the app with a config, sends /c/openAdv, /c/clickNativeAdv or /c/closeNativeAdv, then waits for
 * the matching result messages and reports. The helpers read those answers back: result parses the
 * JSON payload of one awaited message, payload flattens its ad fields into one string, count
 * tallies recorded messages, and containers counts the native views placed in the game. The config
 * given to start chooses which slots reach this module, which item each load gets, and the show
 * and click caps.
 */
package cn.norrovia.module.sdk;

import static cn.norrovia.module.sdk.ULOppoNativeSplashTest.q;
import static cn.norrovia.module.sdk.ULOppoNativeSplashTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.norrovia.core.NorroViaTestBase;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Native interstitial, banner and embedded of ULOppoNativeAdv, their clicks and closes. */
public class ULOppoNativeAdvTest extends NorroViaTestBase {
    /**
     * The embedded request shared by several tests; its tag t1 comes back in the result and in the
     * report.
     */
    private static final String EMBEDDED = q("{'advId':'embedded_1','tag':'t1'}");

    /** The payload result of a native request, which waitFor finds by its parts. */
    private JsonObject result(String... parts) throws Exception {
        // The message is a prefix, a space, then JSON, so "x {...}" gives {...}; with no space
        // indexOf gives -1, the cut starts at 0 and the whole message is parsed.
        String message = waitFor(parts);
        return JsonObject.readFrom(message.substring(message.indexOf(' ') + 1));
    }

    /**
     * Joins code, fileMode, url, title, desc and targetTitle with single spaces. fileMode is
     * printed as raw JSON, so a string shows in quotes as "img", and a missing value shows as
     * null. A failed load with code 0 and empty texts gives "0 null" followed by four spaces.
     */
    private String payload(JsonObject r) {
        return r.get("code") + " " + r.get("fileMode") + " " + r.getString("url", null) + " "
                + r.getString("title", null) + " " + r.getString("desc", null) + " " + r.getString("targetTitle", null);
    }

    /**
     * A message counts only if it holds every part after q turns single quotes into double ones,
     * so "'state':'show'" matches "state":"show"; with no parts every message counts.
     */
    private int count(String... parts) {
        int n = 0;
        for (String message : messages) {
            boolean all = true;
            for (String part : parts) all &= message.contains(q(part));
            if (all) n++;
        }
        return n;
    }

    /** The native containers the loads added to the game. */
    private int containers() {
        // Only direct children of the content view are counted, so a container nested deeper is
        // not.
        ViewGroup content = game.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof NativeAdvanceContainer) n++;
        }
        return n;
    }

    @Test
    public void embeddedGivesThePayloadThenShowsAndCountsTheExposure() throws Exception {
        start(null);
        call("/c/openAdv", EMBEDDED);
        JsonObject r = result("/c/openAdvResult", "native adv loaded");
        assertEquals("1 \"img\" stub://img/native_embedded_img native_embedded_img desc native_embedded_img 查看详情", payload(r));
        assertEquals("t1", r.getString("tag", null));
        // The show message is awaited on its own, by advId and state, apart from the load result.
        waitFor("/c/openAdvResult", "embedded_1", q("'state':'show'"));
        waitForReport("ULOppoNativeAdv", "embedded", "success", "g_embedded", "embedded_1", "t1", "native", "native_embedded_img");
        // One load places exactly one container in the game.
        assertEquals(1, containers());
    }

    @Test
    public void interstitialAndBannerComeHereWhenOppoAdvFails() throws Exception {
        // Empty Oppo interstitial and banner ids make those requests fail in ULOppoAdv, so they
        // fall to this module.
        start(q("{'s_sdk_adv_oppo_interid':'','s_sdk_adv_oppo_bannerid':''}"));
        call("/c/openAdv", q("{'advId':'inter_1'}"));
        assertEquals("1 \"img\" stub://img/native_inter_img native_inter_img desc native_inter_img 查看详情",
                payload(result("/c/openAdvResult", "inter_1", "native adv loaded")));
        call("/c/openAdv", q("{'advId':'banner_1'}"));
        // The banner payload has no fileMode and carries an icon url instead of an image url.
        assertEquals("1 null stub://icon/native_banner_icon native_banner_icon desc native_banner_icon 查看详情",
                payload(result("/c/openAdvResult", "banner_1", "native adv loaded")));
        waitForReport("ULOppoNativeAdv", "banner", "success", "banner_1");
    }

    @Test
    public void emptyTextsFallBackAndNoFileOrAFailedLoadGoesToTheNextModule() throws Exception {
        // The parameter list maps each slot to an item: one without texts for embedded, one
        // without a file for banner, and an empty id for interstitial.
        start(q("{'s_sdk_adv_oppo_interid':'','s_sdk_adv_oppo_bannerid':'','o_sdk_adv_oppo_native_parameter_list':"
                + "{'g_embedded':'native_embedded_notext','g_banner':'native_banner_nofile','g_inter':''}}"));
        call("/c/openAdv", EMBEDDED);
        // Empty title and desc are replaced by fallback texts, and the icon url stands in for the
        // missing image.
        assertEquals("1 null stub://icon/native_embedded_notext 广告 哇!这个实在太棒啦! 查看详情",
                payload(result("/c/openAdvResult", "embedded_1", "native adv loaded")));
        waitForReport("ULOppoNativeAdv", "embedded", "success", "广告");
        // no file: "no ad", and no module after this one serves banners
        call("/c/openAdv", q("{'advId':'banner_1'}"));
        waitFor("/c/openAdvResult", "banner_1", q("'state':'failed'"));
        waitForReport("ULOppoNativeAdv", "banner", "failed", "no ad");
        // a failed load: an empty payload, then ULOppoVideoAdv takes the slot
        call("/c/openAdv", q("{'advId':'inter_1'}"));
        // A failed load gives code 0, no fileMode and empty strings for every text.
        assertEquals("0 null    ", payload(result("/c/openAdvResult", "inter_1", "native adv failed")));
        waitForReport("ULOppoNativeAdv", "interstitial", "failed", "code=-1;msg=empty position id");
        waitForReport("ULOppoAdv", "video", "branchAdvRequest", "inter_1");
    }

    @Test
    public void showAndClickCapsEndRequestsFailed() throws Exception {
        // The embedded slot may show once and the banner may be clicked once; the banner id is
        // emptied so banners reach this module.
        start(q("{'s_sdk_adv_oppo_bannerid':'','s_sdk_adv_oppo_embedded_show_num':'1','s_sdk_adv_oppo_banner_click_num':1}"));
        call("/c/openAdv", EMBEDDED);
        call("/c/openAdv", EMBEDDED);
        // The second embedded open is refused because of the show cap.
        waitFor("/c/openAdvResult", "embedded_1", q("'state':'failed'"));
        waitForReport("ULOppoNativeAdv", "embedded", "failed", "已达到广告限制上限,不再展示广告");
        assertEquals(1, count("embedded_1", "'state':'show'"));
        call("/c/openAdv", q("{'advId':'banner_1'}"));
        call("/c/openAdv", q("{'advId':'banner_1'}"));
        // Both banner opens show, since only clicks are capped for banners.
        assertEquals(2, count("banner_1", "'state':'show'"));
        call("/c/clickNativeAdv", q("{'advId':'banner_1'}"));
        // After the one allowed click the next open fails, and the show count stays at two.
        call("/c/openAdv", q("{'advId':'banner_1'}"));
        waitFor("/c/openAdvResult", "banner_1", q("'state':'failed'"));
        assertEquals(2, count("banner_1", "'state':'show'"));
    }

    @Test
    public void anInUseResponseIsReusedUntilItExpires() throws Exception {
        // Cached responses expire after 1000 ms.
        start(q("{'" + ULCop.ADV_NATIVE_RESPONSE_CACHE_TIMEOUT + "':1000}"));
        call("/c/openAdv", EMBEDDED);
        call("/c/openAdv", EMBEDDED);
        assertEquals(2, count("embedded_1", "'state':'show'"));
        // The second open within the timeout reuses the first response, so there is still one
        // container.
        assertEquals(1, containers());
        // 1100 ms is past the 1000 ms timeout, so the next open loads anew and adds a second
        // container while the first stays.
        pass(1100);
        call("/c/openAdv", EMBEDDED);
        assertEquals(3, count("embedded_1", "'state':'show'"));
        assertEquals(2, containers());
    }

    @Test
    public void clickIsCountedReportedAndDisposesTheItemAndFailsWithNoneInUse() throws Exception {
        start(null);
        call("/c/openAdv", EMBEDDED);
        call("/c/clickNativeAdv", q("{'advId':'embedded_1'}"));
        // code 1 means the click was taken by an item in use.
        waitFor("/c/clickNativeAdvResult", "embedded_1", q("'code':1"));
        waitFor("/c/openAdvResult", "embedded_1", q("'state':'clicked'"), "show adv clicked");
        waitForReport("ULOppoNativeAdv", "embedded", "clicked", "g_embedded", "embedded_1", "t1", "native", "native_embedded_img");
        // The click disposes of the item, which removes its container.
        assertEquals(0, containers());
        call("/c/clickNativeAdv", q("{'advId':'embedded_1'}"));
        // With no item left in use, the click answers code 0 and is reported as clickfailed.
        waitFor("/c/clickNativeAdvResult", "embedded_1", q("'code':0"));
        waitForReport("ULOppoNativeAdv", "embedded", "clickfailed", "embedded_1", "t1");
        call("/c/openAdv", EMBEDDED);
        // A new open after disposal loads a fresh container.
        assertEquals(1, containers());
    }

    @Test
    public void closeAnswersAndReportsTheCloseAlsoForAnUnknownAdvId() throws Exception {
        start(null);
        // The close is answered with code 1 even though embedded_1 was never opened.
        call("/c/closeNativeAdv", q("{'advId':'embedded_1'}"));
        waitFor("/c/closeNativeAdvResult", "embedded_1", q("'code':1"));
        waitFor("/c/openAdvResult", "embedded_1", q("'state':'close'"));
        // its type is null: this crashed the main thread in ULModuleBaseAdv.showClose
        call("/c/closeNativeAdv", q("{'advId':'unknown'}"));
        // An advId that matches no slot still gets code 1.
        waitFor("/c/closeNativeAdvResult", "unknown", q("'code':1"));
    }

    @Test
    public void moduleEventsFromAnotherCallerAreTakenHereAndStopped() throws Exception {
        start(null);
        launchSplash();
        final List<String> later = new ArrayList<>();
        String[][] events = {{"Inter", "inter_1"}, {"Banner", "banner_1"}, {"Embedded", "embedded_1"}, {"Splash", "splash_1"}};
        for (String[] e : events) {
            String name = "eventShowOppoNative" + e[0] + "Adv";
            // A listener at priority -2 on each event records that event if it ever reaches the
            // listener.
            ULEventDispatcher.getInstance().addEventListener(name, -2, ev -> later.add(name));
            // dispatchEventWith must return true for each of the four events.
            assertTrue(ULEventDispatcher.getInstance().dispatchEventWith(name, JsonObject.readFrom(q("{'advId':'" + e[1] + "'}"))));
        }
        idle();
        // Once the main looper is idle no priority -2 listener has run, so this module stopped
        // every event before it.
        assertTrue(later.toString(), later.isEmpty());
        // The inter, banner and embedded requests each reach a loaded result; the splash ends
        // through its own view instead.
        for (int i = 0; i < 3; i++) result("/c/openAdvResult", events[i][1], "native adv loaded");
        // skipped, so that its countdown doesn't outlive the test
        view(ULSplashActivity.splashActivity, "ul_native_skip_text").performClick();
        waitUntil(() -> ULSplashActivity.splashActivity == null);
    }
}
