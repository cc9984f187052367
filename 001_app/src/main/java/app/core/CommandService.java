/*
 * Binder interface that runs a command string and returns a string result.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface CommandService extends IInterface {
  java.lang.String runCommand(String command) throws RemoteException;
}
