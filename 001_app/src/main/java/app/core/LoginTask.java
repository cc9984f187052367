/*
 * Runs the login or register exchange as two tasks of one class, with the constructor choosing the
 * mode. The LoginActivity constructor creates the network step. That step posts the form, turns
 * any failure into "ERR:" text, and hands the response text to a LoginResultTask on the UI thread.
 * The SettingsActivity constructor creates a parsing step. On an ok reply it stores the login and
 * redraws the current page; otherwise it writes a prefixed failure message into a text view.
 */
package app.core;

import android.app.Activity;
import android.widget.TextView;

import dev.selsanor.launcher.account.LoginActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Mode 0 sends a login or register request in the background; mode 1 applies the response in the settings screen.
 */
public final class LoginTask implements Runnable {
    public final int mode;
    public final boolean isRegister;
    public final String phone;
    public final Object state;
    public final Activity activity;
    public final String action;

    /**
     * For mode 0, state holds the password string and action names the endpoint.
     */
    public LoginTask(final LoginActivity activity, final String action, final String phone, final String state, final boolean isRegister) {
        this.mode = 0;
        this.activity = activity;
        this.action = action;
        this.phone = phone;
        this.state = state;
        this.isRegister = isRegister;
    }

    /**
     * For mode 1 the argument order differs: phone carries the response body to parse, state is
     * the status view, and action is passed to storeLogin.
     */
    public LoginTask(final SettingsActivity activity, final String action, final TextView state, final boolean isRegister, final String phone) {
        this.mode = 1;
        this.activity = activity;
        this.action = action;
        this.state = state;
        this.isRegister = isRegister;
        this.phone = phone;
    }

    @Override
    public final void run() {
        final boolean isRegister = this.isRegister;
        final String phone = this.phone;
        final Object state = this.state;
        final String action = this.action;
        final Activity activity = this.activity;
        switch (this.mode) {
            case 0: {
                final LoginActivity loginActivity = (LoginActivity) activity;
                final String pwd = (String) state;
                Object runCatching;
                try {
                    // Phone and password go in the POST body, so they stay out of the address.
                    final HttpURLConnection connection = (HttpURLConnection) new URL(loginActivity.baseUrl + action + ".ashx").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        // Both values are percent-encoded, so characters such as & or = in a
                        // password cannot split the form fields.
                        out.write(("phone=" + URLEncoder.encode(phone, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8")).getBytes(Charsets2.UTF_8));
                    }
                    try (InputStream stream = connection.getInputStream()) {
                        final Charset charset = Charsets2.UTF_8;
                        final InputStreamReader reader = new InputStreamReader(stream, charset);
                        // getInputStream throws on an HTTP error status, so server errors reach
                        // the same catch as network failures.
                        runCatching = UiUtilsKt.readAll(new BufferedReader(reader, 8192));
                    }
                } catch (Throwable e) {
                    runCatching = new Failure(e);
                }
                final Throwable exceptionOrNull = Result2.exceptionOrNull(runCatching);
                if (exceptionOrNull != null) {
                    final String message = exceptionOrNull.getMessage();
                    // Every failure becomes a String that starts with "ERR:", so the UI step
                    // always receives text. A timeout with a null message, for example, becomes
                    // "ERR:SocketTimeoutException".
                    runCatching = "ERR:".concat(message == null ? exceptionOrNull.getClass().getSimpleName() : message);
                }
                final String response = (String) runCatching;
                loginActivity.runOnUiThread(new LoginResultTask(loginActivity, isRegister, response));
                return;
            }
            default: {
                final SettingsActivity settingsActivity = (SettingsActivity) activity;
                final TextView stateView = (TextView) state;
                Object parsed;
                try {
                    parsed = new JSONObject(phone);
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                final boolean failed = parsed instanceof Failure;
                String message = null;
                final JSONObject jsonObject = (JSONObject) (failed ? null : parsed);
                // Text that does not parse, or JSON without ok set to true, falls to the failure
                // branch. This includes the "ERR:" strings from the network step.
                if (jsonObject != null && jsonObject.optBoolean("ok")) {
                    settingsActivity.getAppState().storeLogin(jsonObject, action);
                    settingsActivity.showPage(settingsActivity.currentPage);
                } else {
                    final String prefix = isRegister ? "\u6ce8\u518c\u5931\u8d25\uff1a" : "\u767b\u5f55\u5931\u8d25\uff1a";
                    if (jsonObject != null) {
                        message = jsonObject.optString("msg");
                    }
                    // When no JSON was parsed, the first 60 characters of the raw text follow the
                    // prefix. Parsed JSON without msg shows an empty message, because optString
                    // returns "" rather than null.
                    stateView.setText(prefix.concat(message == null ? kotlin.text.StringsKt.take(phone, 60) : message));
                }
                return;
            }
        }
    }
}
