// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.listener;

public interface IBannerAdListener {
    void onAdReady();
    void onAdShow();
    void onAdFailed(int code, String msg);
    void onAdFailed(String msg);
    void onAdClick();
    void onAdClose();
}
