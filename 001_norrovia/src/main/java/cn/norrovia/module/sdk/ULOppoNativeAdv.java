/*
 * Connects OPPO native ads to the module's advertising framework for splash, interstitial, banner
 * and embedded slots. Requests arrive as dispatcher events, and ad items are fetched through a
 * shared ULNativeAdvItemCacher. For interstitial, banner and embedded slots the ad's text and
 * image URL are handed back as JSON to be drawn elsewhere, and later close and click events are
 * reported back here. For splash, a view is inflated inside the item's container, a five-second
 * countdown runs, and a 3-second request timer settles the load. Per-type show and click counters
 * in ULCountManager block requests once checkOverload reports them full. stopTimer decides whether
 * the load, the failure or the timeout settles a splash request, and mSplashCanJump with
 * calcCanJump decides when the splash screen is removed.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.core.ULCallBackManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCountManager;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.ULNativeAdvItemCacher;
import cn.norrovia.core.ULNativeAdvResponseDataItem;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULINativeAdvItem;
import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;
import cn.norrovia.core.myinterface.ULINativeAdvItemProvider;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.opos.mobad.api.params.INativeAdFile;
import com.opos.mobad.api.params.INativeAdvanceData;
import com.opos.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The splash lifecycle callbacks it implements feed the mSplashCanJump flag, which calcCanJump
 * reads when the countdown ends or an ad is skipped or clicked.
 */
public class ULOppoNativeAdv extends ULModuleBaseAdv implements ULISplashLifeCycle {

    private final static String TAG = "ULOppoNativeAdv";

    /**
     * Created in initModuleAdv, so that method must run before any show, click or exposure path,
     * since they all call into this object.
     */
    private ULNativeAdvItemCacher nativeAdvItemCacher = null;

    /**
     * A two-step gate for leaving the splash: the first calcCanJump call only sets it, and the
     * second removes the splash. onSplashResume sets it and onSplashPause clears it, so a
     * dismissal that happens while the splash is paused waits for the next resume.
     */
    private boolean mSplashCanJump = false;

    /**
     * 开屏时钟数字
     */
    private int timeName = 5;

    /**
     * Countdown label found in the splash activity by onSplashAdvShow; setTimeName writes to it on
     * every tick, so it must be set before the countdown starts.
     */
    private TextView textView;

    /**
     * Maps advId to the tag of the most recent show request for that id; the click path reads it
     * for reporting and falls back to an empty string when nothing was stored.
     */
    private HashMap<String, String> tagMap = new HashMap<>();

    private HashMap<String, NativeAdvanceContainer> nativeContainerMap = new HashMap<>();
    private HashMap<String, RelativeLayout> nativeClickMap = new HashMap<>();

    /*** 广告未填title时 title的兜底数据 ***/
    private static final String DEFAULT_TITLE = "广告";
    /*** 广告未填描述desc时 desc的兜底数据 ***/
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!";

    @Override
    public void onInitModule() {
    }

    /**
     * Registers the event listeners, initialises the OPPO SDK, builds the item cacher from three
     * config objects, and then loads the six show and click caps.
     */
    @Override
    public void initModuleAdv() {

        addListener();

        ULOppoAdv.initOppoAdv();

        JsonObject parameterObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
        JsonObject probabilityObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_probability_list", null);

        JsonObject gameJsonObj = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_common_base_adv_info", null);

        // Factory the cacher calls whenever it needs a fresh ad item; each item is bound to the
        // activity, ad id and callback the cacher passes in.
        ULINativeAdvItemProvider nativeAdvItemProvider = new ULINativeAdvItemProvider() {
            @Override
            public ULINativeAdvItem getItem(Activity activity, String advId, ULINativeAdvItemCallback callback) {
                return new ULOppoNativeAdvItem(activity, advId, callback);
            }
        };

        // The cacher gets the common base advert info, the per-group parameter list and the
        // probability list; how it picks among them is its own business.
        nativeAdvItemCacher = new ULNativeAdvItemCacher(gameJsonObj, parameterObj, probabilityObj, nativeAdvItemProvider);

        timeName = 5;

        // Each cap defaults to "0" when the key is absent; Integer.valueOf throws
        // NumberFormatException if the configured text is not a plain integer.
        String oppoAdvNativeInterClickNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_inter_click_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_inter_click_num", Integer.valueOf(oppoAdvNativeInterClickNum));

        String oppoAdvNativeInterShowNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_inter_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_inter_show_num", Integer.valueOf(oppoAdvNativeInterShowNum));

        String oppoAdvNativeBannerClickNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_banner_click_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_banner_click_num", Integer.valueOf(oppoAdvNativeBannerClickNum));

        String oppoAdvNativeBannerShowNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_banner_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_banner_show_num", Integer.valueOf(oppoAdvNativeBannerShowNum));

        String oppoAdvNativeEmbeddedClickNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_embedded_click_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_embedded_click_num", Integer.valueOf(oppoAdvNativeEmbeddedClickNum));

        String oppoAdvNativeEmbeddedShowNum = ULTool.getCopOrConfigString("s_sdk_adv_oppo_embedded_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_embedded_show_num", Integer.valueOf(oppoAdvNativeEmbeddedShowNum));
    }

