/*
 * Tests ActionBarUtil's static helpers on an activity Robolectric has taken through setup: the
 * flag word getActionBarFlags reports after hideActionBar and applyActionBarFlags, and
 * getActivity's search through ContextWrapper layers.
 */
package com.qq.e.comm.plugin.util;

import static com.qq.e.comm.plugin.util.ActionBarUtil.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarUtilTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void hideActionBarHidesTheBarAndGoesFullscreen() {
    assertEquals(0x1 | 0x10, getActionBarFlags(activity));
    hideActionBar(activity);
    assertEquals(0x2 | 0x20, getActionBarFlags(activity));
  }

  @Test
  public void applyActionBarFlagsHideAndLeaveFullscreenWinPairs() {
    // Only a bit of the 0x10/0x20 pair is given, so the first pair keeps its starting 0x1.
    applyActionBarFlags(activity, 0x20);
    assertEquals(0x1 | 0x20, getActionBarFlags(activity));
    // 0x33 sets both bits of each pair; 0x2 and 0x10 are the ones kept.
    applyActionBarFlags(activity, 0x33);
    assertEquals(0x2 | 0x10, getActionBarFlags(activity));
    applyActionBarFlags(activity, 0x1);
    assertEquals(0x1 | 0x10, getActionBarFlags(activity));
  }

  @Test
  public void getActivityUnwrapsContextWrappers() {
    assertSame(activity, getActivity(new ContextWrapper(new ContextWrapper(activity))));
    assertNull(getActivity(activity.getApplication()));
    assertNull(getActivity(null));
  }
}
