/*
 * A client-side binder proxy for ServiceCallback. Each call writes the interface token into a
 * pooled Parcel and sends a one-way transaction to the remote binder: code 1 for connected, with
 * the binder attached, and code 2 for died.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ServiceCallbackProxy implements ServiceCallback {
    /**
     * This must be set before either callback is invoked.
     */
    public IBinder remote;

    public static ServiceCallback defaultImpl;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void connected(IBinder binder) {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuServiceConnection");
            obtain.writeStrongBinder(binder);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not
            // wait for the remote side.
            this.remote.transact(1, obtain, null, 1);
        } catch (RemoteException e) {
            // A remote failure surfaces as an unchecked exception, and the finally block still
            // recycles the parcel.
            throw e.rethrowAsRuntimeException();
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void died() {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuServiceConnection");
            this.remote.transact(2, obtain, null, 1);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            obtain.recycle();
        }
    }
}
