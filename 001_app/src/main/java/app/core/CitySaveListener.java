/*
 * Save button of the weather-city dialog: stores the trimmed city under weather_city, refreshes
 * the weather at once and re-renders the settings page.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class CitySaveListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final SettingsActivity activity;
    public final ObjectHolder city;

    public CitySaveListener(EditText input, SettingsActivity activity, ObjectHolder city) {
        this.input = input;
        this.activity = activity;
        this.city = city;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString().trim();
        city.value = value;
        activity.getAppState().prefs.edit().putString("weather_city", value).apply();
        ShellChannel.refreshWeather(true);
        activity.showToast(value.isEmpty() ? "已清除天气地区" : "天气地区：" + value);
        activity.showPage(activity.currentPage);
    }
}
