/*
 * A posted task that places an app into a desktop slot only if that slot is still empty when the
 * task runs, so an assignment made in the meantime is not overwritten.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

public final class SlotAssignRunnable implements Runnable {
    public final DesktopActivity activity;
    public final int slot;
    public final String pkg;
    public final String label;

    public SlotAssignRunnable(int slot, DesktopActivity activity, String pkg, String label) {
        this.activity = activity;
        this.slot = slot;
        this.pkg = pkg;
        this.label = label;
    }

    @Override
    public final void run() {
        DesktopActivity desktop_activity = DesktopActivity.instance;
        DesktopActivity activity = this.activity;
        LyricHelper.checkParameterNotNull(activity, "this$0");
        String pkg = this.pkg;
        LyricHelper.checkParameterNotNull(pkg, "$pkg");
        String label = this.label;
        LyricHelper.checkParameterNotNull(label, "$label");
        DesktopView desktop = activity.desktop;
        if (desktop != null) {
            // If the slot is already taken, nothing happens.
            if (!desktop.surfaces.containsKey(slot)) {
                // The new AppInfo gets 0 and false for its value and locked fields.
                activity.placeItem(slot, new AppInfo(pkg, label, 0, false));
                return;
            }
            return;
        }
        LyricHelper.throwUninitialized("desktop");
        throw null;
    }
}
