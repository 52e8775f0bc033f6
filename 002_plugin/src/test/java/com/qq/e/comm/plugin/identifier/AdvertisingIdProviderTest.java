/*
 * Checks AdvertisingIdProvider with AsyncTask work held in a paused executor, so each test chooses
 * when background tasks run. One test runs the single queued lookup and drains the main looper,
 * then expects the id still null and the exception logged under GDTLogger's tag. The other shows
 * that a stored id comes back with no task queued.
 */
package com.qq.e.comm.plugin.identifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qq.e.comm.util.GDTLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProviderTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final AdvertisingIdProvider provider = new AdvertisingIdProvider();
  private final PausedExecutorService executor = new PausedExecutorService();

  @Test
  public void probeNamesNoLoadableClassSoTheIdStaysNull() {
    // Set before getAdvertisingId so the task it starts waits here until runAll.
    ShadowPausedAsyncTask.overrideExecutor(executor);
    assertNull(provider.getAdvertisingId(app));
    assertEquals(1, executor.runAll());
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(provider.advertisingId);
    assertTrue(ShadowLog.getLogsForTag(GDTLogger.TAG).get(0).msg.startsWith("ExceptionAAID Exception:"));
  }

  @Test
  public void aKnownIdIsGivenWithoutARequest() {
    ShadowPausedAsyncTask.overrideExecutor(executor);
    provider.advertisingId = "id";
    assertEquals("id", provider.getAdvertisingId(app));
    assertFalse(executor.hasQueuedTasks());
  }
}
