/*
 * Checks IDownloadService's binder plumbing against a real DownloadService under Robolectric.
 * asInterface returns the service's own stub in process, while a binder that only forwards
 * transactions sends every call through the proxy and its parcels.
 */
package com.qq.e.comm.plugin.download;

import static com.qq.e.comm.plugin.download.IDownloadService.DownloadServiceStub.asInterface;
import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.qq.e.comm.DownloadService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDownloadServiceTest {
  private final DownloadService service = Robolectric.setupService(DownloadService.class);
  /**
   * onBind gives the local stub that the tests compare against and forward to.
   */
  private final IBinder stub = service.onBind(null);

  @Test
  public void asInterfaceGivesTheLocalStub() {
    // The stub answers asInterface with itself.
    assertSame(stub, asInterface(stub));
    assertNull(asInterface(null));
  }

  @Test
  public void callsThroughANonLocalBinderGoByTheProxy() throws RemoteException {
    // A plain Binder holds no local interface, so asInterface wraps it in the proxy; each call is
    // marshalled, passed to the stub's transact and unmarshalled back.
    IBinder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
        return stub.transact(code, data, reply, flags);
      }
    };
    IDownloadService proxy = asInterface(remote);
    assertSame(remote, proxy.asBinder());
    assertTrue(proxy.startTask(5, "http://h/a.apk", 9));
    // A second start with the same task id is refused, and the first url is kept.
    assertFalse(proxy.startTask(5, "http://h/b.apk", 9));
    // 1L << 33 is 8589934592, past the int range, to check that the long survives the parcel.
    assertTrue(proxy.updateProgress(5, 10, 1L << 33));
    assertTrue(proxy.pauseTask(5, 2));
    List<DownloadTaskInfo> tasks = proxy.getAllTasks();
    assertEquals(1, tasks.size());
    DownloadTaskInfo task = tasks.get(0);
    assertEquals(5, task.taskId);
    assertEquals("http://h/a.apk", task.apkUrl);
    // updateProgress replaced download id 9 with 10.
    assertEquals(10, task.downloadId);
    assertEquals(1L << 33, task.receivedBytes);
    assertEquals(DownloadTaskInfo.STATE_PAUSED, task.state);
    assertTrue(proxy.cancelTask(5));
    // A second cancel of the same task finds nothing.
    assertFalse(proxy.cancelTask(5));
    assertTrue(proxy.getAllTasks().isEmpty());
    assertEquals(DownloadService.APK_INSTALLED, proxy.getApkState(service.getPackageName()));
    // An unknown package is reported as not installed.
    assertEquals(DownloadService.APK_NOT_INSTALLED, proxy.getApkState("no.such.app"));
  }
}
