/*
 * Reads and changes an Activity's action bar visibility and fullscreen window flag, starting from
 * any Context. It handles the support-library action bar when AppCompatActivity can be loaded and
 * also the platform action bar, finding each by unwrapping the Context down to the Activity.
 * getActionBarFlags returns the current state using the same bits that applyActionBarFlags reads,
 * so a saved value can be replayed later.
 */
package com.qq.e.comm.plugin.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

public class ActionBarUtil {
  /**
   * Follows getBaseContext through ContextWrapper layers until an Activity turns up; returns null
   * for null input or when the chain ends at a Context that is not a wrapper.
   */
  public static Activity getActivity(Context context) {
    Activity result = null;
    if (context == null) {
    } else if (context instanceof Activity) {
      result = (Activity) context;
    } else if (context instanceof ContextWrapper) {
      result = getActivity(((ContextWrapper) context).getBaseContext());
    }
    return result;
  }

  // Flag bits: 0x1/0x2 show/hide the platform action bar, 0x4/0x8 show/hide
  // the support action bar, 0x10/0x20 leave/enter fullscreen.
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void applyActionBarFlags(Context context, int actionBarFlags) {
    if (isAppCompatAvailable()) {
      AppCompatActivity appCompatActivity =
          getAppCompatActivity(context);
      if (appCompatActivity != null) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
          // Show is tested before hide, so with both 0x4 and 0x8 set the support bar is shown;
          // animation is turned off so the change happens at once.
          if ((actionBarFlags & 0x4) > 0) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.show();
          } else if ((actionBarFlags & 0x8) > 0) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.hide();
          }
        }
      }
    }

    Activity activity = getActivity(context);
    if (activity != null) {
      android.app.ActionBar actionBar = activity.getActionBar();
      if (actionBar != null) {
        // Here hide wins: with both 0x1 and 0x2 set the platform bar is hidden, the opposite
        // precedence from the support bar above.
        if ((actionBarFlags & 0x2) > 0) {
          actionBar.hide();
        } else if ((actionBarFlags & 0x1) > 0) {
          actionBar.show();
        }
      }

      // Clearing fullscreen (0x10) takes precedence over setting it (0x20); with neither bit set
      // the window flags are left untouched.
      if ((actionBarFlags & 0x10) > 0) {
        activity.getWindow().clearFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else if ((actionBarFlags & 0x20) > 0) {
        activity.getWindow()
            .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  /**
   * True only if the class lookup succeeds and the device runs API 14 or higher.
   */
  public static boolean isVideoOptionSupported() {
    try {
      Class.forName("com.qq.e#.cfg.VideoOption");
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    } catch (ClassNotFoundException e) {
    }
    return false;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void hideActionBar(Context context) {
    if (isAppCompatAvailable()) {
      AppCompatActivity appCompatActivity =
          getAppCompatActivity(context);
      if (appCompatActivity != null) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
          actionBar.setShowHideAnimationEnabled(false);
          actionBar.hide();
        }
      }
    }

    Activity activity = getActivity(context);
    if (activity != null) {
      android.app.ActionBar actionBar = activity.getActionBar();
      if (actionBar != null) {
        actionBar.hide();
      }

      // Passing the same value and mask sets FLAG_FULLSCREEN without altering other window flags.
      activity.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  private static boolean isAppCompatAvailable() {
    try {
      Class.forName("android.support.v7.app.AppCompatActivity");
      return true;
    } catch (ClassNotFoundException e) {
    }
    return false;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static int getActionBarFlags(Context context) {
    int flags = 0;
    if (isAppCompatAvailable()) {
      AppCompatActivity appCompatActivity =
          getAppCompatActivity(context);
      if (appCompatActivity != null) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
          if (actionBar.isShowing()) {
            flags |= 0x4;
          } else {
            flags |= 0x8;
          }
        }
      }
    }

    Activity activity = getActivity(context);
    if (activity != null) {
      android.app.ActionBar actionBar = activity.getActionBar();
      if (actionBar != null) {
        if (actionBar.isShowing()) {
          flags |= 0x1;
        } else {
          flags |= 0x2;
        }
      }
      WindowManager.LayoutParams params = activity.getWindow().getAttributes();
      if (params != null) {
        if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) {
          flags |= 0x20;
        } else {
          flags |= 0x10;
        }
      }
    }

    return flags;
  }

  /**
   * Unlike getActivity, this unwraps only ContextThemeWrapper layers, so an AppCompatActivity
   * reachable only through other wrapper types is not found and the support-bar steps are skipped.
   */
  private static AppCompatActivity getAppCompatActivity(
      Context context) {
    AppCompatActivity result = null;
    if (context == null) {
    } else if (context instanceof AppCompatActivity) {
      result = (AppCompatActivity) context;
    } else if (context instanceof ContextThemeWrapper) {
      result =
          getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
    }
    return result;
  }
}
