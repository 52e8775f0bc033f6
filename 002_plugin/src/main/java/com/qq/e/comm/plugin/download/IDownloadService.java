/*
 * Defines a Binder contract for a download service: callers query an APK's state, list tasks, and
 * start, pause, cancel or report progress on tasks identified by integer ids. DownloadServiceStub
 * is the receiving side, which a service subclasses to implement the six methods, and asInterface
 * gives clients either that local object or a DownloadServiceProxy around a remote binder. Each
 * proxy method writes the interface token and its arguments into a Parcel and sends a numbered
 * transaction. The stub's onTransact reads the arguments back in the same order, calls the
 * implementation and writes the result, so codes and argument order must match on both sides.
 */
package com.qq.e.comm.plugin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDownloadService extends IInterface {
  int getApkState(String packageName) throws RemoteException;

  List<DownloadTaskInfo> getAllTasks() throws RemoteException;

  boolean cancelTask(int taskId) throws RemoteException;

  boolean pauseTask(int taskId, int reason) throws RemoteException;

  boolean updateProgress(int taskId, int downloadId, long receivedBytes) throws RemoteException;

  boolean startTask(int taskId, String apkUrl, int downloadId) throws RemoteException;

  static abstract class DownloadServiceStub extends Binder implements
      IDownloadService {
    /**
     * Interface token that every proxy call writes and every stub case checks with
     * enforceInterface; both ends must use the identical string or the stub rejects the call.
     */
    private static final String textDescriptor =
        "#com.qq.e.comm.plugin.apkmanager.IDownloadService";

    /**
     * Registering this object under the descriptor is what lets queryLocalInterface in asInterface
     * find it when the caller is in the same process.
     */
    public DownloadServiceStub() {
      this.attachInterface(this, textDescriptor);
    }

    /**
     * Returns null for a null binder. A same-process stub is returned directly so calls skip
     * parceling; any other binder is wrapped in a proxy that marshals each call.
     */
    public static IDownloadService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin =
            obj.queryLocalInterface(textDescriptor);
        return iin == null || !(iin instanceof IDownloadService) ? new DownloadServiceProxy(
            obj) : (IDownloadService) iin;
      }
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * Dispatches by code: 1 getApkState, 2 getAllTasks, 3 pauseTask, 4 cancelTask, 5 startTask, 6
     * updateProgress. Booleans travel as ints, 1 for true and 0 for false, matching the proxy's
     * readInt() != 0 decoding.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      boolean _result;
      switch (code) {
        // The framework's descriptor query is answered with the token alone, without an
        // enforceInterface check.
        case INTERFACE_TRANSACTION:
          reply.writeString(textDescriptor);
          _result = true;
          break;
        case 1:
          data.enforceInterface(textDescriptor);
          int state = getApkState(data.readString());
          reply.writeNoException();
          reply.writeInt(state);
          _result = true;
          break;
        case 2:
          data.enforceInterface(textDescriptor);
          List<DownloadTaskInfo> result = getAllTasks();
          reply.writeNoException();
          reply.writeTypedList(result);
          _result = true;
          break;
        case 3:
          data.enforceInterface(textDescriptor);
          // Arguments are read in the order the proxy wrote them, taskId then reason; swapping the
          // order on either side would silently exchange the two ints.
          boolean paused = pauseTask(data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(paused ? 1 : 0);
          _result = true;
          break;
        case 4:
          data.enforceInterface(textDescriptor);
          boolean cancelled = cancelTask(data.readInt());
          reply.writeNoException();
          reply.writeInt(cancelled ? 1 : 0);
          _result = true;
          break;
        case 5:
          data.enforceInterface(textDescriptor);
          boolean started =
              startTask(data.readInt(), data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeInt(started ? 1 : 0);
          _result = true;
          break;
        case 6:
          data.enforceInterface(textDescriptor);
          boolean updated =
              updateProgress(data.readInt(), data.readInt(), data.readLong());
          reply.writeNoException();
          reply.writeInt(updated ? 1 : 0);
          _result = true;
          break;
        // Codes not listed fall through to Binder's default handling.
        default:
          _result = super.onTransact(code, data, reply, flags);
      }

      return _result;
    }

    /**
     * Client side used when the binder lives in another process; it holds only the remote binder
     * and turns each call into a transaction whose code matches the stub's switch.
     */
    private static class DownloadServiceProxy implements
        IDownloadService {
      private IBinder remote;

      DownloadServiceProxy(IBinder obj) {
        this.remote = obj;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      /**
       * Parcels come from the shared pool and are recycled in finally, so they are returned even
       * when transact or readException throws; readException rethrows an exception the stub side
       * reported.
       */
      public int getApkState(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int _result;
        try {
          _data.writeInterfaceToken(DownloadServiceStub.textDescriptor);
          _data.writeString(packageName);
          this.remote.transact(1, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }


      @Override
      public List<DownloadTaskInfo> getAllTasks() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<DownloadTaskInfo> result;
        try {
          data.writeInterfaceToken(DownloadServiceStub.textDescriptor);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          result = reply.createTypedArrayList(DownloadTaskInfo.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean cancelTask(int taskId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DownloadServiceStub.textDescriptor);
          data.writeInt(taskId);
          // Cancel is code 4 and pause is code 3: codes follow the stub's switch, not the order in
          // which the interface declares its methods.
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          result = reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean pauseTask(int taskId, int reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DownloadServiceStub.textDescriptor);
          data.writeInt(taskId);
          data.writeInt(reason);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          result = reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean updateProgress(int taskId, int downloadId, long progress)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DownloadServiceStub.textDescriptor);
          data.writeInt(taskId);
          data.writeInt(downloadId);
          data.writeLong(progress);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          result = reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      @Override
      public boolean startTask(int taskId, String apkUrl, int downloadId)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
          data.writeInterfaceToken(DownloadServiceStub.textDescriptor);
          data.writeInt(taskId);
          data.writeString(apkUrl);
          data.writeInt(downloadId);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          result = reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
