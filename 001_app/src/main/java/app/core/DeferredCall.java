/*
 * Wraps a DesktopView and an index into a Runnable so refreshSlot(index) can be posted and
 * executed later. The mode chosen at construction selects a branch in run, but every branch
 * currently does the same null check and call, so mode has no effect on behaviour. owner must be
 * non-null when run executes, or the check in LyricHelper rejects it.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

public final class DeferredCall implements Runnable {
    public final int mode;
    public final DesktopView owner;
    public final int index;

    public DeferredCall(DesktopView owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DesktopView desktopLayout = this.owner;
                LyricHelper.checkParameterNotNull(desktopLayout, "this$0");
                desktopLayout.refreshSlot(this.index);
                return;
            case 1:
                DesktopView desktopLayout2 = this.owner;
                LyricHelper.checkParameterNotNull(desktopLayout2, "this$0");
                desktopLayout2.refreshSlot(this.index);
                return;
            default:
                DesktopView desktopLayout3 = this.owner;
                LyricHelper.checkParameterNotNull(desktopLayout3, "this$0");
                desktopLayout3.refreshSlot(this.index);
                return;
        }
    }
}
