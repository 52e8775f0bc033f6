// Stand-in for the host ad SDK's logger com.qq.e.comm.util.GDTLogger: debug lines onto android.util.Log.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
  public static final String TAG = "GDTLogger";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }
}
