/*
 * ILauncherService whose asBinder returns the assigned binder field, which stays null until set;
 * instance is a shared static slot.
 */
package app.core;

import android.os.IBinder;

public final class ServiceBinderStub implements ILauncherService {
  public static ILauncherService instance;
  public IBinder binder;

  @Override
  public final IBinder asBinder() {
    return binder;
  }
}
