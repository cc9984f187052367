/*
 * Runnable that downloads a version descriptor from a fixed URL, parses it as JSON and hands the
 * version fields to the settings screen. The network read blocks, so run is meant for a background
 * thread, and all UI work is posted through runOnUiThread. On success UpdateCheckRunnable receives
 * the parsed fields together with the prefs, status view and timestamp passed in. On any failure,
 * a TextUpdater is posted for the same status view.
 */
package app.core;

import android.content.SharedPreferences;
import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import kotlin.text.Charsets;

public final class UpdateChecker implements Runnable {
  public final SettingsActivity settings;
  public final SharedPreferences prefs;
  /**
   * Not read here; it is passed to UpdateCheckRunnable along with the fetched versionCode.
   */
  public final long timestamp;
  public final TextView statusView;

  public UpdateChecker(SettingsActivity settings,
                       SharedPreferences prefs,
                       long timestamp,
                       TextView statusView) {
    this.settings = settings;
    this.prefs = prefs;
    this.timestamp = timestamp;
    this.statusView = statusView;
  }

  @Override
  public final void run() {
    SharedPreferences prefs = this.prefs;
    long timestamp = this.timestamp;
    TextView statusView = this.statusView;
    SettingsActivity settings = this.settings;
    LyricHelper.checkParameterNotNull(settings, "this$0");
    Object result;
    try {
      // Blocking network I/O; called on the main thread, Android throws
      // NetworkOnMainThreadException, which would land in the catch and show the failure text.
      InputStream stream = new URL("http://203.0.113.10/version.json").openStream();
      LyricHelper.requireNonNullMessage(stream, "openStream(...)");
      Charset charset = Charsets.UTF_8;
      InputStreamReader reader = new InputStreamReader(stream, charset);
      String body = UiUtilsKt.readAll(new BufferedReader(reader, 8192));
      JSONObject object = new JSONObject(body);
      // Missing keys default to 0 and empty strings, so a body of {} still reaches
      // UpdateCheckRunnable with versionCode 0.
      long versionCode = object.optLong("versionCode", 0L);
      String versionName = object.optString("versionName", "");
      String apk = object.optString("apk", "");
      // The check time is formatted with a fixed pattern and Locale.CHINA, independent of the
      // device locale.
      String checkedAt = new SimpleDateFormat("M\u6708d\u65e5 HH:mm", Locale.CHINA).format(new Date());
      settings.runOnUiThread(new UpdateCheckRunnable(prefs, checkedAt, versionCode, timestamp, statusView, versionName, settings, apk));
      result = kotlin.Unit.INSTANCE;
    } catch (Throwable e) {
      result = new Failure(e);
    }
    // On any failure, update the status text on the UI thread.
    if (Result2.exceptionOrNull(result) != null) {
      settings.runOnUiThread(new TextUpdater(statusView, 0));
    }
  }
}
