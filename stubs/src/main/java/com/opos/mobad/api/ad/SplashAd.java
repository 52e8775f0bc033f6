// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.app.Activity;

import com.opos.mobad.api.listener.ISplashAdListener;
import com.opos.mobad.api.params.SplashAdParams;

/** Loads and shows itself full-screen in the activity on construction. */
public class SplashAd extends AdBase {
    private final ISplashAdListener listener;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId);
        this.listener = listener;
        load();
    }

    void loaded() {
        showFullScreen();
        listener.onAdShow();
    }

    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    void clicked() {
        listener.onAdClick();
    }

    void closed() {
        listener.onAdDismissed();
    }
}
