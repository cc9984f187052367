/*
 * Action run when a dock entry is long-pressed. It passes the entry's package name to the dock's
 * remove-app callback, if one is set, and returns the unit value.
 */
package app.core;

import android.util.Log;

public final class DockLongPressAction extends AbstractAction implements Action {
    public final int mode;
    public final DockBar dock;
    public final DockEntry entry;

    /**
     * The order of the constructor arguments picks the mode: dock first gives mode 0, and entry
     * first gives mode 1.
     */
    public DockLongPressAction(DockBar dock, DockEntry dockEntry) {
        super();
        this.mode = 0;
        this.dock = dock;
        this.entry = dockEntry;
    }

    public DockLongPressAction(DockEntry dockEntry, DockBar dock) {
        super();
        this.mode = 1;
        this.entry = dockEntry;
        this.dock = dock;
    }

    @Override
    public final Object execute() {
        switch (this.mode) {
            case 0:
                LineAccessor lineAccessor = dock.getOnRemoveApp();
                if (lineAccessor != null) {
                    lineAccessor.apply2(entry.packageName);
                }
                return ShellChannel.UNIT;
            // Mode 1 does the same work as mode 0, but first logs the package name under the
            // TOUCHDBG tag.
            default:
                DockEntry dockEntry = entry;
                Log.i("TOUCHDBG", "dock long-press pkg=" + dockEntry.packageName);
                LineAccessor lineAccessor2 = dock.getOnRemoveApp();
                if (lineAccessor2 != null) {
                    lineAccessor2.apply2(dockEntry.packageName);
                }
                return ShellChannel.UNIT;
        }
    }
}
