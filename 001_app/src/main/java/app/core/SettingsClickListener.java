/*
 * Handles two settings-screen clicks, selected by which constructor was used. The kind-0 handler
 * rebinds the media listener and then checks the listener access. If access is missing, it opens
 * the notification-listener settings screen; otherwise it shows a toast. Either way, a delayed
 * task is posted on the view. The kind-1 handler only finishes the activity.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dev.selsanor.launcher.media.MediaListenerService;
import dev.selsanor.launcher.settings.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final TextView view;
    public final SettingsActivity target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int flag = SettingsActivity.defaultFlag;
                MediaListenerService.Companion.getClass();
                MediaListenerHelper.rebindListener(this.target);
                if (!MediaListenerHelper.isListenerAccessGranted(this.target)) {
                    try {
                        // Any failure to start the settings screen is ignored.
                        this.target.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Throwable e) {}
                } else {
                    this.target.showToast("放首歌就会跟着变色了");
                }

                // This is posted on both branches, 800 ms later, so it runs after the access check
                // whatever the outcome.
                this.view.postDelayed(() -> this.target.updateStatusText(this.view), 800L);
                return;
            }
            default: {
                int flag = SettingsActivity.defaultFlag;
                try {
                    this.target.finish();
                } catch (Throwable e) {}
                return;
            }
        }
    }

    /**
     * Argument order picks the handler: a view first gives kind 1 (finish), and the activity first
     * gives kind 0.
     */
    public SettingsClickListener(TextView view, SettingsActivity settingsActivity) {
        super();
        kind = 1;
        this.view = view;
        target = settingsActivity;
    }

    public SettingsClickListener(SettingsActivity settingsActivity, TextView view) {
        super();
        kind = 0;
        target = settingsActivity;
        this.view = view;
    }
}
