/*
 * Action for the notification-access setting. When access is already on, it only shows a
 * confirmation toast; otherwise it opens the system notification-listener settings screen. If
 * starting that screen throws, a toast tells the user where to grant access by hand.
 */
package app.core;

import android.content.Intent;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class NotificationAccessAction extends AbstractAction implements Action {
    public final boolean enabled;
    public final SettingsActivity activity;

    public NotificationAccessAction(boolean enabled, SettingsActivity activity) {
        this.enabled = enabled;
        this.activity = activity;
    }

    @Override
    public final Object execute() {
        if (this.enabled) {
            this.activity.showToast("已开启：播放器一放歌，桌面就会跟着显示歌词");
        } else {
            SettingsActivity settingsActivity = this.activity;
            boolean opened;
            // Any Throwable from startActivity, including a missing settings activity, counts as
            // failure.
            try {
                settingsActivity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                opened = true;
            } catch (Throwable th) {
                opened = false;
            }
            if (!opened) {
                this.activity.showToast("打不开系统页，去「设置 → 通知 → 通知使用权」里勾上桌面");
            }
        }
        return ShellChannel.UNIT;
    }
}
