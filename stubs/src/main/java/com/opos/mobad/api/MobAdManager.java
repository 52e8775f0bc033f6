// Stands in for the OPPO ad SDK.
package com.opos.mobad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.opos.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /** Answers on the main looper: an empty appId fails, any other succeeds. */
    public void init(Context context, final String appId, InitParams params, final IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onFailed("empty appId");
            } else {
                listener.onSuccess();
            }
        });
    }

    /** Only logs "exit" under the tag MobAdManager. */
    public void exit(Activity activity) {
        Log.i("MobAdManager", "exit");
    }
}
