// Stand-in for the host ad SDK's com.qq.e.comm.managers.GDTADManager: the one instance that gives
// the plug-in the app context and the activity / download-service class names the host set.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
  private static final GDTADManager INSTANCE = new GDTADManager();

  private Context appContext;
  private String adActivityClazz;
  private String portraitADActivityClazz;
  private String landscapeADActivityClazz;
  private String downLoadClazz;

  public static GDTADManager getInstance() {
    return INSTANCE;
  }

  /** The host calls this first; the plug-in's preferences live in this application context. */
  public void initWith(Context context) {
    appContext = context.getApplicationContext();
  }

  public Context getAppContext() {
    return appContext;
  }

  public String getADActivityClazz() {
    return adActivityClazz;
  }

  public void setADActivityClazz(String clazz) {
    adActivityClazz = clazz;
  }

  public String getPortraitADActivityClazz() {
    return portraitADActivityClazz;
  }

  public void setPortraitADActivityClazz(String clazz) {
    portraitADActivityClazz = clazz;
  }

  public String getLandscapeADActivityClazz() {
    return landscapeADActivityClazz;
  }

  public void setLandscapeADActivityClazz(String clazz) {
    landscapeADActivityClazz = clazz;
  }

  public String getDownLoadClazz() {
    return downLoadClazz;
  }

  public void setDownLoadClazz(String clazz) {
    downLoadClazz = clazz;
  }
}
