/*
 * Finishes an update check. It stores the label with a completion note under last_check, then, if
 * a status view exists, shows either that the app is current or that a newer version exists. For a
 * newer version it also attaches a ClickHandler built with the url.
 */
package app.core;

import android.content.SharedPreferences;
import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class UpdateCheckRunnable implements Runnable {
    public final SharedPreferences prefs;
    public final String label;
    public final long latestVersion;
    public final long currentVersion;
    public final TextView statusView;
    public final String newVersion;
    public final SettingsActivity settings;
    public final String url;

    public UpdateCheckRunnable(SharedPreferences prefs, String label, long latestVersion, long currentVersion,
                  TextView statusView, String newVersion, SettingsActivity settings, String url) {
        this.prefs = prefs;
        this.label = label;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
        this.statusView = statusView;
        this.newVersion = newVersion;
        this.settings = settings;
        this.url = url;
    }

    @Override
    public final void run() {
        int i = SettingsActivity.defaultFlag;
        SettingsActivity activity = this.settings;
        LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        String label = this.label;
        // The record is written whatever the result and whether or not a view exists; apply()
        // saves without blocking the caller.
        edit.putString("last_check", label + "，检查完成").apply();
        long latestVersion = this.latestVersion;
        long currentVersion = this.currentVersion;
        TextView statusView = this.statusView;
        // Equal versions count as current. Example: latest 12 and current 12 show the "已是最新" text
        // and attach no click handler.
        if (latestVersion <= currentVersion) {
            if (statusView != null) {
                statusView.setText(label + "，已是最新");
                return;
            }
            return;
        }
        if (statusView != null) {
            statusView.setText(label + "，发现 " + this.newVersion + "，点此更新");
        }
        if (statusView != null) {
            statusView.setOnClickListener(new ClickHandler(statusView, activity, this.url, 2));
        }
    }
}
