package com.qq.e.comm.plugin.identifier;

import android.content.Context;

/** A provider keeps the advertising id once known; until then resolveId asks for it. */
public abstract class BaseDeviceIdProvider {
  protected String advertisingId;

  public abstract String getAdvertisingId(Context context);

  protected abstract String requestAdvertisingId(Context context);

  protected String resolveId(Context context) {
    return advertisingId != null ? advertisingId : requestAdvertisingId(context);
  }
}
