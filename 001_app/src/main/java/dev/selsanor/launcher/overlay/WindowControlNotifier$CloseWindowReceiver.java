/*
 * Handles a broadcast that closes a window. It force-stops the package named in the "pkg" extra
 * through the app's shell runner, cancels notification 2001, then brings DesktopActivity to the
 * front. Each step has its own catch-all, so a failure in one still lets the later steps run.
 */
package dev.selsanor.launcher.overlay;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.LyricHelper;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;

public final class WindowControlNotifier$CloseWindowReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        SelsaNorApp app = LyricHelper.appOf(context);
        String pkg = intent.getStringExtra("pkg");
        // A missing extra becomes the empty string, which fails the length check, so no stop
        // command runs.
        if (pkg == null) {
            pkg = "";
        }
        // Only plain package names reach the shell command.
        if (pkg.length() > 0 && pkg.matches("[A-Za-z0-9_.]+")) {
            try {
                // For example "com.example.app" passes the pattern and runs, while "a b" or "a;b"
                // fails it and is skipped.
                app.getShell().request("am force-stop ".concat(pkg), 10000L);
            } catch (Throwable unused) {
            }
        }
        try {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.cancel(WindowControlNotifier.ID);
            }
        } catch (Throwable unused2) {
        }
        // A receiver context has no task of its own, so startActivity needs the new-task flag
        // here.
        try {
            context.startActivity(new Intent(context, DesktopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } catch (Throwable unused3) {
        }
    }
}
