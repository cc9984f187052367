/*
 * Runnable that carries a few captured values to one of two jobs, chosen by mode. Mode 0 runs on
 * the UI thread of a DesktopActivity: it either loads the found lyrics text with its source label,
 * or, when no text was found, sets the track title, artist and playing flag. Any other mode posts
 * phone and password as a form to an endpoint built from the SettingsActivity's apiBase and the
 * action name. It turns the response or the error into a string and hands it to a LoginTask on the
 * UI thread.
 */
package app.core;

import android.app.Activity;
import android.widget.TextView;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public final class UiActionTask implements Runnable {

    /**
     * 0 means applying a lyrics result; any other value means the HTTP form post.
     */
    public final int mode;

    public final Activity activity;

    public final String primary;

    public final String secondary;

    public final String tertiary;

    public final Object extra;

    public final boolean flag;

    /**
     * The meaning of the generic fields depends on mode. In mode 0 they are lyrics, label, title,
     * artist and playing. In the other mode they are action, phone, password, status TextView and
     * a flag passed on to LoginTask.
     */
    public UiActionTask(Activity activity, String primary, String secondary, String tertiary, Object extra, boolean flag, int i) {
        this.mode = i;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                boolean flag = this.flag;
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = (DesktopActivity) this.activity;
                LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
                String label = this.secondary;
                LyricHelper.checkParameterNotNull(label, "$label");
                String title = this.tertiary;
                LyricHelper.checkParameterNotNull(title, "$t");
                String artist = (String) this.extra;
                LyricHelper.checkParameterNotNull(artist, "$a");
                String lyrics = this.primary;
                try {
                    // Non-null text is loaded with its source label; null means no lyrics were
                    // found, so the track is set instead with the playing flag.
                    if (lyrics != null) {
                        SelsaNorApp app = activity.app;
                        if (app == null) {
                            // If app is not initialized, throwUninitialized throws, and the catch
                            // below swallows that exception.
                            LyricHelper.throwUninitialized("app");
                            throw null;
                        }
                        app.getLyrics().loadLyrics(lyrics, label);
                    } else {
                        SelsaNorApp app = activity.app;
                        if (app == null) {
                            LyricHelper.throwUninitialized("app");
                            throw null;
                        }
                        app.getLyrics().setTrack(title, artist, flag);
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
            default: {
                // Unlike mode 0, this branch does network I/O, so Android requires it to run off
                // the main thread.
                int defaultFlag = SettingsActivity.defaultFlag;
                SettingsActivity activity = (SettingsActivity) this.activity;
                LyricHelper.checkParameterNotNull(activity, "this$0");
                String action = this.primary;
                LyricHelper.checkParameterNotNull(action, "$action");
                String phone = this.secondary;
                LyricHelper.checkParameterNotNull(phone, "$ph");
                String password = this.tertiary;
                LyricHelper.checkParameterNotNull(password, "$pw");
                TextView state = (TextView) this.extra;
                LyricHelper.checkParameterNotNull(state, "$state");
                Object result;
                try {
                    // Phone and password go in the POST body, so they stay out of the address.
                    HttpURLConnection connection = (HttpURLConnection) new URL(activity.apiBase + action + ".ashx").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        // Both values are URL-encoded as UTF-8, so characters such as '&' or '='
                        // in a password cannot break the form body.
                        out.write(("phone=" + URLEncoder.encode(phone, "UTF-8") + "&pwd=" + URLEncoder.encode(password, "UTF-8")).getBytes(Charsets2.UTF_8));
                    }
                    try (InputStream stream = connection.getInputStream()) {
                        LyricHelper.requireNonNullMessage(stream, "openStream(...)");
                        Charset charset = Charsets2.UTF_8;
                        InputStreamReader reader = new InputStreamReader(stream, charset);
                        // The whole response body is read as UTF-8 text; the try-with-resources
                        // blocks close the request and response streams.
                        result = UiUtilsKt.readAll(new BufferedReader(reader, 8192));
                    }
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // Any exception becomes a string starting with "ERR:" followed by its message, or
                // by its simple class name when it has no message, so LoginTask always gets a
                // string.
                Throwable error = Result2.exceptionOrNull(result);
                if (error != null) {
                    String message = error.getMessage();
                    result = "ERR:".concat(message == null ? error.getClass().getSimpleName() : message);
                }
                String response = (String) result;
                // LoginTask gets the status TextView and updates it from the UI thread, since
                // views must not be touched from this thread.
                activity.runOnUiThread(new LoginTask(activity, phone, state, this.flag, response));
                return;
            }
        }
    }
}
