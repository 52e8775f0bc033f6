/*
 * Stores and reads simple int, long and String settings in one private SharedPreferences file of
 * the application context held by GDTADManager. Every method looks the file up again on each call
 * and uses the context without a null check. The singleton must therefore already hold an app
 * context before any method here runs.
 */
package com.qq.e.comm.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.e.comm.managers.GDTADManager;

public class SdkConfigPrefs {


  public static void putInt(String key, int value) {
    Context context = GDTADManager.getInstance().getAppContext();
    SharedPreferences preferences =
        context.getSharedPreferences("#com.qq.e.sdkconfig", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = preferences.edit();
    edit.putInt(key, value);
    // apply writes to disk asynchronously and reports no failure; the new value is visible to the
    // getters immediately.
    edit.apply();
  }

  public static void putLong(String key, long value) {
    Context context = GDTADManager.getInstance().getAppContext();
    SharedPreferences preferences =
        context.getSharedPreferences("#com.qq.e.sdkconfig", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = preferences.edit();
    edit.putLong(key, value);
    edit.apply();
  }

  public static void putString(String key, String value) {
    Context context = GDTADManager.getInstance().getAppContext();
    SharedPreferences preferences =
        context.getSharedPreferences("#com.qq.e.sdkconfig", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = preferences.edit();
    edit.putString(key, value);
    edit.apply();
  }

  public static int getInt(String key, int defaultValue) {
    Context context = GDTADManager.getInstance().getAppContext();
    SharedPreferences preferences =
        context.getSharedPreferences("#com.qq.e.sdkconfig", Context.MODE_PRIVATE);
    // The default comes back when the key is absent. A key stored with a different type makes
    // getInt throw ClassCastException, so each key must be written with the putter of matching
    // type.
    return preferences.getInt(key, defaultValue);
  }

  public static long getLong(String key, long defaultValue) {
    Context context = GDTADManager.getInstance().getAppContext();
    SharedPreferences preferences =
        context.getSharedPreferences("#com.qq.e.sdkconfig", Context.MODE_PRIVATE);
    return preferences.getLong(key, defaultValue);
  }

  public static String getString(String key, String defaultValue) {
    Context context = GDTADManager.getInstance().getAppContext();
    SharedPreferences preferences =
        context.getSharedPreferences("#com.qq.e.sdkconfig", Context.MODE_PRIVATE);
    return preferences.getString(key, defaultValue);
  }
}
