package app.core;

import android.content.SharedPreferences;

public final class PrefToggleAction2 extends AbstractAction implements LineAccessor {
    public final int stepKind;
    public final SharedPreferences preferences;

    public PrefToggleAction2(final SharedPreferences sharedPreferences, final int i) {
        this.stepKind = i;
        this.preferences = sharedPreferences;
    }

    @Override
    public final Object apply2(final Object obj) {
        switch (this.stepKind) {
            case 0:
                final boolean z = (Boolean) obj;
                UiUtils.putBoolean(this.preferences, "crash_report", z);
                return ShellChannel.UNIT;
            default:
                final boolean z2 = (Boolean) obj;
                UiUtils.putBoolean(this.preferences, "auto_check", z2);
                return ShellChannel.UNIT;
        }
    }
}
