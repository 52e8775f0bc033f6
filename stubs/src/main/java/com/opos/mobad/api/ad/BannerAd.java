// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.opos.mobad.api.listener.IBannerAdListener;

/**
 * The caller adds getAdView() to its layout; a load reports ready, then show. No close view. An
 * empty position id gives no view.
 */
public class BannerAd extends AdBase {
    private IBannerAdListener listener;

    public BannerAd(Activity activity, String posId) {
        super(activity, posId);
        shown = posId == null || posId.isEmpty() ? null : adView();
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return shown;
    }

    public void loadAd() {
        load();
    }

    void loaded() {
        listener.onAdReady();
        listener.onAdShow();
    }

    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    void clicked() {
        listener.onAdClick();
    }

    void closed() {
    }
}
