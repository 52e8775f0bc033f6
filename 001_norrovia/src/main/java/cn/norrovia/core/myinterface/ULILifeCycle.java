/*
 * Callbacks a module implements to follow the game activity: creation through destruction, back
 * press, activity results, new intents, window attachment and configuration changes.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle, as a module sees it.
 */
public interface ULILifeCycle {
    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    void onConfigurationChanged(Configuration newConfig);
}
