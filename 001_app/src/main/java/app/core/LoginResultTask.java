/*
 * Runs on the UI thread with the reply of LoginActivity's login or register request (LoginTask
 * mode 0; a network error arrives as "ERR:<message>"). On success it stores token, phone, level and
 * expiry like LoginTask mode 1 and shows them; otherwise the server's msg (or the first 60
 * characters of the body). Either way the two buttons work again.
 */
package app.core;

import dev.selsanor.launcher.account.LoginActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import org.json.JSONObject;

public final class LoginResultTask implements Runnable {
    public final LoginActivity activity;
    public final boolean isRegister;
    public final String body;

    public LoginResultTask(LoginActivity activity, boolean isRegister, String body) {
        this.activity = activity;
        this.isRegister = isRegister;
        this.body = body;
    }

    @Override
    public void run() {
        LoginActivity act = activity;
        JSONObject o;
        try {
            o = new JSONObject(body);
        } catch (Throwable e) {
            o = null;
        }
        act.loginBtn.setEnabled(true);
        act.regBtn.setEnabled(true);
        if (o != null && o.optBoolean("ok")) {
            PrefsStore s = LyricHelper.appOf(act).getConfig();
            s.storeLogin(o, act.phoneEt.getText().toString().trim());
            act.status.setText((isRegister ? "注册成功：" : "登录成功：") + s.getLoginPhone()
                    + "（" + SettingsActivity.planLabel(s.getLoginLevel()) + "）"
                    + (s.getLoginExpire().length() > 0 ? "，到期 " + s.getLoginExpire() : ""));
        } else {
            act.status.setText((isRegister ? "注册失败：" : "登录失败：")
                    + (o != null ? o.optString("msg") : kotlin.text.StringsKt.take(body, 60)));
        }
    }
}
