/*
 * Supplies the advertising ID by deferring to the base class's resolveId, with the lookup itself
 * done on a background AsyncTask. requestAdvertisingId starts the task and returns null at once.
 * The result reaches the inherited advertisingId field only when the task completes on the main
 * thread.
 */
package com.qq.e.comm.plugin.identifier;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qq.e.comm.util.GDTLogger;

public class AdvertisingIdProvider extends BaseDeviceIdProvider {
  @Override
  public String getAdvertisingId(Context context) {
    return this.resolveId(context);
  }

  @Override
  protected String requestAdvertisingId(Context context) {
    new AdvertisingIdTask(context).execute();
    return null;
  }

  private class AdvertisingIdTask extends
      AsyncTask<Void, String, String> {
    private Context context;

    public AdvertisingIdTask(Context context) {
      this.context = context;
    }

    /**
     * Returns null when the user has limited ad tracking or when any lookup step throws; the error
     * is only logged.
     */
    protected String fetchId(Void... unused) {
      String id = null;
      try {
        Class
            .forName("com.google.android.gms#.identifier.AdvertisingIdClient");
        AdvertisingIdClient.Info adInfo =
            AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        if (!adInfo.isLimitAdTrackingEnabled()) {
          id = adInfo.getId();
        }
      } catch (Throwable e) {
        GDTLogger.d("ExceptionAAID Exception:" + e.getMessage());
      }

      return id;
    }

    protected void onIdLoaded(String id) {
      super.onPostExecute(id);
      AdvertisingIdProvider.this.advertisingId = id;
    }

    @Override
    protected String doInBackground(Void[] params) {
      return this.fetchId(params);
    }

    @Override
    protected void onPostExecute(String result) {
      this.onIdLoaded(result);
    }
  }
}
