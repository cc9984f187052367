/*
 * Adapts a stored one-argument callback to Android's checked-change listener, so that toggling a
 * compound button passes the new checked state to that callback as a Boolean.
 */
package app.core;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final LineAccessor onChange;

    public CheckChangeListener(LineAccessor onChange, int kind) {
        this.kind = kind;
        this.onChange = onChange;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LineAccessor onChange = this.onChange;
        // Both branches do the same thing, so kind never changes behaviour; the callback is
        // null-checked before it is called.
        switch (this.kind) {
            case 0:
                LyricHelper.checkParameterNotNull(onChange, "$onChange");
                onChange.apply2(Boolean.valueOf(isChecked));
                return;
            default:
                LyricHelper.checkParameterNotNull(onChange, "$onChange");
                onChange.apply2(Boolean.valueOf(isChecked));
                return;
        }
    }
}
