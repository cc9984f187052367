/*
 * Client side of a Binder call. runCommand writes the interface token and the command, runs
 * FIRST_CALL_TRANSACTION on remote synchronously, rethrows any exception the remote wrote, and
 * returns the reply string.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Shell 服务的 Binder 客户端代理：事务 1 执行一条命令并返回结果字符串。
 */
public final class ShellServiceProxy implements CommandService {
	/**
	 * remote must be set before runCommand is called.
	 */
	public IBinder remote;

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public String runCommand(String cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("dev.selsanor.launcher.shell.IShellService");
			data.writeString(cmd);
			this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			// readException must come before readString, because the reply holds the status first.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
