package app.core;

import android.content.SharedPreferences;

public final class AboutPrefToggleAction extends AbstractAction implements LineAccessor {
    /**
     * Selects which preference key apply2 writes: 0 picks crash_report, and any other value picks
     * auto_check.
     */
    public final int stepKind;
    public final SharedPreferences preferences;

    public AboutPrefToggleAction(final SharedPreferences preferences, final int stepKind) {
        this.stepKind = stepKind;
        this.preferences = preferences;
    }

    @Override
    public final Object apply2(final Object obj) {
        // The argument must be a Boolean; a null argument fails when unboxed, and any other type
        // fails the cast before anything is written.
        switch (this.stepKind) {
            case 0:
                final boolean crashReport = (Boolean) obj;
                UiUtils.putBoolean(this.preferences, "crash_report", crashReport);
                return ShellChannel.UNIT;
            // Every nonzero stepKind lands here, so values like 1 or 5 both write auto_check.
            default:
                final boolean autoCheck = (Boolean) obj;
                UiUtils.putBoolean(this.preferences, "auto_check", autoCheck);
                return ShellChannel.UNIT;
        }
    }
}
