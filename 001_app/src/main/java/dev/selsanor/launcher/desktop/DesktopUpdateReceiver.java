/*
 * Receives DownloadManager's completion broadcast for the desktop's update download (the id in
 * DesktopActivity.updateDownloadId) and opens the system installer on the downloaded apk.
 */
package dev.selsanor.launcher.desktop;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class DesktopUpdateReceiver extends BroadcastReceiver {
    public final DesktopActivity activity;

    public DesktopUpdateReceiver(DesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (id == -1L || id != activity.updateDownloadId) return;
        try {
            Uri apk = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
            if (apk == null) {
                activity.showToast("下载失败");
                return;
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            activity.showToast("打不开安装：" + e);
        }
    }
}
