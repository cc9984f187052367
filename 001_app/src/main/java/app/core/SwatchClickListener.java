/*
 * A tap on one colour swatch of the settings colour picker: hands the swatch index to the
 * picker's callback. The dialog stays open; its close button re-renders the page.
 */
package app.core;

import android.view.View;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class SwatchClickListener implements View.OnClickListener {
    public final LineAccessor onPick;
    public final int index;
    public final SettingsActivity activity;

    public SwatchClickListener(LineAccessor onPick, int index, SettingsActivity activity) {
        this.onPick = onPick;
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        onPick.apply2(index);
    }
}
