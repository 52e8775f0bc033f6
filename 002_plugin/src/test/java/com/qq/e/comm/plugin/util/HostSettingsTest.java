/*
 * Drives SdkConfigPrefs and ActivityClassNames through the GDTADManager singleton. After initWith
 * with the application, int, long and string prefs read back, land in the app's named
 * shared-preferences file, and give the caller's default when absent. The four class names come
 * back as set, and null falls back to fixed defaults.
 */
package com.qq.e.comm.plugin.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SdkConfigPrefs and ActivityClassNames read what the host gave GDTADManager. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {
  private final GDTADManager manager = GDTADManager.getInstance();

  /**
   * Sets all four names each time, so no name keeps a value an earlier test gave the shared
   * singleton.
   */
  private void setClassNames(String ad, String portrait, String landscape, String download) {
    manager.setADActivityClazz(ad);
    manager.setPortraitADActivityClazz(portrait);
    manager.setLandscapeADActivityClazz(landscape);
    manager.setDownLoadClazz(download);
  }

  @Test
  public void prefsPutOnceAreReadBackFromTheHostContext() {
    Context app = RuntimeEnvironment.getApplication();
    manager.initWith(app);
    SdkConfigPrefs.putInt("i", 3);
    // 1L << 40 is 1099511627776, past the int range, so the long must be stored whole to read back
    // equal.
    SdkConfigPrefs.putLong("l", 1L << 40);
    SdkConfigPrefs.putString("s", "v");
    assertEquals(3, SdkConfigPrefs.getInt("i", 0));
    assertEquals(1L << 40, SdkConfigPrefs.getLong("l", 0));
    assertEquals("v", SdkConfigPrefs.getString("s", null));
    // Reading the named file straight from the app context shows the put went into that file's
    // shared preferences.
    assertEquals(3, app.getSharedPreferences("#com.qq.e.sdkconfig", 0).getInt("i", 0));
  }

  @Test
  public void missingPrefsGiveTheDefault() {
    manager.initWith(RuntimeEnvironment.getApplication());
    assertEquals(7, SdkConfigPrefs.getInt("none", 7));
    assertEquals(8L, SdkConfigPrefs.getLong("none", 8L));
    assertEquals("d", SdkConfigPrefs.getString("none", "d"));
  }

  @Test
  public void classNamesTheHostSetComeBack() {
    setClassNames("a.Ad", "a.Portrait", "a.Landscape", "a.Download");
    assertEquals("a.Ad", ActivityClassNames.getAdActivityClass());
    assertEquals("a.Portrait", ActivityClassNames.getPortraitAdActivityClass());
    assertEquals("a.Landscape", ActivityClassNames.getLandscapeAdActivityClass());
    assertEquals("a.Download", ActivityClassNames.getDownloadServiceClass());
  }

  @Test
  public void unsetClassNamesGiveTheDefaultsAndEmptyPassesThrough() {
    // Null counts as unset and gives the default, but an empty string is passed back as given.
    setClassNames(null, null, null, "");
    assertEquals("com.qq.e#.AdActivity", ActivityClassNames.getAdActivityClass());
    assertEquals("com.qq.e#.PortraitADActivity", ActivityClassNames.getPortraitAdActivityClass());
    assertEquals("com.qq.e#.LandscapeADActivity", ActivityClassNames.getLandscapeAdActivityClass());
    assertEquals("", ActivityClassNames.getDownloadServiceClass());
    manager.setDownLoadClazz(null);
    assertEquals("#com.qq.e.comm.DownloadService", ActivityClassNames.getDownloadServiceClass());
  }
}
