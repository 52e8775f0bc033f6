// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
    void onReward(Object... args);
    void onAdClick(long playedMs);
    void onVideoPlayStart();
    void onVideoPlayComplete();
    void onVideoPlayError(String msg);
    void onVideoPlayClose(long playedMs);
    void onLandingPageOpen();
    void onLandingPageClose();
}
