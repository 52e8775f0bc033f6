/*
 * Connects the game's ad layer to the mobad SDK (MobAdManager) for splash, interstitial, banner
 * and rewarded-video ads. initModuleAdv registers event listeners, reads the interstitial cooldown
 * and the click and show caps, then starts SDK init. The show events then call the show methods.
 * Each posts its work to the main looper, picks a placement id from COP or config, and reports
 * progress through base-class callbacks (showReady, showAdv, showFailed, showNextAdv, showClose)
 * and as ten-field records of the form "3", module, kind, stage, message, group id, advId, tag,
 * "", placement id. Live SDK objects sit in fields and in three banner maps keyed by the caller's
 * advId, and the remove helpers clear them on the main thread. For splash, mSplashCanJump ties ad
 * dismissal to the splash activity's lifecycle, so the splash screen is removed only after both
 * have happened.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.core.ULApplication;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULCountManager;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.ULRequestManager;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.opos.mobad.api.InitParams;
import com.opos.mobad.api.MobAdManager;
import com.opos.mobad.api.ad.BannerAd;
import com.opos.mobad.api.ad.InterstitialAd;
import com.opos.mobad.api.ad.LandSplashAd;
import com.opos.mobad.api.ad.SplashAd;
import com.opos.mobad.api.listener.IBannerAdListener;
import com.opos.mobad.api.listener.IInitListener;
import com.opos.mobad.api.listener.IInterstitialAdListener;
import com.opos.mobad.api.listener.ISplashAdListener;
import com.opos.mobad.api.params.SplashAdParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ULOppoAdv extends ULModuleBaseAdv implements ULILifeCycle, ULISplashLifeCycle {
    private static final String ULTAG = "ULOppoAdv";

    /**
     * Static, so one cooldown timestamp is shared by all instances. It is set in milliseconds when
     * an interstitial load starts, not when one succeeds.
     */
    public static long showInterstitialAdvLastTick = 0;                                          //插屏广告上次请求时间
    /**
     * Becomes true only in the SDK's asynchronous onSuccess callback, so it is still false while
     * init is pending or after a failure, and initOppoAdv would call init again in those states.
     */
    public static boolean oppoAdvInitFlag = false;

    /**
     * All three values are milliseconds and are handed to ULCop.getCopIntRange as the default and
     * the two bounds for advOppoInterRequestCD.
     */
    public static final int ADV_OPPO_INTER_REQUEST_CD_DEFAULT = 10000;        // 默认插屏请求CD时间
    public static final int ADV_OPPO_INTER_REQUEST_CD_MIN = 2100;             // 客户端插屏请求CD时间最小值
    public static final int ADV_OPPO_INTER_REQUEST_CD_MAX = 60000;            // 客户端插屏请求CD时间最大值
    /**
     * Per splash request only one of splashAd and landSplashAd is created, chosen by orientation.
     * Whichever is non-null is destroyed on failure and in onSplashDestroy.
     */
    private SplashAd splashAd = null;
    private LandSplashAd landSplashAd = null;
    /**
     * Non-null while an interstitial is loading or on screen. showInterstitialAdv treats non-null
     * as a request in flight and refuses new ones, and only removeInterstitialView sets it back to
     * null.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * The three banner maps are keyed by the caller's advId, not by the SDK placement id, so each
     * advId has at most one banner container at a time.
     */
    private HashMap<String, JsonObject> bannerJsonMap = new HashMap<>();               // Banner信息Json字典
    private HashMap<String, RelativeLayout> bannerLayoutMap = new HashMap<>();         // Banner容器字典
    private HashMap<String, BannerAd> bannerLoaderMap = new HashMap<>();               // Banner加载器容器字典

    /**
     * The minimum gap in milliseconds between the starts of two interstitial loads, compared
     * against showInterstitialAdvLastTick.
     */
    private int advOppoInterRequestCD = ADV_OPPO_INTER_REQUEST_CD_DEFAULT;

    /**
     * A two-step gate for leaving the splash screen: calcCanJump removes the splash only if this
     * is already true, and otherwise just sets it.
     */
    private boolean mSplashCanJump = false;

    @Override
    public void onConstructorAdv() {
        // Hands the url, embedded, icon and gift kinds to setDisableAdvPriority; the show methods
        // for these kinds in this class are empty.
        setDisableAdvPriority(advType.typeUrl,
                advType.typeEmbedded,
                advType.typeIcon,
                advType.typeGift);
    }

    @Override
    public void initModuleAdv() {
        ULLog.e(ULTAG, "initModuleAdv");

        // Listeners are registered before SDK init starts. A show event that arrives while init is
        // pending still reaches a show method, because none of them check oppoAdvInitFlag.
        addListener();

        // With no configured value the cooldown is 10000 ms, so a second interstitial request 7000
        // ms after the last load start goes to showNextAdv instead of loading.
        advOppoInterRequestCD = ULCop.getCopIntRange(ULCop.ADV_OPPO_INTER_REQUEST_CD, ADV_OPPO_INTER_REQUEST_CD_DEFAULT, ADV_OPPO_INTER_REQUEST_CD_MIN, ADV_OPPO_INTER_REQUEST_CD_MAX);

        initOppoAdv();

        // 插屏广告最大被点击次数
        String clickNumStr = ULTool.getCopOrConfigString("s_sdk_adv_oppo_inter_click_num", "0");
        // Integer.valueOf throws NumberFormatException if the stored value is not a plain integer;
        // "0" is only the fallback passed in when no value is found.
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_inter_click_num", Integer.valueOf(clickNumStr));

        // 插屏广告最大被展示次数
        String showInterAdvNumStr = ULTool.getCopOrConfigString("s_sdk_adv_oppo_inter_show_num", "0");
        ULCountManager.getInstance().setMax("s_sdk_adv_oppo_inter_show_num", Integer.valueOf(showInterAdvNumStr));
    }

    @Override
    public void onInitModule() {
        ULLog.i(ULTAG, "onInitModule!");
    }

    /**
     * The activity lifecycle hooks are empty, so no ad object is paused, resumed or destroyed
     * along with the game activity; SDK teardown happens only in onDisposeModule.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String onJsonRpcCall(String json) {
        // Returns null for every call: this module answers no JSON-RPC, JSON API or channel-info
        // requests.
        return null;
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject json) {
        return null;
    }

    @Override
    public void onDisposeModule() {
        // Shuts the SDK down against the current game activity when the module is disposed.
        MobAdManager.getInstance().exit(NorroViaManager.getGameActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate() {

    }

    //事件监听
    private void addListener() {
        /**
         * 展示开屏广告
         */
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoSplashAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Stops this show event from going on to other listeners. The event data must be a
                // JsonValue, or the cast throws.
                event.stopImmediatePropagation();
                showSplashAdv((JsonValue) event.data);
            }
        });

        /**
         * 展示插屏广告
         */
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) event.data);
            }
        });

        /**
         * 展示Banner广告
         */
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoBannerAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showBannerAdv((JsonValue) event.data);
            }
        });

        /**
         * 展示视频广告
         */
        ULEventDispatcher.getInstance().addEventListener("eventShowOppoVideoAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showVideoAdv((JsonValue) event.data);
            }
        });

        /**
         * 关闭其他广告
         */
        ULEventDispatcher.getInstance().addEventListener("/c/closeAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Unlike the show events, propagation is not stopped, so other listeners of
                // "/c/closeAdv" also receive the close request.
                closeAdv((JsonValue) event.data);
            }
        });
    }

    /**
     * 计算是否可以跳转
     */
    private void calcCanJump() {
        // Takes two calls to remove the splash. Example: onSplashResume has set the flag, so the
        // call from onAdDismissed removes the splash at once. If a click sent the user away,
        // onSplashPause cleared the flag, dismissal only sets it, and the call in the next
        // onSplashResume does the removal.
        if (mSplashCanJump) {
            ULSplashActivity.removeULSplash();
        } else {
            mSplashCanJump = true;
        }
    }

    /**
     * 初始化广告SDK对象
     */
    public static void initOppoAdv() {
        // After a successful init, repeat calls do nothing. Before the async success arrives, a
        // second call starts init again.
        if (!oppoAdvInitFlag) {
            // The app id comes from the local config object only, while the placement ids in the
            // show methods also consult COP.
            String oppoAppId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_adv_oppo_appid", "YOUR_OPPO_APP_ID");
            ULLog.d(ULTAG, "oppo adv appId is : " + oppoAppId);
            InitParams params = new InitParams.Builder().setDebug(false).build();
            try {
                // Exceptions thrown synchronously by init are caught and logged, and the flag is
                // left as it was.
                MobAdManager.getInstance().init(ULApplication.getMApplication(), oppoAppId, params, new IInitListener() {
                    @Override
                    public void onSuccess() {
                        ULLog.i(ULTAG, "sdk init success");
                        oppoAdvInitFlag = true;
                    }

                    @Override
                    public void onFailed(String msg) {
                        ULLog.i(ULTAG, "sdk init failed:" + msg);
                        oppoAdvInitFlag = false;
                    }
                });
            } catch (Exception e) {
                ULLog.e(ULTAG, "oppo adv init error:" + e);
            }
        }
    }

    /**
     * 销毁 Banner
     */
    private void removeBannerView(final JsonObject json, final boolean isClientCloseBanner) {
        // Posted to the main looper because it detaches views from the activity. The map lookups
        // run inside the posted task, so they see what earlier posted show or remove tasks left
        // behind.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String advId = ULTool.GetJsonVal(json, "advId", "");
                RelativeLayout bannerLayout = bannerLayoutMap.get(advId);
                BannerAd bannerLoader = bannerLoaderMap.get(advId);

                if (bannerLayout != null) {
                    // Both calls empty the container before the container itself is detached from
                    // its parent.
                    bannerLayout.removeAllViews();
                    bannerLayout.removeAllViewsInLayout();
                    // The layout has no parent when the SDK gave no view to show in it.
                    if (bannerLayout.getParent() != null) {
                        ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
                    }
                    // Dropping the entry lets the next showBannerAdv for this advId pass its
                    // duplicate check.
                    bannerLayoutMap.remove(advId);

                    // The loader is destroyed only when a layout was found; the else branch leaves
                    // bannerLoaderMap as it is.
                    if (bannerLoader != null) {
                        bannerLoader.destroyAd();
                        bannerLoaderMap.remove(advId);
                    }
                    // A close result goes back only for closes requested through closeAdv.
                    // Removals after an SDK failure or SDK close pass false and report nothing
                    // here.
                    if (isClientCloseBanner) {
                        showCloseResultSuccess(json);
                    }
                } else {
                    ULLog.e(ULTAG, "当前无banner展示,关闭消息直接返回失败!");
                    if (isClientCloseBanner) {
                        showCloseResultFailed(json);
                    }
                }
            }
        });
    }

    /**
     * 销毁 插屏
     */
    private void removeInterstitialView() {
        // Posted so that destroying the SDK object and clearing the field happen on the main
        // thread, where the interstitial was created.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroyAd();
                    // Clearing the field is what lets the next showInterstitialAdv pass its
                    // in-flight check.
                    interstitialAd = null;
                }
            }
        });
    }

    /**
     * 销毁 开屏
     */
    private void removeSplashView(){
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Either field may be null depending on orientation, so each is checked on its
                // own.
                if(splashAd != null){
                    splashAd.destroyAd();
                }
                if(landSplashAd != null){
                    landSplashAd.destroyAd();
                }
            }
        });
    }

    @Override
    public void showIconAdv(JsonValue json) {

    }

    @Override
    public void showGiftAdv(JsonValue json) {

    }

    @Override
    public void showVideoAdv(final JsonValue json) {
        // Runs on the main looper like the other show methods, since the video item is built with
        // the game activity.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                JsonObject ob = json.asObject();
                // advId must be present as a string: minimal-json's get returns null for a missing
                // name, and asString would then fail.
                String advId = ob.get("advId").asString();

                // 根据广告ID,获取广告比例组ID
                String advGroupId = getBaseAdvInfoGroupIdById(advId);

                // 广告打点信息(前端广告埋点使用)
                String advEventDesc = ULTool.GetJsonVal(ob, "tag", "");

                // 视频ID 取COP里面的id,如果没有则用默认配置
                String rewardedVideoAdvId = ULTool.getProbabilityParamBySplit(ULTool.getCopOrConfigString("s_sdk_adv_oppo_videoid", ""),
                        ULTool.getCopOrConfigString("s_sdk_adv_oppo_videoid_probability", ""), "\\|");

                // 发起分支前端消息!
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "video", "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", rewardedVideoAdvId));
                // This method posts only the branchAdvRequest record and keeps no reference to the
                // item. Loading and every later result are handled by ULOppoVideoItem with the
                // request JSON.
                new ULOppoVideoItem(NorroViaManager.getGameActivity(), rewardedVideoAdvId, ob).loadAd();
            }
        });
    }


    @Override
    public void showInterstitialAdv(JsonValue json) {
        // Converted before posting, so a payload that is not an object throws on the caller's
        // thread rather than inside the main-thread task.
        final JsonObject interJson = json.asObject();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String advId = interJson.get("advId").asString();

                // 根据广告ID,获取广告比例组ID
                String advGroupId = getBaseAdvInfoGroupIdById(advId);

                // 广告打点信息(前端广告埋点使用)
                String advEventDesc = ULTool.GetJsonVal(interJson, "tag", "");

                // 插屏ID 取COP里面的id,如果没有则用默认配置
                String interstitialAdvId = ULTool.getProbabilityParamBySplit(ULTool.getCopOrConfigString("s_sdk_adv_oppo_interid", ""),
                        ULTool.getCopOrConfigString("s_sdk_adv_oppo_interid_probability", ""), "\\|");

                // 发起分支前端消息!
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", interstitialAdvId));

                List<String> adKeyArr = new ArrayList<>();
                adKeyArr.add("s_sdk_adv_oppo_inter_click_num");
                adKeyArr.add("s_sdk_adv_oppo_inter_show_num");
                // Checks run in this order: caps, then in-flight object, then cooldown. The first
                // two report showFailed, and only the cooldown case passes the request on through
                // showNextAdv.
                if (ULCountManager.getInstance().checkOverload(adKeyArr)) {
                    ULLog.e(ULTAG, "已达到广告限制上限,不再展示广告");
                    //增加失败回调
                    showFailed(advType.typeInterstitial, interJson);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "已达到广告限制上限,不再展示广告");
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "failed", "已达到广告限制上限,不再展示广告", advGroupId, advId, advEventDesc, "", interstitialAdvId));
                    return;
                }

                // Read here, but used only by the showNextAdv calls in the cooldown and
                // load-failure paths.
                boolean isStopDispatch = ULTool.GetJsonValBoolean(interJson, "isStopDispatch", false);
                if (interstitialAd != null) { //进行中，直接报错
                    ULLog.e(ULTAG, "showInterstitialAdv----已有请求进行中,插屏对象非null");
                    showFailed(advType.typeInterstitial, interJson);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "重复请求");
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "failed", "重复请求", advGroupId, advId, advEventDesc, "", interstitialAdvId));
                    return;
                }

                long tick = System.currentTimeMillis();
                //判断请求的间隔时间
                if (tick - showInterstitialAdvLastTick < advOppoInterRequestCD) {
                    ULLog.e(ULTAG, "showInterstitialAdv----请求间隔时间小于" + advOppoInterRequestCD + "S");
                    showNextAdv(advType.typeInterstitial, interJson, isStopDispatch);
                    // Integer division: a 2100 ms cooldown is reported as "2S".
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "请求间隔时间小于" + advOppoInterRequestCD / 1000 + "S");
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "failed", "请求间隔时间小于" + advOppoInterRequestCD / 1000 + "S", advGroupId, advId, advEventDesc, "", interstitialAdvId));
                } else {
                    // Stamped before the load begins, so a load that later fails still starts a
                    // new cooldown window.
                    showInterstitialAdvLastTick = tick;

                    ULLog.d(ULTAG, "oppo adv interstitialAdvId is : " + interstitialAdvId);
                    interstitialAd = new InterstitialAd(NorroViaManager.getGameActivity(), interstitialAdvId);
                    //设置新的插屏广告监听器
                    interstitialAd.setAdListener(new IInterstitialAdListener() {
                        @Override
                        public void onAdReady() {
                            // The ad is shown as soon as it is ready. The null check covers a
                            // removeInterstitialView that has already run.
                            showReady(advType.typeInterstitial, interJson);
                            if(interstitialAd != null){
                                interstitialAd.showAd();
                            }
                        }

                        @Override
                        public void onAdClick() {
                            // Each click counts toward the click cap checked at the start of later
                            // requests.
                            ULCountManager.getInstance().post("s_sdk_adv_oppo_inter_click_num", 1);

                            // A click removes the ad and reports clicked followed by close, so the
                            // caller sees the interstitial end without waiting for onAdClose.
                            removeInterstitialView();
                            showClicked(advType.typeInterstitial, interJson);
                            showClose(advType.typeInterstitial, interJson);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "clicked", "", advGroupId, advId, advEventDesc, "", interstitialAdvId));
                        }

                        @Override
                        public void onAdShow() {
                            // Each display counts toward the show cap checked by the next request.
                            ULCountManager.getInstance().post("s_sdk_adv_oppo_inter_show_num", 1);

                            showAdv(advType.typeInterstitial, interJson);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "success", "", advGroupId, advId, advEventDesc, "", interstitialAdvId));
                        }

                        @Override
                        public void onAdFailed(int errcode, String errmsg) {
                            ULLog.e(ULTAG, "showInterstitialAdv----onAdFailed(int,String):code=" + errcode + ";" + errmsg);
                            removeInterstitialView();
                            showNextAdv(advType.typeInterstitial, interJson, isStopDispatch);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "code=" + errcode + ";msg=" + errmsg);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "interstitial", "failed", "code=" + errcode + ";msg=" + errmsg, advGroupId, advId, advEventDesc, "", interstitialAdvId));
                        }

                        @Override
                        public void onAdFailed(String errmsg) {
                            // Only logs. Cleanup and fallback happen only in the (int, String)
                            // variant above.
                            ULLog.e(ULTAG, "showInterstitialAdv----onAdFailed(String):" + errmsg);
                        }

                        @Override
                        public void onAdClose() {
                            // After a click followed by a close, removeInterstitialView is posted
                            // twice; the second task finds the field already null.
                            removeInterstitialView();
                            showClose(advType.typeInterstitial, interJson);
                        }
                    });

                    //开始加载广告
                    interstitialAd.loadAd();
                }
            }
        });
    }

    @Override
    public void showSplashAdv(JsonValue json) {
        final JsonObject splashJson = json.asObject();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String advId = splashJson.get("advId").asString();

                // 广告打点信息(前端广告埋点使用)
                String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");

                // 根据广告ID,获取广告比例组ID
                String advGroupId = getBaseAdvInfoGroupIdById(advId);

                // 根据渠道获取广告位置ID
                String splashAdvId = ULTool.getProbabilityParamBySplit(ULTool.getCopOrConfigString("s_sdk_adv_oppo_splashid", ""),
                        ULTool.getCopOrConfigString("s_sdk_adv_oppo_splashid_probability", ""), "\\|");
                ULLog.d(ULTAG, "oppo adv splashAdvId is : " + splashAdvId);

                // 发起分支前端消息!
                ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoAdv", "splash", "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", splashAdvId});

                boolean isStopDispatch = ULTool.GetJsonValBoolean(splashJson, "isStopDispatch", false);

                // The fetch timeout is 3000 ms; the empty title and description are passed through
                // as given.
                SplashAdParams splashAdParams = new SplashAdParams.Builder()
                        .setFetchTimeout(3000L)
                        .setTitle("")
                        .setDesc("")
                        .build();
                ISplashAdListener listener = new ISplashAdListener() {
                    @Override
                    public void onAdShow() {
                        ULLog.i(ULTAG, "showSplashAdv----onAdShow");

                        //增加成功回调
                        ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoAdv", "splash", "success", "", advGroupId, advId, advEventDesc, "", splashAdvId});
                    }

                    @Override
                    public void onAdFailed(int errcode, String errmsg) {
                        ULLog.e(ULTAG,
                                "showSplashAdv----onAdFailed(int,String) code=" + errcode + " errMsg=" + errmsg);
                        // 销毁广告
                        removeSplashView();
                        //增加失败回调
                        ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoAdv", "splash", "failed", "code=" + errcode + ";msg=" + errmsg, advGroupId, advId, advEventDesc, "", splashAdvId});
                        // Falls back only after the removal is scheduled and the failure record is
                        // posted.
                        showNextAdv(advType.typeSplash, splashJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "code=" + errcode + ";msg=" + errmsg);
                    }

                    @Override
                    public void onAdFailed(String errmsg) {
                        // Only logs; removal and fallback happen only in the (int, String)
                        // variant.
                        ULLog.e(ULTAG, "showSplashAdv----onAdFailed(String) errMsg=" + errmsg);
                    }

                    @Override
                    public void onAdClick() {
                        ULLog.i(ULTAG, "showSplashAdv----onAdClick");
                        //增加点击消息
                        ULAccountTask.postData(new String[]{String.valueOf(3), "ULOppoAdv", "splash", "clicked", "", advGroupId, advId, advEventDesc, "", splashAdvId});
                    }

                    @Override
                    public void onAdDismissed() {
                        ULLog.i(ULTAG, "showSplashAdv----onAdDismissed");
                        // Dismissal is one of the two conditions calcCanJump waits for; the other
                        // is the splash activity being resumed.
                        calcCanJump();
                    }
                };
                // The splash activity's orientation picks the landscape or portrait SDK type. No
                // load method is called here; the constructor receives the listener and the
                // params.
                if (ULTool.isLandscape(ULSplashActivity.splashActivity)) {
                    landSplashAd = new LandSplashAd(ULSplashActivity.splashActivity, splashAdvId, listener, splashAdParams);
                } else {
                    splashAd = new SplashAd(ULSplashActivity.splashActivity, splashAdvId, listener, splashAdParams);
                }
            }
        });
    }

    @Override
    public void showEmbeddedAdv(final JsonValue json) {
        //暂无
    }

    @Override
    public void showUrlAdv(final JsonValue json) {
        //暂无
    }

    @Override
    public void showBannerAdv(final JsonValue json) {
        final JsonObject bannerJson = json.asObject();
        // A missing advId becomes the empty string, which is then used as a map key like any
        // other.
        final String advId = ULTool.GetJsonVal(bannerJson, "advId", "");

        // Only the first JSON seen for an advId is kept. closeAdv uses it to report a forced
        // failure for that banner, also before the posted work below has run.
        if (bannerJsonMap.get(advId) == null) {
            bannerJsonMap.put(advId, bannerJson);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 根据广告ID,获取广告比例组ID
                String advGroupId = getBaseAdvInfoGroupIdById(advId);

                // 广告打点信息(前端广告埋点使用)
                String advEventDesc = ULTool.GetJsonVal(bannerJson, "tag", "");

                // 根据渠道获取广告位置ID
                String bannerAdvId = ULTool.getProbabilityParamBySplit(ULTool.getCopOrConfigString("s_sdk_adv_oppo_bannerid", ""),
                        ULTool.getCopOrConfigString("s_sdk_adv_oppo_bannerid_probability", ""), "\\|");

                // 发起分支前端消息!
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "banner", "branchAdvRequest", "", advGroupId, advId, advEventDesc, "", bannerAdvId));

                // A stored container means a banner for this advId is still loading or on screen,
                // so the new request is refused rather than replacing it.
                if (bannerLayoutMap.get(advId) != null) {
                    ULLog.e(ULTAG, "showBannerAdv----run: 客户端未关闭广告又在重复请求");
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "banner", "failed", "banner is currently on display", advGroupId, advId, advEventDesc, "", bannerAdvId));
                    showFailed(advType.typeBanner, bannerJson); // banner重复请求,需关闭上次.
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "当前已有banner展示,请关闭后重新请求");
                } else {
                    JsonObject advBaseObj = getBaseAdvInfoObjById(advId);
                    // Any value other than "top", a missing one included, puts the banner at the
                    // bottom.
                    String gravity = ULTool.GetJsonVal(advBaseObj, "gravity", "bottom"); // 获取展示位置

                    RelativeLayout bannerLayout = new RelativeLayout(NorroViaManager.getGameActivity());

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if ("top".equals(gravity)) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    // Registered before the SDK object exists, so the duplicate check holds from
                    // here on, even if no view is ever added.
                    bannerLayoutMap.put(advId, bannerLayout);

                    final boolean isStopDispatch = ULTool.GetJsonValBoolean(bannerJson, "isStopDispatch", false);
                    // Each request gets its own listener instance, so the failure flag inside
                    // belongs to this banner alone.
                    BannerAd bannerAd = new BannerAd(NorroViaManager.getGameActivity(), bannerAdvId);
                    //设置Banner广告监听器
                    bannerAd.setAdListener(new IBannerAdListener() {
                        private boolean isBannerFailedCallbackFirst = true;     // 标记banner失败首次回调

                        @Override
                        public void onAdReady() {
                            showReady(advType.typeBanner, bannerJson);
                        }

                        @Override
                        public void onAdShow() {
                            showAdv(advType.typeBanner, bannerJson);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "banner", "success", "", advGroupId, advId, advEventDesc, "", bannerAdvId));
                        }

                        @Override
                        public void onAdFailed(int code, String msg) {
                            // Later failure callbacks for the same request are ignored. Without
                            // this guard a banner could fall back more than once. Each request has
                            // its own flag, so another banner's failure does not clear it.
                            if (isBannerFailedCallbackFirst) {
                                isBannerFailedCallbackFirst = false;
                                String errMsg = (msg != null) ? msg : "";
                                ULLog.e(ULTAG, "showBannerAdv----onAdFailed(int,String):code=" + code + ";msg=" + errMsg);
                                // false means this internal removal sends no close result to the
                                // client.
                                removeBannerView(bannerJson, false);
                                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "banner", "failed", "code=" + code + ";msg=" + errMsg, advGroupId, advId, advEventDesc, "", bannerAdvId));
                                showNextAdv(advType.typeBanner, bannerJson, isStopDispatch);
                                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack", "code=" + code + ";msg=" + errMsg);
                            }
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            ULLog.e(ULTAG, "showBannerAdv----onAdFailed(String):" + msg);
                        }

                        @Override
                        public void onAdClose() {
                            removeBannerView(bannerJson, false);
                            showClose(advType.typeBanner, bannerJson);
                        }

                        @Override
                        public void onAdClick() {
                            showClicked(advType.typeBanner, bannerJson);
                            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(3), "ULOppoAdv", "banner", "clicked", "", advGroupId, advId, advEventDesc, "", bannerAdvId));
                        }
                    });

                    // Stored so that removeBannerView can call destroyAd on it later.
                    bannerLoaderMap.put(advId, bannerAd);

                    View bannerView = bannerAd.getAdView();
                    // If the SDK returns no view, the container is never added to the activity but
                    // stays in bannerLayoutMap until a removal.
                    if (bannerView != null) {
                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if ("top".equals(gravity)) {
                            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        } else {
                            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        bannerLayout.addView(bannerView, bannerParams);
                        // params places the container in the activity's content and bannerParams
                        // places the ad view inside it, both from the same gravity.
                        NorroViaManager.getGameActivity().addContentView(bannerLayout, params);
                    }

                    // Called last, once the listener is set and the loader and container are
                    // stored, so every callback can find its map entries.
                    bannerAd.loadAd();
                }
            }
        });
    }

    @Override
    public void closeAdv(JsonValue json) {
        JsonObject ob = json.asObject();

        String advId = ULTool.GetJsonVal(ob, "advId", "");
        // This local variable shadows the enum advType, which is why the enum is written out as
        // ULModuleBaseAdv.advType below.
        String advType = getBaseAdvInfoTypeById(advId);

        // Only banners are handled; a close request for any other kind is ignored here.
        if ("banner".equals(advType)) {
            // If the open request for this advId is still pending, a failure is sent first with
            // the JSON saved by showBannerAdv, and the removal below still runs.
            if (ULRequestManager.getRequestTaskState("/c/openAdv", ob)) {
                ULLog.e(ULTAG, "banner请求中被强制中断,直接返回失败");
                showFailed(ULModuleBaseAdv.advType.typeBanner, bannerJsonMap.get(advId));
            }
            // true makes removeBannerView report success if a container existed and failure if it
            // did not.
            removeBannerView(ob, true);
        }
    }

    @Override
    public void onShowSuccess(advType adv) {

    }

    @Override
    public void onShowFailed(advType adv) {

    }

    @Override
    public void onShowCancel(advType adv) {

    }

    @Override
    public void onSplashCreate() {
        ULLog.e(ULTAG, "onSplashCreate");
    }

    @Override
    public void onSplashStart() {
        ULLog.e(ULTAG, "onSplashStart");
    }

    @Override
    public void onSplashResume() {
        ULLog.e(ULTAG, "onSplashResume");

        // If the ad was already dismissed while the activity was paused, this call removes the
        // splash. Otherwise the flag is only armed for onAdDismissed.
        if(mSplashCanJump){
            calcCanJump();
        }

        mSplashCanJump = true;

    }

    @Override
    public void onSplashPause() {
        ULLog.e(ULTAG, "onSplashPause");

        // Clearing the flag here means a dismissal during the pause only arms it, and the removal
        // waits for the next resume.
        mSplashCanJump = false;
    }

    @Override
    public void onSplashStop() {
        ULLog.e(ULTAG, "onSplashStop");
    }

    @Override
    public void onSplashDestroy() {
        ULLog.e(ULTAG, "onSplashDestroy");
        // Both objects are destroyed with the splash activity, whether or not removeSplashView was
        // already posted.
        if (splashAd != null) {
            splashAd.destroyAd();
        }
        if (landSplashAd != null) {
            landSplashAd.destroyAd();
        }
    }

    @Override
    public void onSplashRestart() {
        ULLog.e(ULTAG, "onSplashRestart");
    }

    @Override
    public void onSplashActivityResult(int requestCode, int resultCode, Intent data) {
        ULLog.i(ULTAG, "onSplashActivityResult");
    }

    @Override
    public void onSplashDispatchTouchEvent(MotionEvent motionEvent) {

    }
}
