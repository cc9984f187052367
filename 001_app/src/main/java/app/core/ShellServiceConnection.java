/*
 * Receives bind events for the shell user service and installs the resulting command interface on
 * its ShizukuShell. On connect it uses the binder's local interface when that is in-process, and
 * otherwise wraps the binder in a proxy. It then clears the shell's bound flag and logs the
 * Shizuku uid. On disconnect it drops the service.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import rikka.shizuku.Shizuku;

public final class ShellServiceConnection implements ServiceConnection {
    public final ShizukuShell owner;

    public ShellServiceConnection(final ShizukuShell owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        final ShizukuShell owner = this.owner;
        CommandService service = null;
        if (binder != null) {
            final IInterface queryLocalInterface = binder.queryLocalInterface("dev.selsanor.launcher.shell.IShellService");
            if (queryLocalInterface != null && queryLocalInterface instanceof CommandService) {
                service = (CommandService) queryLocalInterface;
            } else {
                // Remote binder: wrap it in a proxy.
                final ShellServiceProxy proxy = new ShellServiceProxy();
                proxy.remote = binder;
                service = proxy;
            }
        }
        owner.shellService = service;
        // bound is cleared on both connect and disconnect; isEnabled and request check
        // shellService, not this flag.
        this.owner.bound = false;
        Object uid;
        try {
            // Any failure from getUid is logged as uid -1 instead of escaping the callback.
            uid = Shizuku.getUid();
        } catch (Throwable e) {
            uid = new Failure(e);
        }
        final Integer fallback = -1;
        Log.i("SelsaNorShell", "user service connected, uid=" + String.valueOf(uid instanceof Failure ? fallback : uid));
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.owner.shellService = null;
        this.owner.bound = false;
    }
}
