/*
 * Reacts to an install-session status broadcast. It reads the PackageInstaller status extra and
 * shows a long toast chosen by status: pending user action (-1), success (0), failure (1), or a
 * prefix followed by the raw code. For pending user action it also launches the confirmation
 * intent carried in the broadcast. The launch only goes ahead if that intent resolves to an
 * activity in another package.
 */
package dev.selsanor.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import app.core.LyricHelper;

public final class InstallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        // If the extra is missing, -999 is used, which falls to the last branch and appends -999
        // to the prefix.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", -999);
        String message;
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            if (status != PackageInstaller.STATUS_SUCCESS) {
                if (status == PackageInstaller.STATUS_FAILURE) {
                    message = "\u5b89\u88c5\u5931\u8d25";
                } else {
                    StringBuilder sb = new StringBuilder("\u5b89\u88c5\u7ed3\u679c\uff1a");
                    sb.append(status);
                    message = sb.toString();
                }
            } else {
                message = "\u8bed\u97f3\u7ec4\u4ef6\u5b89\u88c5\u6210\u529f";
            }
        } else {
            message = "\u7b49\u5f85\u786e\u8ba4";
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // Pending user action: launch the system confirmation screen.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirmIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
            if (confirmIntent == null) {
                return;
            }
            try {
                ComponentName target = confirmIntent.resolveActivity(context.getPackageManager());
                // Stops on intents that resolve to nothing and on intents that would open one of
                // this app's own activities.
                if (target == null || context.getPackageName().equals(target.getPackageName())) {
                    return;
                }
                // With the grant flags removed, the launched activity gets no URI access through
                // this intent.
                confirmIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                // Pins the intent to the activity just checked, so startActivity cannot resolve it
                // to a different one.
                confirmIntent.setComponent(target);
                // A receiver context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmIntent);
            } catch (Throwable unused) {
            }
        }
    }
}
