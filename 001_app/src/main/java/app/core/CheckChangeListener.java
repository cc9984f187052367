package app.core;

import android.widget.CompoundButton;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final LineAccessor onChange;

    public CheckChangeListener(LineAccessor lineAccessor, int i) {
        this.kind = i;
        this.onChange = lineAccessor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        LineAccessor lineAccessor = this.onChange;
        switch (this.kind) {
            case 0:
                int i = SettingsActivity.defaultFlag;
                LyricHelper.checkParameterNotNull(lineAccessor, "$onChange");
                lineAccessor.apply2(Boolean.valueOf(z));
                return;
            default:
                int i2 = SettingsActivity.defaultFlag;
                LyricHelper.checkParameterNotNull(lineAccessor, "$onChange");
                lineAccessor.apply2(Boolean.valueOf(z));
                return;
        }
    }
}
