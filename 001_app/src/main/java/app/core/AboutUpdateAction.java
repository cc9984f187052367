/*
 * Starts an update check from the settings screen: it shows a checking label on the activity's
 * status view when one exists, then runs an UpdateChecker on a new thread with the "about"
 * preferences, the start time and that same view, and returns the UNIT marker.
 */
package app.core;

import dev.selsanor.launcher.settings.SettingsActivity;

/** 设置页检查更新：显示「检查中…」并启线程跑 UpdateChecker。 */
public final class AboutUpdateAction extends AbstractAction
        implements Action {
    public final SettingsActivity activity;
    public final long startTime;

    public AboutUpdateAction(SettingsActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public final Object execute() {
        android.widget.TextView statusView = activity.updateCheckStatusView;
        // The view may be null here; the check still starts and the checker receives the null
        // view.
        if (statusView != null) statusView.setText("检查中…");
        android.content.SharedPreferences prefs = activity.getSharedPreferences("about", android.content.Context.MODE_PRIVATE);
        new Thread(new UpdateChecker(
                activity, prefs, startTime, statusView)).start();
        return ShellChannel.UNIT;
    }
}
