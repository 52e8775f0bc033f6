// Stand-in for the host SDK's download service com.qq.e.comm.DownloadService (the default of
// ActivityClassNames.getDownloadServiceClass). It extends the plug-in's
// IDownloadService.DownloadServiceStub, and 002_plugin depends on the stubs module, so this source
// folder is compiled by the modules that host it: 002_plugin's tests and the example.
package com.qq.e.comm;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.qq.e.comm.plugin.download.DownloadTaskInfo;
import com.qq.e.comm.plugin.download.IDownloadService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the download tasks in memory, by task id; downloads nothing itself. */
public class DownloadService extends Service {
  public static final int APK_NOT_INSTALLED = 0;
  public static final int APK_INSTALLED = 1;

  private final Map<Integer, DownloadTaskInfo> tasks = new LinkedHashMap<>();

  // Binder calls may come on several threads, hence synchronized.
  private final IBinder binder = new IDownloadService.DownloadServiceStub() {
    @Override
    public int getApkState(String packageName) {
      try {
        getPackageManager().getPackageInfo(packageName, 0);
        return APK_INSTALLED;
      } catch (PackageManager.NameNotFoundException e) {
        return APK_NOT_INSTALLED;
      }
    }

    @Override
    public synchronized List<DownloadTaskInfo> getAllTasks() {
      return new ArrayList<>(tasks.values());
    }

    @Override
    public synchronized boolean cancelTask(int taskId) {
      return tasks.remove(taskId) != null;
    }

    @Override
    public synchronized boolean pauseTask(int taskId, int reason) {
      DownloadTaskInfo task = tasks.get(taskId);
      if (task == null) {
        return false;
      }
      task.state = DownloadTaskInfo.STATE_PAUSED;
      return true;
    }

    @Override
    public synchronized boolean updateProgress(int taskId, int downloadId, long receivedBytes) {
      DownloadTaskInfo task = tasks.get(taskId);
      if (task == null) {
        return false;
      }
      task.downloadId = downloadId;
      task.receivedBytes = receivedBytes;
      return true;
    }

    // False when a task of that id is already known.
    @Override
    public synchronized boolean startTask(int taskId, String apkUrl, int downloadId) {
      return tasks.putIfAbsent(taskId, new DownloadTaskInfo(taskId, apkUrl, downloadId)) == null;
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
