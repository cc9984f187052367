/*
 * A dialog click handler that dismisses the dialog and stores the app into the slot. The slot
 * value is taken from values at the chosen index, and the app's package, label and locked flag are
 * kept.
 */
package app.core;

import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

public final class SlotPickListener implements DialogInterface.OnClickListener {
    public final DesktopActivity activity;
    public final int slot;
    public final AppInfo app;
    public final int[] values;

    public SlotPickListener(DesktopActivity activity, int slot, AppInfo app, int[] values) {
        this.activity = activity;
        this.slot = slot;
        this.app = app;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int valueIndex) {
        DesktopActivity desktop_activity = DesktopActivity.current;
        DesktopActivity activity = this.activity;
        LyricHelper.checkParameterNotNull(activity, "this$0");
        AppInfo app = this.app;
        LyricHelper.checkParameterNotNull(app, "$app");
        int[] values = this.values;
        LyricHelper.checkParameterNotNull(values, "$vals");

        // The dialog is dismissed before the desktop check, so it closes even when the desktop is
        // uninitialized and the call then throws.
        dialogInterface.dismiss();
        DesktopView desktop = activity.desktop;
        if (desktop != null) {

            // valueIndex must be a valid index into values: with {1, 2, 4}, choice 2 stores 4.
            int value = values[valueIndex];
            String pkg = app.pkg;
            LyricHelper.checkParameterNotNull(pkg, "pkg");
            String label = app.label;
            LyricHelper.checkParameterNotNull(label, "label");
            activity.placeItem(this.slot, new AppInfo(pkg, label, value, app.locked));
            return;
        }
        LyricHelper.throwUninitialized("desktop");
        throw null;
    }
}
