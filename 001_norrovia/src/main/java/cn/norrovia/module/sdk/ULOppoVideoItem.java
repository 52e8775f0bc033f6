/*
 * Runs one rewarded-video load-and-show cycle for one request. The constructor reads type, group,
 * tag and isStopDispatch from the request JSON and registers a listener. loadAd must then be
 * called to start the fetch. When the fetch succeeds the ad is shown if ready; otherwise, on a
 * fetch failure, or on a play error, the request is passed on through showNextAdv. Listener
 * callbacks fan out to ULCallBackManager callbacks, "eventULAccountTask" tracking events and sound
 * pause/resume RPCs. isOppoVideoPlayComplete carries state from the completion callback to the
 * close callback, and close destroys the ad.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.core.ULCallBackManager;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.opos.mobad.api.ad.RewardVideoAd;
import com.opos.mobad.api.listener.IRewardVideoAdListener;
import com.opos.mobad.api.params.RewardVideoAdParams;

public class ULOppoVideoItem {

    private final static String ULTAG = "ULOppoAdv";

    /**
     * Starts false for each item and becomes true only in onVideoPlayComplete. onVideoPlayClose
     * reads it to tell a full play from an early close.
     */
    private boolean isOppoVideoPlayComplete = false;
    /**
     * Set to null by destroyAd after the video closes.
     */
    private RewardVideoAd mRewardVideoAd;


    public ULOppoVideoItem(final Activity activity,final String videoPlayPosId,final JsonObject json) {
        String advid = json.get("advId").asString();
        // The type string decides which event showNextAdv re-dispatches: "video" or
        // "interstitial".
        final String advType = ULModuleBaseAdv.getBaseAdvInfoTypeById(advid);
        final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advid);
        final String advEventDesc = ULTool.GetJsonVal(json, "tag", "");
        // Defaults to false, so failures are passed on to other modules unless the request says
        // otherwise.
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(json,"isStopDispatch",false);

        // The callbacks read the field mRewardVideoAd, which is assigned once this constructor
        // call returns. They fire only after loadAd.
        mRewardVideoAd = new RewardVideoAd(activity, videoPlayPosId, new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                ULLog.i(ULTAG,"showVideoAdv----onAdSuccess: ");
                // A successful fetch can still be unplayable; in that case the request takes the
                // same fallback as a fetch failure.
                if(mRewardVideoAd.isReady()){
                    showReady(advType,json);
                    mRewardVideoAd.showAd();
                }else{
                    // The fallback runs before the failure notices, so another module can start
                    // while this one reports.
                    showNextAdv(advType,json,isStopDispatch);
                    String desc = "adv not ready";
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack",desc);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","failed",desc,advGroupId,advid,advEventDesc,"",videoPlayPosId));
                }
            }

            @Override
            public void onAdFailed(String msg) {
                // This overload only logs; fallback and reporting happen in the (int, String)
                // overload.
                ULLog.e(ULTAG,"showVideoAdv----onAdFailed(String): " + msg);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                ULLog.e(ULTAG,"showVideoAdv----onAdFailed(int,String):code=" + code +";msg=" + msg);
                showNextAdv(advType,json,isStopDispatch);
                // For example, code 5 with msg "no fill" gives "code=5;msg=no fill" as the failure
                // description.
                String desc = "code="+code+";msg="+msg;
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack",desc);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","failed",desc,advGroupId,advid,advEventDesc,"",videoPlayPosId));
            }

            @Override
            public void onReward(Object... args) {
                ULLog.i(ULTAG,"showVideoAdv----onReward: ");
                // A granted reward is reported to the callback manager as close, and to tracking
                // as success.
                showClose(advType,json);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","success","",advGroupId,advid,advEventDesc,"",videoPlayPosId));
            }

            @Override
            public void onAdClick(long playedMs) {
                ULLog.i(ULTAG,"showVideoAdv----onAdClick: " + playedMs);
                showClicked(advType,json);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","clicked","",advGroupId,advid,advEventDesc,"",videoPlayPosId));
            }

            @Override
            public void onVideoPlayStart() {
                ULLog.i(ULTAG,"showVideoAdv----onVideoPlayStart: ");
                showAdv(advType,json);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","playStart","",advGroupId,advid,advEventDesc,"",videoPlayPosId));
                // Game sound stays paused while the video plays. Completion, play error and close
                // each resume it, so after a full play resumeSound runs twice.
                pauseSound();
            }

            @Override
            public void onVideoPlayComplete() {
                ULLog.i(ULTAG,"showVideoAdv----onVideoPlayComplete: ");
                // Recording completion here makes the later close count as a normal finish instead
                // of a failure.
                isOppoVideoPlayComplete = true;
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","playCompletion","",advGroupId,advid,advEventDesc,"",videoPlayPosId));
                resumeSound();
            }

            @Override
            public void onVideoPlayError(String msg) {
                ULLog.e(ULTAG,"showVideoAdv----onVideoPlayError: " + msg);
                // A mid-play error reuses the fallback path and adds "errorMsg:" before the SDK
                // message.
                showNextAdv(advType,json,isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack","errorMsg:" + msg);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","failed",msg,advGroupId,advid,advEventDesc,"",videoPlayPosId));
                resumeSound();
            }

            @Override
            public void onVideoPlayClose(long playedMs) {
                ULLog.i(ULTAG,"showVideoAdv----onVideoPlayClose: " + playedMs);
                // Closing before completion reports failed to tracking, the callback manager and
                // "eventShowOppoAdvCallBack", even when a reward was already sent.
                if(!isOppoVideoPlayComplete) {
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",ULTool.getStrArray(String.valueOf(3),"ULOppoAdv","video","failed","adv not play completed",advGroupId,advid,advEventDesc,"",videoPlayPosId));
                    showFailed(advType,json);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventShowOppoAdvCallBack","adv not play completed");
                }
                // Releases the ad on every close, so an item serves one load-show cycle.
                destroyAd();
                resumeSound();
            }

            @Override
            public void onLandingPageOpen() {
                ULLog.i(ULTAG,"showVideoAdv----onLandingPageOpen: ");
            }

            @Override
            public void onLandingPageClose() {
                ULLog.i(ULTAG,"showVideoAdv----onLandingPageClose: ");
            }
        });
    }

    private void destroyAd() {
        // The null check keeps a repeated destroy from reaching the SDK twice.
        if(mRewardVideoAd!=null) {
            mRewardVideoAd.destroyAd();
            mRewardVideoAd=null;
        }
    }

    private void pauseSound() {
        // Both sound helpers go through JsonRpcCall with an empty JSON body; only the command path
        // differs.
        NorroViaManager.JsonRpcCall("/c/pauseSound",new JsonObject());
    }

    private void resumeSound() {
        NorroViaManager.JsonRpcCall("/c/resumeSound",new JsonObject());
    }

    public void loadAd() {
        // The fetch gives up after 3000 ms, and a timeout then reaches the listener's failure
        // path.
        RewardVideoAdParams params = new RewardVideoAdParams.Builder().setFetchTimeout(3000L).build();
        mRewardVideoAd.loadAd(params);
    }

    /**
     * Each show helper forwards one outcome to ULCallBackManager under the "ULOppoAdv" channel
     * with the original request JSON.
     */
    private void showClicked(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry("ULOppoAdv", advType, ULCallBackManager.CallBackType.clicked, json);
    }

    private void showClose(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry("ULOppoAdv", advType, ULCallBackManager.CallBackType.close, json);
    }

    private void showReady(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry("ULOppoAdv", advType, ULCallBackManager.CallBackType.ready, json);
    }

    private void showFailed(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry("ULOppoAdv", advType, ULCallBackManager.CallBackType.failed, json);
    }

    private void showAdv(String advType, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry("ULOppoAdv", advType, ULCallBackManager.CallBackType.show, json);
    }

    /**
     * Re-dispatches the same request JSON so another module can serve it. dispatchEventWith
     * returning false (no taker) turns into a failed callback. For example, type "interstitial"
     * with no taker for "eventShowIntersititialAdv" yields showFailed. Other types do nothing, and
     * a null type would throw in the string switch.
     */
    private void showNextAdv(String advType,JsonObject json,boolean isStopDispatch){
        if(!isStopDispatch){
            switch (advType) {
                case "video":
                    if(!ULEventDispatcher.getInstance().dispatchEventWith("eventShowVideoAdv",json)){
                        showFailed(advType,json);
                    }
                    break;
                case "interstitial":
                    if(!ULEventDispatcher.getInstance().dispatchEventWith("eventShowIntersititialAdv",json)){
                        showFailed(advType,json);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
