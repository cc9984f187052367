/*
 * Binder interface for binding an application with a Bundle and relaying permission confirmation
 * requests and their results.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;

public interface ILauncherService extends IInterface {
    void bindApplication(Bundle bundle);
    void showPermissionConfirmation(int uid, int pid, String packageName, int requestCode);
    void dispatchRequestPermissionResult(int requestCode, Bundle result);
}
