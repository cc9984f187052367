/*
 * Looks up the account for a token in two steps. Mode 0 sends a GET to baseUrl + "me.ashx" with
 * the encoded token, reads the body, turns failures into "ERR:" text, and posts a new mode 1 task
 * carrying that text to the UI thread. Mode 1 parses the text as JSON. On ok it saves the phone
 * and level into the app config and shows a status line; otherwise it shows a prefixed error with
 * the server message or the start of the raw text.
 */
package app.core;

import android.widget.TextView;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.account.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Mode 0 queries the account for a token in the background; mode 1 shows the response on the UI thread.
 */
public final class UserInfoTask implements Runnable {
    public final int mode;
    public final SelsaNorApp app;
    public final LoginActivity activity;
    public final String token;

    /**
     * The two constructors differ only in argument order, and that order picks the mode:
     * (activity, token, app) is mode 0.
     */
    public UserInfoTask(final LoginActivity activity, final String token, final SelsaNorApp app) {
        this.mode = 0;
        this.activity = activity;
        this.token = token;
        this.app = app;
    }

    /**
     * In mode 1 the token field carries the response text from mode 0, not a token.
     */
    public UserInfoTask(final LoginActivity activity, final SelsaNorApp app, final String token) {
        this.mode = 1;
        this.activity = activity;
        this.app = app;
        this.token = token;
    }

    @Override
    public final void run() {
        final String token = this.token;
        final SelsaNorApp app = this.app;
        final LoginActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Object result;
                try {
                    // The token is percent-encoded into the query string, and openStream issues a
                    // plain GET.
                    final InputStream stream = new URL(activity.baseUrl + "me.ashx?token=" + URLEncoder.encode(token, "UTF-8")).openStream();
                    final Charset charset = Charsets2.UTF_8;
                    final InputStreamReader reader = new InputStreamReader(stream, charset);
                    result = UiUtilsKt.readAll(new BufferedReader(reader, 8192));
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                final Throwable error = Result2.exceptionOrNull(result);
                if (error != null) {
                    final String message = error.getMessage();
                    // Failures use the same mapping as login: a message "x" becomes "ERR:x", and a
                    // null message is replaced by the exception class name.
                    result = "ERR:".concat(message == null ? error.getClass().getSimpleName() : message);
                }
                final String response = (String) result;
                activity.runOnUiThread(new UserInfoTask(activity, app, response));
                return;
            }
            default: {
                Object parsed;
                try {
                    parsed = new JSONObject(token);
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                final boolean failed = parsed instanceof Failure;
                String message = null;
                final JSONObject jsonObject = (JSONObject) (failed ? null : parsed);
                if (jsonObject != null && jsonObject.optBoolean("ok")) {
                    final PrefsStore config = app.getConfig();
                    // A missing phone keeps the saved one by passing it as the default; a missing
                    // level becomes "normal".
                    final String phone = jsonObject.optString("phone", app.getConfig().getLoginPhone());
                    config.setLoginPhone(phone);
                    final PrefsStore config1 = app.getConfig();
                    final String level = jsonObject.optString("level", "normal");
                    config1.setLoginLevel(level);
                    final String expire = jsonObject.optString("expire");
                    final TextView statusView = activity.status;
                    // The status is read back from the config after saving, so it shows the values
                    // just stored. Only level "vip" gets the first label; every other level gets
                    // the second.
                    final String loginPhone = app.getConfig().getLoginPhone();
                    final String levelName = app.getConfig().getLoginLevel().equals("vip") ? "\u4f1a\u5458" : "\u666e\u901a\u4f1a\u5458";
                    statusView.setText("\u5f53\u524d\uff1a" + loginPhone + "\uff08" + levelName + "\uff09"
                            + (expire.length() > 0 ? "\uff0c\u5230\u671f ".concat(expire) : ""));
                } else {
                    final TextView statusView = activity.status;
                    if (jsonObject != null) {
                        message = jsonObject.optString("msg");
                    }
                    // Without parseable JSON, the first 80 characters of the raw text are shown,
                    // for example an "ERR:" string from mode 0.
                    statusView.setText("\u67e5\u8be2\u5931\u8d25\uff1a".concat(message == null ? kotlin.text.StringsKt.take(token, 80) : message));
                }
                return;
            }
        }
    }
}
