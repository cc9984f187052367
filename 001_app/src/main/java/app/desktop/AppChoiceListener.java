/*
 * Applies a choice from a dialog listing values for one app slot. The dialog is dismissed first,
 * then the slot is replaced by a new AppItem that keeps the package, label and flags but takes
 * values[w] as its third value. Because w indexes the array directly, the values must line up with
 * the dialog's entries, and an index outside the array throws.
 */
package app.desktop;

import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class AppChoiceListener implements DialogInterface.OnClickListener {
    public final DesktopActivity activity;
    public final int slot;
    public final AppItem app;
    public final int[] values;

    public AppChoiceListener(DesktopActivity activity, int slot, AppItem app, int[] values) {
        this.activity = activity;
        this.slot = slot;
        this.app = app;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        DesktopActivity current = DesktopActivity.instance;
        DesktopActivity this$0 = this.activity;
        RuntimeHelpers.checkParam(this$0, "this$0");
        AppItem app = this.app;
        RuntimeHelpers.checkParam(app, "$app");
        int[] vals = this.values;
        RuntimeHelpers.checkParam(vals, "$vals");
        d.dismiss();
        DesktopView desktopView = this$0.desktop;
        if (desktopView != null) {
            desktopView.setSlot(this.slot, new AppItem(app.pkg, app.label, vals[w], app.flags));
        } else {
            RuntimeHelpers.throwUninitialized("desktop");
            throw null;
        }
    }
}
