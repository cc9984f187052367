/*
 * Runs one of four dock actions for a single app entry, chosen by the kind given to the
 * constructor: open the entry's options menu, add the app to the first empty dock slot, or set its
 * launch mode to automatic or fullscreen. Every branch reads the desktop layout from the activity
 * at call time. The add branch builds a complete dock list and hands it back to the layout in one
 * setDockEntries call. The method always returns kotlin.Unit.INSTANCE.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.util.ArrayList;
import java.util.List;

public final class DockTask extends AbstractAction implements Action {
    @Override
    public Object execute() {
        final String pkg = target;
        final String label = this.label;
        final DesktopActivity act = activity;
        final int dockKindPin = 0;
        final int dockKindAdd = 1;
        final int dockKindKeepAuto = 2;
        final int dockKindFullscreen = 3;
        // Kind 0 shows options, 1 adds to the dock and 2 sets auto mode; any other value, not only
        // 3, takes the fullscreen branch.
        switch (kind) {
            case dockKindPin: {
                final DesktopView layout = act.desktop;
                // A null layout is reported through throwUninitialized, and the throw null after
                // it ensures the branch never goes on with a null layout.
                if (layout == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                DesktopActivity.showOpenModePicker(layout.getSlotCount(), act, label, pkg);
                return kotlin.Unit.INSTANCE;
            }
            case dockKindAdd: {
                // The whole add branch runs inside a try that catches any Throwable, so a failure
                // shows no toast and the call still returns UNIT.
                try {
                    final DesktopView layout = act.desktop;
                    if (layout == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    List<DockEntry> shown = layout.getSpec().dock.entries;
                    // This is a linear search for the package among the shown entries, and inAt
                    // stays -1 if the package is absent. The toast reports a 1-based slot, so
                    // index 2 shows as slot 3.
                    int inAt = -1;
                    int i = 0;
                    for (final DockEntry it : shown) {
                        if (LyricHelper.equalsNullable(it.packageName, pkg)) {
                            inAt = i;
                            break;
                        }
                        i++;
                    }
                    if (inAt >= 0) {
                        act.showToast("「" + label + "」已经在左侧栏第 " + (inAt + 1) + " 格了");
                        break;
                    }
                    final ArrayList<DockEntry> copied = new ArrayList<>(shown);
                    // Pad the dock to its six slots before looking for a free one.
                    while (copied.size() < 6) {
                        copied.add(new DockEntry("", ""));
                    }
                    // A slot is free when its package name is empty, and the first such index
                    // wins. For example, [a, "", b] padded to six puts the app at index 1 and
                    // reports slot 2. With no empty slot, only the full-dock toast is shown.
                    int free = -1;
                    int idx = 0;
                    for (DockEntry dockEntry : copied) {
                        if (dockEntry.packageName.length() == 0) {
                            free = idx;
                            break;
                        }
                        idx++;
                    }
                    if (free < 0) {
                        act.showToast("左侧栏满了：先清掉一格再加");
                        break;
                    }
                    copied.set(free, new DockEntry(pkg, label));
                    // The layout is read again before committing, with the same null check as
                    // above.
                    final DesktopView current = act.desktop;
                    if (current == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    current.setDockEntries(copied);
                    act.showToast("已加入左侧栏第 " + (free + 1) + " 格");
                    break;
                } catch (Throwable it) {
                }
                return kotlin.Unit.INSTANCE;
            }
            case dockKindKeepAuto: {
                // Both launch-mode branches store the mode through setLaunchMode and then confirm
                // with a toast.
                DesktopActivity.setLaunchMode(act, label, "auto");
                act.showToast("「" + pkg + "」改回自动找位置");
                return kotlin.Unit.INSTANCE;
            }
            default: {
                DesktopActivity.setLaunchMode(act, label, "fullscreen");
                act.showToast("以后点「" + pkg + "」就全屏打开");
                return kotlin.Unit.INSTANCE;
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    public final int kind;
    public final DesktopActivity activity;
    public final String label;
    public final String target;

    /**
     * kind selects the branch in execute, and the other arguments are stored for that branch to
     * use.
     */
    public DockTask(int kind, DesktopActivity act, String label, String pkg) {
        super();
        this.kind = kind;
        this.activity = act;
        this.label = label;
        this.target = pkg;
    }
}
