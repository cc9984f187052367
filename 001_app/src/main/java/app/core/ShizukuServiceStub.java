/*
 * Abstract binder base for the remote service interface, exposing a flags constant of zero.
 */
package app.core;

import android.os.Binder;

public abstract class ShizukuServiceStub extends Binder implements RemoteServiceInterface {
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }
}
