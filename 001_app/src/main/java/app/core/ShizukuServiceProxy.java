/*
 * Client-side binder proxy that marshals calls to the remote Shizuku service. Each method obtains
 * request and reply parcels, writes the interface token and then the arguments, transacts with a
 * fixed code, rethrows any remote exception through readException, and reads the result. Both
 * parcels are recycled in finally on every path. The binder field must be set before any call,
 * because it is used without a null check.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Shizuku 服务端接口的 Binder 代理.
 */

public final class ShizukuServiceProxy implements RemoteServiceInterface {
    /**
     * Assigned from outside; asBinder returns it unchanged.
     */
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final int requestWithCallback(RemoteCallbackInterface callback, Bundle bundle) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            // Unlike requestWithOptionalCallback, this method dereferences callback directly, so
            // callback must not be null.
            obtain.writeStrongBinder(callback.asBinder());
            // The leading 1 or 0 tells the receiver whether a Bundle follows, the usual AIDL
            // convention for a nullable parcelable.
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            // Transaction code 12 with flags 0 is a synchronous call that blocks until the reply
            // parcel is filled.
            if (!this.binder.transact(12, obtain, obtain2, 0)) {
                int flags = ShizukuServiceStub.defaultFlags;
            }
            // The reply begins with an exception header, so readException has to come before
            // readInt.
            obtain2.readException();
            return obtain2.readInt();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final String queryString(String str, String str2) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            // The two strings are written in parameter order, and the receiver must read them in
            // that same order.
            obtain.writeString(str);
            obtain.writeString(str2);
            if (!this.binder.transact(10, obtain, obtain2, 0)) {
                int flags = ShizukuServiceStub.defaultFlags;
            }
            obtain2.readException();
            return obtain2.readString();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final int requestWithOptionalCallback(RemoteCallbackInterface callback, Bundle bundle) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("moe.shizuku.server.IShizukuService");
            // A null callback is written as a null binder, so the receiver can tell that no
            // callback was given.
            obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
            if (bundle != null) {
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            if (!this.binder.transact(13, obtain, obtain2, 0)) {
                int flags = ShizukuServiceStub.defaultFlags;
            }
            obtain2.readException();
            return obtain2.readInt();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
