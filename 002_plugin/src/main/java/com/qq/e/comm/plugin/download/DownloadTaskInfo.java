/*
 * Holds one download task's ids, url, progress and state, and turns it into a Parcel and back so
 * that it can pass through a binder. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.qq.e.comm.plugin.download;

import android.os.Parcel;
import android.os.Parcelable;

/** One download task as IDownloadService's calls describe it; travels by parcel in getAllTasks. */
public class DownloadTaskInfo implements Parcelable {
  public static final int STATE_STARTED = 1;
  public static final int STATE_PAUSED = 2;

  public int taskId;
  public String apkUrl;
  public int downloadId;
  public long receivedBytes;
  /**
   * A new task starts in STATE_STARTED until something sets it to paused.
   */
  public int state = STATE_STARTED;

  /**
   * receivedBytes starts at 0 and state at STATE_STARTED.
   */
  public DownloadTaskInfo(int taskId, String apkUrl, int downloadId) {
    this.taskId = taskId;
    this.apkUrl = apkUrl;
    this.downloadId = downloadId;
  }

  // Fields are read in the order writeToParcel writes them.
  private DownloadTaskInfo(Parcel in) {
    this(in.readInt(), in.readString(), in.readInt());
    receivedBytes = in.readLong();
    state = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(taskId);
    dest.writeString(apkUrl);
    dest.writeInt(downloadId);
    // Written as a long, so counts past the int range, such as 1 << 33, survive.
    dest.writeLong(receivedBytes);
    dest.writeInt(state);
  }

  @Override
  public int describeContents() {
    // 0: no file descriptors are carried.
    return 0;
  }

  /**
   * Android finds the Parcelable factory through this field name, CREATOR.
   */
  public static final Creator<DownloadTaskInfo> CREATOR = new Creator<DownloadTaskInfo>() {
    @Override
    public DownloadTaskInfo createFromParcel(Parcel in) {
      return new DownloadTaskInfo(in);
    }

    @Override
    public DownloadTaskInfo[] newArray(int size) {
      return new DownloadTaskInfo[size];
    }
  };
}
