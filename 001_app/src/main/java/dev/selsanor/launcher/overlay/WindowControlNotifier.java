/*
 * The window-control notification (id 2001) shown while an app runs in a floating window. Its
 * close action broadcasts to its nested CloseWindowReceiver with the package in the
 * "pkg" extra, which force-stops the app and returns to the desktop.
 */
package dev.selsanor.launcher.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.LyricHelper;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;

public final class WindowControlNotifier {
    public static final int ID = 2001;
    public static final String CHANNEL = "window_control";

    /** Posts (or replaces) the notification for pkg; failures, such as a missing permission, are ignored. */
    public static void show(Context ctx, String pkg) {
        try {
            String label = pkg;
            try {
                label = ctx.getPackageManager().getApplicationLabel(ctx.getPackageManager().getApplicationInfo(pkg, 0)).toString();
            } catch (Throwable e) {
            }
            NotificationManager nm = ctx.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "小窗控制", NotificationManager.IMPORTANCE_LOW));
            Intent close = new Intent(ctx, CloseWindowReceiver.class).putExtra("pkg", pkg);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, close, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification n = new Notification.Builder(ctx, CHANNEL)
                    .setSmallIcon(android.R.drawable.ic_menu_crop)
                    .setContentTitle("「" + label + "」在小窗里")
                    .setContentText("点「关闭小窗」结束它并回到桌面")
                    .setOngoing(true)
                    .addAction(new Notification.Action.Builder(null, "关闭小窗", pi).build())
                    .build();
            nm.notify(ID, n);
        } catch (Throwable e) {
        }
    }

    /*
     * Handles a broadcast that closes a window. It force-stops the package named in the "pkg" extra
     * through the app's shell runner, cancels notification 2001, then brings DesktopActivity to the
     * front. Each step has its own catch-all, so a failure in one still lets the later steps run.
     */
    public static final class CloseWindowReceiver extends BroadcastReceiver {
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
                    notificationManager.cancel(ID);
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
}
