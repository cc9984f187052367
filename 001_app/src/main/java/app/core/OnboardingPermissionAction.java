/*
 * Runs one onboarding permission step chosen by actionKind: kind 0 opens the notification listener
 * settings, 1 requests audio or storage read access, 2 requests notification posting, and any
 * other value opens accessibility settings. Every branch returns the shared unit value.
 */
package app.core;

import android.content.Intent;
import android.os.Build;

import dev.selsanor.launcher.settings.OnboardingActivity;

// 权限申请合并

public final class OnboardingPermissionAction extends AbstractAction implements Action {
    public final int actionKind;

    public final OnboardingActivity activity;

    public OnboardingPermissionAction(final OnboardingActivity activity, final int actionKind) {
        this.actionKind = actionKind;
        this.activity = activity;
    }

    @Override
    public final Object execute() {
        switch (this.actionKind) {
            case 0:
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                this.activity.startActivity(intent);
                return ShellChannel.UNIT;
            case 1:
                // From API 33 the media-specific audio permission takes the place of the broad
                // storage read permission, so the request depends on the SDK level; both branches
                // use request code 11, so the grant result arrives under one code.
                if (Build.VERSION.SDK_INT >= 33) {
                    this.activity.requestPermissions(new String[]{"android.permission.READ_MEDIA_AUDIO"}, 11);
                } else {
                    this.activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 11);
                }
                return ShellChannel.UNIT;
            case 2:
                // Below API 33 posting notifications needs no runtime grant, so nothing is
                // requested.
                if (Build.VERSION.SDK_INT >= 33) {
                    this.activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 12);
                }
                return ShellChannel.UNIT;
            // Any kind outside 0 to 2, including negative values, lands here.
            default:
                Intent intent2 = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                this.activity.startActivity(intent2);
                return ShellChannel.UNIT;
        }
    }
}
