/*
 * Each hook matches the Activity callback of the same suffix and runs after that callback's
 * superclass call. Touch events are the exception and arrive before dispatch.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;
import android.view.MotionEvent;

/**
 * ULSplashActivity forwards its lifecycle to every module that implements this.
 */
public interface ULISplashLifeCycle {
    void onSplashCreate();

    void onSplashStart();

    void onSplashRestart();

    void onSplashResume();

    void onSplashPause();

    void onSplashStop();

    void onSplashDestroy();

    void onSplashActivityResult(int requestCode, int resultCode, Intent data);

    void onSplashDispatchTouchEvent(MotionEvent ev);
}
