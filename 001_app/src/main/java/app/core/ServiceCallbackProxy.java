package app.core;

import android.os.IBinder;

public final class ServiceCallbackProxy implements ServiceCallback {
    public IBinder remote;

    public static ServiceCallback defaultImpl;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