    /**
     * Splash loads race a 3-second timer. Whichever of load, failure or timeout first wins
     * stopTimer acts, and the others are silently ignored.
     */
    @Override
    public void showSplashAdv(JsonValue advInfo) {

        final JsonObject jsonObject = advInfo.asObject();

        // Runs on the main thread because the cacher callbacks may lead to view work in
        // onSplashAdvShow.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String advId = jsonObject.get("advId").asString();
                final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                final String advEventDesc = ULTool.GetJsonVal(jsonObject, "tag", "");

                JsonObject parameterObj = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
                // The group id must have an entry in this config object, since the lookup result
                // is used directly without a null check.
                final String param = parameterObj.get(advGroupId).asString();

                ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoNativeAdv", "splash", "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", param});

                // The timer is started before the request so that a callback fired synchronously
                // inside getAdvItem still finds a live timer; otherwise stopTimer would return
                // false and the loaded ad would be dropped.
                startSplashRequestTimer(jsonObject);

                // Splash ads are hosted by the static splash activity, not the game activity used
                // for the other slot types.
                nativeAdvItemCacher.setActivity(ULSplashActivity.splashActivity);
                nativeAdvItemCacher.getAdvItem(advGroupId, jsonObject, new ULNativeAdvItemCacher.CacheCallback() {
                    @Override
                    public void onGetAdItem(JsonObject advInfo, Object adItemObj) {
                        ULLog.e(TAG, "onGetAdItem");

                        // If the 3-second timeout already ran, splashRequestTimer is null,
                        // stopTimer returns false and this late ad is never shown.
                        if (stopTimer()) {
                            ULLog.d(TAG, "定时任务内有回调，取消定时");
                            onSplashAdvShow(advInfo, adItemObj);
                        }
                    }

                    @Override
                    public void onGetAdItemFailed(JsonObject advInfo, Object item, Object failParam) {

                        String failReason = "";
                        if (null != failParam) {
                            failReason = failParam.toString();
                        }

                        if (stopTimer()) {
                            ULLog.d(TAG, "定时任务内有回调，取消定时");
                            // isStopDispatch comes from the original request JSON, and showNextAdv
                            // receives it so it can decide whether to move on to the next advert.
                            boolean isStopDispatch = ULTool.GetJsonValBoolean(jsonObject, "isStopDispatch", false);
                            showNextAdv(advType.typeSplash, jsonObject, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", failReason);

                            ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoNativeAdv", "splash", "failed", failReason, advGroupId, advId, advEventDesc, "", param});
                        }
                    }
                });
            }
        });
    }

    /**
     * Each show method passes its two cap keys so onNativeAdvShow can refuse the request once
     * checkOverload reports the limit reached.
     */
    @Override
    public void showInterstitialAdv(JsonValue advInfo) {

        List<String> nativeInterList = new ArrayList<>();
        nativeInterList.add("s_sdk_adv_oppo_inter_click_num");
        nativeInterList.add("s_sdk_adv_oppo_inter_show_num");
        onNativeAdvShow(advType.typeInterstitial, advInfo.asObject(), nativeInterList);
    }

    @Override
    public void showBannerAdv(JsonValue advInfo) {

        List<String> nativeBannerList = new ArrayList<>();
        nativeBannerList.add("s_sdk_adv_oppo_banner_click_num");
        nativeBannerList.add("s_sdk_adv_oppo_banner_show_num");
        onNativeAdvShow(advType.typeBanner, advInfo.asObject(), nativeBannerList);
    }

    @Override
    public void closeAdv(JsonValue advInfo) {

    }

    @Override
    public void showEmbeddedAdv(JsonValue advInfo) {

        List<String> nativeEmbeddedList = new ArrayList<>();
        nativeEmbeddedList.add("s_sdk_adv_oppo_embedded_click_num");
        nativeEmbeddedList.add("s_sdk_adv_oppo_embedded_show_num");
        onNativeAdvShow(advType.typeEmbedded, advInfo.asObject(), nativeEmbeddedList);
    }

    @Override
    public void showVideoAdv(JsonValue advInfo) {

    }

    @Override
    public void showGiftAdv(JsonValue advInfo) {

    }

    @Override
    public void showUrlAdv(JsonValue advInfo) {

    }

    @Override
    public void showIconAdv(JsonValue advInfo) {

    }

    /**
     * Video, URL, icon and gift slots are never served by this module, which is why their show
     * methods are left empty.
     */
    @Override
    public void onConstructorAdv() {

        /** 数组后的广告此模块将不显示 */
        setDisableAdvPriority(advType.typeVideo, advType.typeUrl, advType.typeIcon, advType.typeGift);
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject info) {

        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonString) {
        return null;
    }

    @Override
    public String onJsonAPI(String api) {
        return null;
    }

    @Override
    public void onShowSuccess(advType advType) {

    }

    @Override
    public void onShowFailed(advType advType) {

    }

    @Override
    public void onShowCancel(advType advType) {

    }

    @Override
    public void onDisposeModule() {
    }

    /**
     * Maps a type string back to the enum by dropping the first four characters of each constant
     * name and lowercasing the rest; for example typeBanner becomes "banner". It returns null when
     * nothing matches, and any exception, such as a name shorter than four characters, also yields
     * null.
     */
    private advType getEnumType(String advKey) {
        try {
            advType[] types = advType.values();
            for (advType t : types) {
                String name = t.name();
                if (name.substring(4, name.length()).toLowerCase().equals(advKey)) {
                    return t;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The four show listeners stop propagation of their event after taking it; the close and click
     * listeners do not. Each handler casts the event data to JsonValue, so senders must pass one.
     */
    private void addListener() {
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeSplashAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent ulEvent) {

                ulEvent.stopImmediatePropagation();

                showSplashAdv((JsonValue) ulEvent.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent ulEvent) {

                ulEvent.stopImmediatePropagation();

                showInterstitialAdv((JsonValue) ulEvent.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeBannerAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent ulEvent) {

                ulEvent.stopImmediatePropagation();

                showBannerAdv((JsonValue) ulEvent.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoNativeEmbeddedAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent ulEvent) {

                ulEvent.stopImmediatePropagation();

                showEmbeddedAdv((JsonValue) ulEvent.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("/c/closeNativeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent ulEvent) {

                showNativeAdvClose((JsonValue) ulEvent.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("/c/clickNativeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent ulEvent) {

                showNativeAdvClick((JsonValue) ulEvent.data);
            }
        });
    }

    /**
     * Handles a click reported for an interstitial, banner or embedded ad. It takes the in-use
     * item for the group from the cacher, forwards the click to the SDK item, reports success,
     * bumps that type's click counter and finally disposes of the item.
     */
    private void showNativeAdvClick(final JsonValue data) {


        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                JsonObject advInfo = data.asObject();
                String advId = advInfo.get("advId").asString();
                String groupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);

                // This string drives the counter switch below; only interstitial, banner and
                // embedded have click caps, so any other type updates no counter.
                String advType = getBaseAdvInfoTypeById(advId);

                String tag = tagMap.get(advId);
                if (tag == null) {
                    tag = "";
                }

                // pollUsingItem returns null when no item of this group is in use, which happens
                // when nothing was shown or the click was already handled, and that is reported as
                // clickfailed.
                ULNativeAdvResponseDataItem oppoNativeAdvItem = (ULNativeAdvResponseDataItem)nativeAdvItemCacher.pollUsingItem(groupId);
                if (oppoNativeAdvItem == null) {
                    showNativeClickResultFailed(data);

                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", advType, "clickfailed", "", groupId, advId, tag, "", ""));

                } else {

                    oppoNativeAdvItem.onClick();

                    showNativeClickResultSuccess(advInfo);
                    ULCallBackManager.getInstance().clickCallBack(1, "show adv clicked", advInfo);

                    switch (advType) {
                        case "interstitial":

                            ULCountManager.getInstance().post("s_sdk_adv_oppo_inter_click_num", 1);
                            break;
                        case "banner":

                            ULCountManager.getInstance().post("s_sdk_adv_oppo_banner_click_num", 1);
                            break;
                        case "embedded":

                            ULCountManager.getInstance().post("s_sdk_adv_oppo_embedded_click_num", 1);
                            break;
                    }

                    // Report titles fall back to DEFAULT_TITLE and are cut to six characters; for
                    // example a nine-character title keeps only its first six.
                    String title = ((INativeAdvanceData) oppoNativeAdvItem.getResponse()).getTitle();
                    if (title == null || title.isEmpty()) {
                        title = DEFAULT_TITLE;
                    }
                    if (title.length() > 6) {
                        title = title.substring(0, 6);
                    }

                    // The extra report field is looked up by the item object itself, so it must be
                    // read before onDispose.
                    String event = nativeAdvItemCacher.nativeItemParamsMap.get(oppoNativeAdvItem);

                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", advType, "clicked", "", groupId, advId, tag, title, event));

                    // Disposal comes last because the title and the parameter map lookup above
                    // both still need the item.
                    oppoNativeAdvItem.onDispose();
                }
            }
        });

    }

    /**
     * Reports the close back to the game side before calling showClose, so the result goes out
     * even if getEnumType finds no match and passes null.
     */
    private void showNativeAdvClose(final JsonValue data) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                String advId = data.asObject().get("advId").asString();
                String advType = getBaseAdvInfoTypeById(advId);

                showNativeCloseResultSuccess(data);
                showClose(getEnumType(advType), data.asObject());
            }
        });
    }


    /**
     * The first call only arms the gate, and a call while it is armed removes the splash. For
     * example, after a click pauses the splash the delayed dismissal only re-arms the flag, and
     * the next onSplashResume removes the splash.
     */
    private void calcCanJump() {
        if (mSplashCanJump) {
            ULSplashActivity.removeULSplash();
        } else {
            mSplashCanJump = true;
        }
    }

    @Override
    public void onSplashCreate() {

    }

    @Override
    public void onSplashStart() {

    }

    @Override
    public void onSplashRestart() {

    }

    /**
     * If the flag was already set when the splash comes back, calcCanJump runs and removes the
     * splash; otherwise the flag is set so the next dismissal can remove it.
     */
    @Override
    public void onSplashResume() {
        if (mSplashCanJump) {
            calcCanJump();
        }
        mSplashCanJump = true;
    }

    @Override
    public void onSplashPause() {
        // Clearing here means a dismissal that arrives while the ad's landing page is in front
        // only arms the gate instead of tearing down the splash.
        mSplashCanJump = false;
    }

    @Override
    public void onSplashStop() {

    }

    @Override
    public void onSplashDestroy() {

    }

    @Override
    public void onSplashActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSplashDispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Common show path for interstitial, banner and embedded. It reports the request, refuses if a
     * cap is full, otherwise fetches an item and returns its image URL, title and description as
     * JSON. An item with neither image nor icon files counts as "no ad", and the next advert is
     * tried.
     */
    private void onNativeAdvShow(final advType enumType, final JsonObject gameJson, final List<String> countList) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                String typeName = enumType.name();
                // Derives the report type from the enum name in the same way as getEnumType; for
                // example typeInterstitial becomes "interstitial".
                final String advType = typeName.substring(4, typeName.length()).toLowerCase();

                String advId = gameJson.get("advId").asString();
                String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(gameJson, "tag", "");

                JsonObject jsonObject = ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
                // As on the splash path, the group id must exist in the parameter list, because
                // the value is used without a null check.
                String param = jsonObject.get(advGroupId).asString();

                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", advType, "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", param));

                // When the caps are full, the cacher is never asked for an item, and the request
                // fails at once with showFailed.
                if (ULCountManager.getInstance().checkOverload(countList)) {
                    String failReason = "已达到广告限制上限,不再展示广告";
                    ULLog.e(TAG, failReason);

                    showFailed(enumType, gameJson);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", failReason);

                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", advType, "failed", failReason, advGroupId, advId, advEventDesc, "", param));
                } else {

                    // Stored before the fetch so a later click on this advId can report the same
                    // tag.
                    tagMap.put(advId, advEventDesc);

                    final boolean isStopDispatch = ULTool.GetJsonValBoolean(gameJson, "isStopDispatch", false);

                    nativeAdvItemCacher.setActivity(NorroViaManager.getGameActivity());
                    nativeAdvItemCacher.getAdvItem(advGroupId, gameJson, new ULNativeAdvItemCacher.CacheCallback() {
                        @Override
                        public void onGetAdItem(JsonObject advInfo, Object adItemObj) {

                            INativeAdvanceData nativeAdvData = (INativeAdvanceData) ((ULNativeAdvResponseDataItem) adItemObj).getResponse();

                            INativeAdFile nativeAdFile = null;

                            JsonObject jsonObject = new JsonObject();

                            // The first image file wins and sets fileMode to "img"; the first icon
                            // file is used only when no image exists, and in that case fileMode is
                            // left unset.
                            if (null != nativeAdvData.getImgFiles() && nativeAdvData.getImgFiles().size() > 0) {
                                nativeAdFile = nativeAdvData.getImgFiles().get(0);
                            }
                            if (null != nativeAdFile) {
                                jsonObject.set("fileMode", "img");
                            } else {
                                if (null != nativeAdvData.getIconFiles() && nativeAdvData.getIconFiles().size() > 0) {
                                    nativeAdFile = nativeAdvData.getIconFiles().get(0);
                                }
                            }

                            if (null != nativeAdFile) {

                                // A missing URL is sent as an empty string rather than omitted, so
                                // the receiver always gets all four text fields.
                                String url = nativeAdFile.getUrl();
                                if (null == url) {
                                    url = "";
                                }
                                String title = nativeAdvData.getTitle();
                                if (title == null || title.isEmpty()) {
                                    title = DEFAULT_TITLE;
                                }
                                String desc = nativeAdvData.getDesc();
                                if (desc == null || desc.isEmpty()) {
                                    desc = DEFAULT_DESC;
                                }
                                jsonObject.set("url", url);
                                jsonObject.set("title", title);
                                jsonObject.set("desc", desc);
                                jsonObject.set("targetTitle", "查看详情");

                                // The data is sent before onExposureAdv so the show counter and
                                // success report follow a successful hand-off.
                                showNativeAdvResultSuccess(jsonObject, advInfo);

                                onExposureAdv(advInfo, adItemObj);

                            } else {

                                String advId = advInfo.get("advId").asString();
                                final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                                String advEventDesc = ULTool.GetJsonVal(advInfo, "tag", "");

                                String typeName = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);

                                // The type used here comes from the base advert info for the ad
                                // id, not from enumType; getEnumType may return null if that
                                // string matches no constant.
                                showNextAdv(getEnumType(typeName), advInfo, isStopDispatch);
                                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", "no ad");

                                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", typeName, "failed", "no ad", advGroupId, advId, advEventDesc, "", param));
                            }
                        }

                        @Override
                        public void onGetAdItemFailed(JsonObject advInfo, Object item, Object failParam) {

                            String failReason = "";
                            if (null != failParam) {
                                failReason = failParam.toString();
                            }

                            // All four fields are present but empty, so the failure payload has
                            // the same shape as the success payload.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.set("url", "");
                            jsonObject.set("title", "");
                            jsonObject.set("desc", "");
                            jsonObject.set("targetTitle", "");

                            showNativeAdvResultFailed(jsonObject, advInfo);

                            String advId = advInfo.get("advId").asString();
                            final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                            String advEventDesc = ULTool.GetJsonVal(advInfo, "tag", "");

                            String typeName = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);

                            showNextAdv(getEnumType(typeName), advInfo, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", failReason);

                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", typeName, "failed", failReason, advGroupId, advId, advEventDesc, "", param));
                        }
                    });
                }
            }
        });
    }

    /**
     * Counts an impression for interstitial, banner or embedded ads, calls showAdv, and reports
     * success with the shortened title and the item's parameter entry.
     */
    private void onExposureAdv(JsonObject advInfo, Object adItemObj) {
        String advId = advInfo.get("advId").asString();

        String typeName = getBaseAdvInfoTypeById(advId);
        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);

        String advEventDesc = ULTool.GetJsonVal(advInfo, "tag", "");

        showAdv(getEnumType(typeName), advInfo);

        switch (typeName) {
            case "interstitial":

                ULCountManager.getInstance().post("s_sdk_adv_oppo_inter_show_num", 1);
                break;
            case "banner":

                ULCountManager.getInstance().post("s_sdk_adv_oppo_banner_show_num", 1);
                break;
            case "embedded":

                ULCountManager.getInstance().post("s_sdk_adv_oppo_embedded_show_num", 1);
                break;
        }

        INativeAdvanceData nativeAdvData = (INativeAdvanceData)((ULNativeAdvResponseDataItem)adItemObj).getResponse();
        String title = nativeAdvData.getTitle();
        if (title == null || title.isEmpty()) {
            title = DEFAULT_TITLE;
        }
        if (title.length() > 6) {
            title = title.substring(0, 6);
        }
        // Keyed by the same item object the cacher handed to onGetAdItem; the value may be null if
        // the cacher never stored one.
        String event = nativeAdvItemCacher.nativeItemParamsMap.get(adItemObj);

        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoNativeAdv", typeName, "success", "", advGroupId, advId, advEventDesc, title, event));
    }


    /**
     * Runs only after stopTimer returned true, on the main thread. It draws the splash ad inside
     * the item's container and starts the countdown, and the skip label and a click on the ad both
     * route to the delayed dismissal. If the splash activity is already gone, nothing is drawn or
     * reported.
     */
    public void onSplashAdvShow(JsonObject advInfo, Object adItemObj) {

        final ULNativeAdvResponseDataItem oppoNativeAdvItem = (ULNativeAdvResponseDataItem) adItemObj;
        final INativeAdvanceData nativeAdData = (INativeAdvanceData)oppoNativeAdvItem.getResponse();

        String advId = advInfo.get("advId").asString();
        final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        final String advEventDesc = ULTool.GetJsonVal(advInfo, "tag", "");

        if (ULSplashActivity.splashActivity != null) {
            final Activity splashActivity = ULSplashActivity.splashActivity;

            LayoutInflater inflater = LayoutInflater.from(splashActivity);

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            String orientation = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "");
            boolean isLand = "landscape".equals(orientation);
            // The landscape or portrait layout is chosen from the screen_orientation config; any
            // value other than "landscape" selects portrait.
            final View customView = inflater.inflate(CPResourceUtil.getLayoutId(splashActivity, isLand ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait"), null);

            ((ViewGroup)oppoNativeAdvItem.getContainerView()).addView(customView, layoutParams);

            // The views are looked up on the activity, so they are found only once the container
            // holding customView is part of the splash activity's view tree.
            textView = (TextView) splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_time_text"));
            // Matches the starting value of timeName, because the first tick only happens a second
            // later.
            textView.setText("5s");

            setTimeName();

            TextView jumpText = (TextView) splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_skip_text"));
            // Skipping cancels the countdown first, so the countdown's own dismissal cannot also
            // fire.
            jumpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduledManager.getInstance().cancel("setTimeName");
                    onNativeSplashAdDismissedDelay();
                }
            });

            // Creative type 2 shows only the full background image from the first image file; any
            // other value shows the content layout with the icon, title and description.
            if (2 == nativeAdData.getCreativeType()) {
                ImageView bgImage = (ImageView)ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_image"));
                bgImage.setVisibility(View.VISIBLE);

                if (nativeAdData.getImgFiles() != null && nativeAdData.getImgFiles().size() > 0) {
                    INativeAdFile iFileObj = nativeAdData.getImgFiles().get(0);
                    if (null != iFileObj) {
                        String url = iFileObj.getUrl();
                        if (null == url) {
                            url = "";
                        }
                        Glide.with(splashActivity).load(url).into(bgImage);
                    }
                }
            } else {
                RelativeLayout relativeLayout = (RelativeLayout) ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_content_layout"));
                relativeLayout.setVisibility(View.VISIBLE);

                ImageView logoImg = (ImageView)ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_logo_image"));

                if (nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() > 0) {
                    INativeAdFile iFileObj = nativeAdData.getIconFiles().get(0);
                    if (null != iFileObj) {
                        String url = iFileObj.getUrl();
                        if (null == url) {
                            url = "";
                        }
                        Glide.with(splashActivity).load(url).into(logoImg);
                    }
                }

                TextView titleTView = (TextView) splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_title"));
                String title = nativeAdData.getTitle();
                if (title == null || title.isEmpty()) {
                    title = DEFAULT_TITLE;
                }
                titleTView.setText(title);

                TextView descTView = (TextView) splashActivity.findViewById(CPResourceUtil.getId(splashActivity, "ul_native_desc"));
                String desc = nativeAdData.getDesc();
                if (desc == null || desc.isEmpty()) {
                    desc = DEFAULT_DESC;
                }
                descTView.setText(desc);
            }

            // A click forwards to the SDK item, reports with the shortened title, stops the
            // countdown and leaves through the 200 ms delayed dismissal.
            customView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ULLog.i(TAG, "onClick:" + nativeAdData.getTitle() + "点击");

                    oppoNativeAdvItem.onClick();
                    String title = nativeAdData.getTitle();
                    if (title == null || title.isEmpty()) {
                        title = DEFAULT_TITLE;
                    }
                    if (title.length() > 6) {
                        title = title.substring(0, 6);
                    }

                    ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoNativeAdv", "splash", "clicked", "", advGroupId, advId, advEventDesc, title, ""});

                    ScheduledManager.getInstance().cancel("setTimeName");
                    onNativeSplashAdDismissedDelay();
                }
            });

            ULLog.i(TAG, "onShow:" + nativeAdData.getTitle() + "展示");

            String title = nativeAdData.getTitle();
            if (title == null || title.isEmpty()) {
                title = DEFAULT_TITLE;
            }
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
            // Unlike the other slot types, splash reports send an empty parameter field instead of
            // the cacher's per-item entry.
            ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoNativeAdv", "splash", "success", "", advGroupId, advId, advEventDesc, title, ""});
        }
    }

    /**
     * Each tick is a one-shot trigger one second ahead that schedules the next tick, so starting
     * at 5 the label shows 4s, 3s, 2s, 1s, 0s and the splash is dismissed about five seconds in.
     * Cancelling by name first keeps only one countdown chain alive.
     */
    private void setTimeName() {

        ScheduledManager.getInstance().cancel("setTimeName");

        SimpleTrigger simpleTrigger = new SimpleTrigger("setTimeName", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                // The job is posted to the main thread because it updates textView.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        timeName--;
                        textView.setText(timeName + "s");

                        if (timeName > 0) {
                            setTimeName();
                        } else {
                            // Reset so a later splash starts its countdown from five again.
                            timeName = 5;
                            onNativeSplashAdDismissed();
                        }
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(simpleTrigger);
    }

    public void onNativeSplashAdDismissed() {
        calcCanJump();
    }

    /**
     * Waits 200 ms before calling calcCanJump; cancelling the named trigger first means repeated
     * skips or clicks collapse into a single dismissal.
     */
    private void onNativeSplashAdDismissedDelay() {

        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");

        SimpleTrigger simpleTrigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        onNativeSplashAdDismissed();
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(simpleTrigger);
    }

    /**
     * timerTask and splashRequestTimer are non-null only while a splash request is pending, and
     * stopTimer nulls both once it is settled.
     */
    private TimerTask timerTask;
    private Timer splashRequestTimer;

    /**
     * The task first tries to claim the request through stopTimer, so it does nothing if the load
     * or failure already settled it. It runs on the Timer's own thread, not the main looper.
     */
    private void startSplashRequestTimer(final JsonObject jsonObject) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // The repeat period is 1 ms, but a successful stopTimer cancels the Timer on the
                // first run, so the failure body runs at most once.
                if (!stopTimer()) return;
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");

                boolean isStopDispatch = ULTool.GetJsonValBoolean(jsonObject, "isStopDispatch", false);
                showNextAdv(ULModuleBaseAdv.advType.typeSplash, jsonObject, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoNativeAdvCallBack", "request time is too lang");

                String advId = jsonObject.get("advId").asString();
                final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(jsonObject, "tag", "");

                JsonObject jsonObj= ULTool.getCopOrConfigObject("o_sdk_adv_oppo_native_parameter_list", null);
                // The failure report repeats the group's parameter string, so the group id must
                // again exist in the parameter list.
                String param = jsonObj.get(advGroupId).asString();

                ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoNativeAdv", "splash", "failed", "request time is too lang", advGroupId, advId, advEventDesc, "", param});
            }
        };
        /*** 开启定时器 , 3秒后仍未回调则按失败处理 ***/
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }


    /**
     * Nulling both fields is what marks the splash request as settled. Synchronized, so only the
     * first of load, failure and timeout gets true and the others false.
     */
    private synchronized boolean stopTimer() {
        if (splashRequestTimer == null) return false;
        // A cancelled java.util.Timer cannot schedule again, which is why startSplashRequestTimer
        // creates a new Timer for every request.
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }
}
