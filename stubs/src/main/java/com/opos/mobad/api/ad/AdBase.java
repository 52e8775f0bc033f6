// Stands in for the OPPO ad SDK.
package com.opos.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared part of the ads: a load answers on the main looper (an empty position id fails, any other
 * loads); a shown ad is a TextView "<class> <posId>" whose click reports the click; a full-screen ad
 * also has a "close" TextView that removes the ad and reports the close.
 */
abstract class AdBase {
    final Activity activity;
    final String posId;
    View shown;

    AdBase(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    void load() {
        post(() -> {
            if (posId == null || posId.isEmpty()) {
                failed(-1, "empty position id");
            } else {
                loaded();
            }
        }, 0);
    }

    TextView text(String text, View.OnClickListener l) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setOnClickListener(l);
        return view;
    }

    TextView adView() {
        return text(getClass().getSimpleName() + " " + posId, v -> clicked());
    }

    void showFullScreen() {
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(adView());
        layout.addView(text("close", v -> {
            destroyAd();
            closed();
        }), new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        activity.addContentView(layout, new ViewGroup.LayoutParams(-1, -1));
        shown = layout;
    }

    public void destroyAd() {
        if (shown != null && shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }

    abstract void loaded();

    abstract void failed(int code, String msg);

    abstract void clicked();

    abstract void closed();
}
