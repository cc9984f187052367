/*
 * A binder interface with two callbacks: one receives a binder when a connection is made, the
 * other signals that it died.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public interface ServiceCallback extends IInterface {
  void connected( IBinder var1);

  void died();
}
