/*
 * What a confirmed QR login does (the poll reply of PollWorker, a JSONObject with token, phone,
 * level and expire): store them as LoginTask mode 1 does (PrefsStore.storeLogin), say so and
 * re-render the settings page.
 */
package app.core;

import dev.selsanor.launcher.settings.SettingsActivity;

import org.json.JSONObject;

public final class QrLoginCallback implements LineAccessor {
    public final SettingsActivity activity;

    public QrLoginCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object apply2(Object value) {
        JSONObject o = (JSONObject) value;
        PrefsStore s = activity.getAppState();
        s.storeLogin(o, s.getLoginPhone());
        activity.showToast("扫码登录成功");
        activity.showPage(activity.currentPage);
        return ShellChannel.UNIT;
    }
}
