// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.app.Activity;
import android.os.SystemClock;

import com.opos.mobad.api.listener.IRewardVideoAdListener;
import com.opos.mobad.api.params.RewardVideoAdParams;

/**
 * Loads (onAdSuccess, then isReady), shows full-screen (onVideoPlayStart) and, unless closed
 * first, completes 3 s later (onVideoPlayComplete, then onReward). Close: onVideoPlayClose.
 */
public class RewardVideoAd extends AdBase {
    /**
     * Completion and onReward fire after a fixed 3 s here, whatever the ad, and only if the same
     * showing is still open, where the SDK plays a real video.
     */
    static final long PLAY_MS = 3000;
    private final IRewardVideoAdListener listener;
    private boolean ready;
    private long startMs;

    public RewardVideoAd(Activity activity, String posId, IRewardVideoAdListener listener) {
        super(activity, posId);
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        load();
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        showFullScreen();
        startMs = SystemClock.uptimeMillis();
        final Object playing = shown;
        post(() -> listener.onVideoPlayStart(), 0);
        post(() -> {
            if (shown == playing) {
                listener.onVideoPlayComplete();
                listener.onReward();
            }
        }, PLAY_MS);
    }

    private long played() {
        return SystemClock.uptimeMillis() - startMs;
    }

    void loaded() {
        ready = true;
        listener.onAdSuccess();
    }

    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    void clicked() {
        listener.onAdClick(played());
    }

    void closed() {
        listener.onVideoPlayClose(played());
    }
}
