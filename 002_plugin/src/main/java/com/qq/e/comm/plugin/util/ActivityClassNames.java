/*
 * Resolves the class names used to launch the ad activities and the download service. Each method
 * returns the name configured in GDTADManager, or a fixed fallback name when that is null.
 */
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.managers.GDTADManager;

public class ActivityClassNames {
  public static String getAdActivityClass() {
    String adActivityClass =
        GDTADManager.getInstance().getADActivityClazz();
    // Only null triggers the fallback; an empty configured name is returned as is.
    return adActivityClass == null ? "com.qq.e#.AdActivity" : adActivityClass;
  }

  public static String getPortraitAdActivityClass() {
    String adActivityClass =
        GDTADManager.getInstance().getPortraitADActivityClazz();
    return adActivityClass == null ? "com.qq.e#.PortraitADActivity" : adActivityClass;
  }

  public static String getLandscapeAdActivityClass() {
    String adActivityClass =
        GDTADManager.getInstance().getLandscapeADActivityClazz();
    return adActivityClass == null ? "com.qq.e#.LandscapeADActivity" : adActivityClass;
  }
  
  public static String getDownloadServiceClass() {
    String downloadServiceClazz =
        GDTADManager.getInstance().getDownLoadClazz();
    return downloadServiceClazz == null ? "#com.qq.e.comm.DownloadService" : downloadServiceClazz;
  }  
}
