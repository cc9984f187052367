/*
 * A bound service whose onBind hands every client the same ShellBinder, built once per service
 * instance with the service passed in.
 */
package dev.selsanor.launcher.shell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.ShellBinder;

public final class ShellUserService extends Service {
    private final ShellBinder stub = new ShellBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return this.stub;
    }
}
