/*
 * The window-control notification (id 2001) shown while an app runs in a floating window. Its
 * close action broadcasts to WindowControlNotifier$CloseWindowReceiver with the package in the
 * "pkg" extra, which force-stops the app and returns to the desktop.
 */
package dev.selsanor.launcher.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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
            Intent close = new Intent(ctx, WindowControlNotifier$CloseWindowReceiver.class).putExtra("pkg", pkg);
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
}
