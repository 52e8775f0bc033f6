// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.app.Activity;

import com.opos.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends AdBase {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) {
        super(activity, posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load();
    }

    /** Shows it full-screen; onAdShow follows on the main looper. */
    public void showAd() {
        showFullScreen();
        post(() -> listener.onAdShow(), 0);
    }

    void loaded() {
        listener.onAdReady();
    }

    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    void clicked() {
        listener.onAdClick();
    }

    void closed() {
        listener.onAdClose();
    }
}
