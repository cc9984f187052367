/*
 * Callback for a chip switch: given the new on/off state, it stores it in shared preferences under
 * a key built from the chip id, e.g. "chip_3", then shows a toast naming the chip through the
 * settings activity.
 */
package app.core;

import android.content.SharedPreferences;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class ChipToggleListener extends AbstractAction implements LineAccessor {
    public final ObjectHolder prefs;
    public final int chipId;
    public final SettingsActivity settingsActivity;
    public final String chipName;

    public ChipToggleListener(ObjectHolder prefs, int chipId, SettingsActivity settingsActivity, String chipName) {
        this.prefs = prefs;
        this.chipId = chipId;
        this.settingsActivity = settingsActivity;
        this.chipName = chipName;
    }

    @Override
    public final Object apply2(Object value) {
        // The argument must be a Boolean; any other type fails the cast, and null fails the
        // unboxing.
        boolean isOn = (Boolean) value;
        ((SharedPreferences) this.prefs.value).edit().putBoolean("chip_" + this.chipId, isOn).apply();
        // The toast prefix depends on the new state, and the chip name sits between fixed strings.
        this.settingsActivity.showToast((isOn ? "\u9876\u680f\u663e\u793a\u300c" : "\u9876\u680f\u9690\u85cf\u300c") + this.chipName + "\u300d");
        // The shared unit value is the callback's return value.
        return ShellChannel.UNIT;
    }
}
