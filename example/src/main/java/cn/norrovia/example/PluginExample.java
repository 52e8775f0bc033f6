/*
 * Started from main, it runs itself as a JUnit test under Robolectric so Android classes work on a
 * plain JVM, then calls 002_plugin's helpers in turn and prints each result. The steps share one
 * application and the GDTADManager singleton.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.qq.e.comm.DownloadService;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.download.DownloadTaskInfo;
import com.qq.e.comm.plugin.download.IDownloadService;
import com.qq.e.comm.plugin.download.IDownloadService.DownloadServiceStub;
import com.qq.e.comm.plugin.identifier.AdvertisingIdProvider;
import com.qq.e.comm.plugin.util.ActionBarUtil;
import com.qq.e.comm.plugin.util.ActivityClassNames;
import com.qq.e.comm.plugin.util.SdkConfigPrefs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The short example of 002_plugin: uses each of its utilities once under Robolectric and prints
 * what comes back. Run: mvn -q -pl example -am compile exec:java
 * -Dexec.mainClass=cn.norrovia.example.PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
  public static void main(String[] args) {
    // Set only when absent, so a value given with -D on the command line still wins; false has
    // Robolectric instrument the Android jars itself.
    if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
      System.setProperty("robolectric.usePreinstrumentedJars", "false");
    }
    // runClasses uses the RobolectricTestRunner named on the class, which sets up its Android
    // environment and calls run there.
    Result result = JUnitCore.runClasses(PluginExample.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    // Robolectric's main thread is not a daemon.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws RemoteException {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    int before = ActionBarUtil.getActionBarFlags(activity);
    ActionBarUtil.hideActionBar(activity);
    int hidden = ActionBarUtil.getActionBarFlags(activity);
    // 0x1|0x10 is the value the tests find on a new activity, so the third printed value should
    // match the first.
    ActionBarUtil.applyActionBarFlags(activity, 0x1 | 0x10);
    System.out.printf("action bar flags: 0x%x, after hideActionBar 0x%x, "
        + "after apply(0x11) 0x%x%n", before, hidden, ActionBarUtil.getActionBarFlags(activity));

    Application app = RuntimeEnvironment.getApplication();
    GDTADManager manager = GDTADManager.getInstance();
    manager.initWith(app);
    SdkConfigPrefs.putInt("launches", 3);
    SdkConfigPrefs.putLong("lastLaunch", 1700000000000L);
    SdkConfigPrefs.putString("channel", "example");
    System.out.println("prefs: launches=" + SdkConfigPrefs.getInt("launches", 0)
        + " lastLaunch=" + SdkConfigPrefs.getLong("lastLaunch", 0)
        + " channel=" + SdkConfigPrefs.getString("channel", null)
        + " missing=" + SdkConfigPrefs.getString("missing", "(default)"));

    // Only two names are set; the portrait and landscape ones print their defaults unless
    // something set them earlier.
    manager.setADActivityClazz("cn.norrovia.example.AdActivity");
    manager.setDownLoadClazz(DownloadService.class.getName());
    System.out.println("class names: " + ActivityClassNames.getAdActivityClass()
        + ", " + ActivityClassNames.getPortraitAdActivityClass()
        + ", " + ActivityClassNames.getLandscapeAdActivityClass()
        + ", " + ActivityClassNames.getDownloadServiceClass());

    PausedExecutorService executor = new PausedExecutorService();
    // Set before the lookup so its task waits. runAll runs it and counts it, and idling the main
    // looper lets the result come back before the second call.
    ShadowPausedAsyncTask.overrideExecutor(executor);
    AdvertisingIdProvider provider = new AdvertisingIdProvider();
    String first = provider.getAdvertisingId(app);
    int tasks = executor.runAll();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("advertising id: " + first + "; after the task (" + tasks + " run): "
        + provider.getAdvertisingId(app));

    // onBind ignores its intent here, so null is enough to get the stub.
    DownloadService service = Robolectric.setupService(DownloadService.class);
    final IBinder stub = service.onBind(null);
    // A binder that is not local: asInterface wraps it in the proxy, which marshals every call.
    IBinder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
        // Handing the raw Parcel to the stub's transact makes it unmarshal the call as a
        // cross-process call would.
        return stub.transact(code, data, reply, flags);
      }
    };
    IDownloadService proxy = DownloadServiceStub.asInterface(remote);
    // Task 1 is new, so start gives true, and update and pause find it and give true. Later the
    // first cancel removes it (true) and the second finds nothing (false).
    boolean started = proxy.startTask(1, "http://127.0.0.1/game.apk", 100);
    boolean updated = proxy.updateProgress(1, 101, 4096);
    boolean paused = proxy.pauseTask(1, 0);
    StringBuilder all = new StringBuilder();
    // The task prints downloadId 101 and receivedBytes 4096 from updateProgress, replacing the 100
    // given at start, and the paused state pauseTask set.
    for (DownloadTaskInfo task : proxy.getAllTasks()) {
      all.append(String.format("[%d %s %d %d state=%d]", task.taskId, task.apkUrl,
          task.downloadId, task.receivedBytes, task.state));
    }
    // local is true since asInterface hands back a local stub itself; getApkState gives 1 for this
    // app's own package and 0 for one not installed.
    System.out.println("download service: local="
        + (DownloadServiceStub.asInterface(stub) == stub) + " start=" + started
        + " update=" + updated + " pause=" + paused + " tasks=" + all
        + " cancel=" + proxy.cancelTask(1) + " cancelAgain=" + proxy.cancelTask(1)
        + " apkState(self)=" + proxy.getApkState(app.getPackageName())
        + " apkState(none)=" + proxy.getApkState("no.such.app")
        + " asInterface(null)=" + DownloadServiceStub.asInterface(null));
  }
}
