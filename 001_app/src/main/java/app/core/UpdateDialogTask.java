/*
 * Shows a one-time, non-cancelable update prompt on the desktop activity. run bails out when the
 * activity is finishing or updateShown is already set, and sets updateShown before building the
 * dialog so a second posted task cannot show it again. The message lists the installed
 * versionName, the latest version and, when not blank, the notes; the negative button hands
 * versionCode to SkipCodeClickListener and the positive one hands the download URL to
 * DialogClickListener with code 1.
 */
package app.core;

import android.app.AlertDialog;

import dev.selsanor.launcher.desktop.DesktopActivity;
import kotlin.text.StringsKt;

public final class UpdateDialogTask implements Runnable {

    public final DesktopActivity activity;
    public final String latestVersion;
    public final String notes;
    public final String downloadUrl;
    public final long versionCode;

    public UpdateDialogTask(DesktopActivity activity, String latestVersion, String notes, String downloadUrl, long versionCode) {
        this.activity = activity;
        this.latestVersion = latestVersion;
        this.notes = notes;
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
    }

    @Override
    public final void run() {
        LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
        // latestVersion, notes and downloadUrl each go through checkNotNull before anything is
        // shown.
        String latest = latestVersion;
        LyricHelper.checkNotNull(latest);
        String changes = notes;
        LyricHelper.checkNotNull(changes);
        String url = downloadUrl;
        LyricHelper.checkNotNull(url);
        if (!activity.isFinishing() && !activity.updateShown) {
            activity.updateShown = true;
            StringBuilder message = new StringBuilder("当前版本：");
            Object curName;
            try {
                // If the package lookup throws, the version shows as "?" instead of stopping the
                // dialog.
                curName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (Throwable e) {
                curName = new Failure(e);
            }

            message.append((String)(curName instanceof Failure ? "?" : curName));
            message.append("\n最新版本：");
            message.append(latest);
            if (!StringsKt.isBlank(changes)) {
                message.append("\n\n更新内容：\n");
                message.append(changes);
            }

            String text = message.toString();
            LyricHelper.requireNonNullMessage(text, "toString(...)");
            new AlertDialog.Builder(activity)
               .setTitle("发现新版本 " + latest)
               .setMessage(text)
               .setCancelable(false)
               .setNegativeButton("稍后", new SkipCodeClickListener(activity, versionCode))
               .setPositiveButton("立即更新", new DialogClickListener(activity, url, 1))
               .show();
        }
    }
}
