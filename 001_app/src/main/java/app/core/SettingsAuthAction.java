/*
 * A shared action for the login and register buttons. It holds two pairs, a status view and the
 * activity, and on execute forwards all of them to SettingsActivity.submitAuth, with "reg" when
 * mode is 0 and "login" for any other mode. It returns the UNIT marker.
 */
package app.core;

import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

/** 登录/注册按钮共用：mode == 0 提交 "reg"，否则提交 "login"。 */
public final class SettingsAuthAction extends AbstractAction
        implements Action {
    public final Pair first;
    public final Pair second;
    public final TextView statusView;
    public final SettingsActivity activity;
    public final int mode;

    public SettingsAuthAction(Pair first, Pair second, TextView statusView,
                       SettingsActivity activity, int mode) {
        super();
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.statusView = statusView;
        this.activity = activity;
    }

    @Override
    public final Object execute() {
        int m = this.mode;
        // Any nonzero mode, not only 1, submits as login.
        if (m == 0) {
            dev.selsanor.launcher.settings.SettingsActivity.submitAuth(
                    this.first, this.second, this.statusView, this.activity, "reg");
            return ShellChannel.UNIT;
        }
        dev.selsanor.launcher.settings.SettingsActivity.submitAuth(
                this.first, this.second, this.statusView, this.activity, "login");
        return ShellChannel.UNIT;
    }
}
