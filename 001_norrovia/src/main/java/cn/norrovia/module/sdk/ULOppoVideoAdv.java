/*
 * Turns interstitial requests into rewarded-video plays; every other show, close, callback and
 * lifecycle hook here has an empty body. showInterstitialAdv switches to the main thread and
 * resolves the ad group from the advId. It then picks a placement id from config and dispatches a
 * "branchAdvRequest" tracking event. Finally it hands the request JSON to a new ULOppoVideoItem,
 * which loads the ad and reports every later outcome itself.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULOppoVideoAdv extends ULModuleBaseAdv implements ULILifeCycle {
    final static private String TAG = "ULOppoAdv";

    @Override
    public void onConstructorAdv() {
        // 配置优先级数组
        setDisableAdvPriority(advType.typeSplash, advType.typeVideo, advType.typeBanner,advType.typeEmbedded,advType.typeGift, advType.typeIcon, advType.typeUrl);
    }

    @Override
    public void initModuleAdv(){
    }

    @Override
    public void showVideoAdv(final JsonValue json) {
    }

    @Override
    public void showSplashAdv(final JsonValue json) {
    }

    @Override
    public void showBannerAdv(final JsonValue json) {
    }

    @Override
    public void showInterstitialAdv(final JsonValue json) {
        // Posting to the main looper runs the request on the UI thread whichever thread called in,
        // so the ad object is built and loaded there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonObject jo       = json.asObject();
                // advId is required: if it is absent, get returns null and asString throws inside
                // the posted Runnable.
                String advid = jo.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advid);
                // A missing "tag" falls back to an empty description.
                String advEventDesc = ULTool.GetJsonVal(jo, "tag", "");

                // 自定义事件
                String videoId = ULTool.getProbabilityParamBySplit(ULTool.getCopOrConfigString("s_sdk_adv_oppo_videoid",""),ULTool.getCopOrConfigString("s_sdk_adv_oppo_videoid_probability",""),"\\|");
                // The line above picks videoId with getProbabilityParamBySplit from two config
                // strings, the id list and its probabilities, split on "|" (escaped because split
                // takes a regex). The event array keeps the layout the item also uses: "3", module
                // tag, "video", stage, description, group id, advId, tag, an empty slot, placement
                // id.
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","branchAdvRequest","",advGroupId,advid,advEventDesc,"",videoId));

                // Each request builds a fresh item and keeps no reference to it, so results arrive
                // only through that item's listener.
                new ULOppoVideoItem(NorroViaManager.getGameActivity(),videoId,jo).loadAd();
            }
        });
    }

    @Override
    public void showEmbeddedAdv(final JsonValue json) {
    }

    @Override
    public void showGiftAdv(final JsonValue json) {
    }

    @Override
    public void showIconAdv(final JsonValue json) {
    }

    @Override
    public void showUrlAdv(final JsonValue json) {
    }
    @Override
    public void closeAdv(JsonValue json) {
    }

    @Override
    public void onShowSuccess(advType advType) {
    }

    @Override
    public void onShowCancel(advType advType) {
    }

    @Override
    public void onShowFailed(advType advType) {
    }

    @Override
    public String onJsonAPI(String cmd) {
        return  null;
    }

    @Override
    public String onJsonRpcCall(String cmd) {
        return  null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jo) {
        return null;
    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public void onCreate() {
    }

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
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
