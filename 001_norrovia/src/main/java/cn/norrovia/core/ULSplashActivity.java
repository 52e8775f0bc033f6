/*
 * Full-screen host for the splash ad. onCreate records itself in splashActivity, sets an empty
 * FrameLayout and notifies the ULISplashLifeCycle modules. It then requests the config's splash
 * advId through the same openAdv path the game uses. Every lifecycle callback is forwarded after
 * the superclass call, and every touch before dispatch, to those modules in NorroViaManager's list
 * order.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.norrovia.core.myinterface.ULISplashLifeCycle;

import com.eclipsesource.json.JsonObject;

/**
 * Shows the splash ad of the config's splash advId; the modules remove it when the ad ends.
 */
public class ULSplashActivity extends Activity {
    /**
     * Set in onCreate and cleared only by removeULSplash, on the main thread.
     */
    public static Activity splashActivity;

    /**
     * Finishes the splash; safe from any thread and when none shows.
     */
    public static void removeULSplash() {
        // Posted so finish always runs on the main thread; the null check and reset make a second
        // call do nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (splashActivity != null) {
                    splashActivity.finish();
                    splashActivity = null;
                }
            }
        });
    }

    private interface LifeCycleCall {
        void call(ULISplashLifeCycle module);
    }

    private static void forEachModule(LifeCycleCall lifeCycleCall) {
        // NorroViaManager fills the list before starting this activity, so every created module is
        // visited.
        for (ULModuleBase module : NorroViaManager.getModuleList()) {
            if (module instanceof ULISplashLifeCycle) {
                lifeCycleCall.call((ULISplashLifeCycle) module);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        setContentView(new FrameLayout(this));
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                // Modules get onSplashCreate before openAdv dispatches the show event, so they are
                // prepared when the request reaches them.
                module.onSplashCreate();
            }
        });
        JsonObject request = new JsonObject();
        request.add("advId", NorroViaManager.getSplashAdvId());
        // If no module takes the request, the failed result with the splash key calls
        // removeULSplash and this activity finishes.
        ULModuleBaseAdv.openAdv(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashStart();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashRestart();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashResume();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashPause();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashStop();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashDestroy();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        forEachModule(new LifeCycleCall() {
            public void call(ULISplashLifeCycle module) {
                module.onSplashDispatchTouchEvent(ev);
            }
        });
        // Modules see each touch first, but the return value is the superclass's, so they cannot
        // consume it.
        return super.dispatchTouchEvent(ev);
    }
}
