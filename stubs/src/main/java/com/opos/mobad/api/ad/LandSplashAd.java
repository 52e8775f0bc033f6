// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.app.Activity;

import com.opos.mobad.api.listener.ISplashAdListener;
import com.opos.mobad.api.params.SplashAdParams;

/** The landscape splash: behaves as SplashAd. */
public class LandSplashAd extends SplashAd {
    public LandSplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId, listener, params);
    }
}
