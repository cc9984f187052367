/*
 * Returns whatever IBinder was assigned to the public binder field, which is null until set.
 */
package app.core;

import android.os.IBinder;

/** 持有一个 binder，并经 asBinder 返回。 */
public final class BinderWrapper implements ShellServiceInterface {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
