/*
 * Handles an item picked for a target index. Kind 0 puts an AppEntry into pane slot index as a new
 * AppItem and shows a toast, ignoring other item types. Other kinds put the item into dock
 * position index through placeDockEntry: apps by their key, action shortcuts by an "act:" key
 * derived from the action. Both branches return AppRuntime.UNIT.
 */
package app.desktop;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class DockDropAction extends BaseLambda implements OneArgAction {
    public final int kind;
    public final DesktopActivity activity;
    public final int index;

    /**
     * Argument order is (activity, index, kind), while the fields are assigned kind first.
     */
    public DockDropAction(DesktopActivity desktopActivity, int i, int i2) {
        super();
        this.kind = i2;
        this.activity = desktopActivity;
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                DesktopEvent item = (DesktopEvent) obj;
                Checks.checkNotNullParameter(item, "item");
                if (item instanceof AppEntry) {
                    DesktopActivity desktopActivity = this.activity;
                    DesktopView desktopView = desktopActivity.desktop;
                    if (desktopView == null) {
                        Checks.throwUninitialized("desktop");
                        throw null;
                    }
                    AppEntry appEntry = (AppEntry) item;
                    desktopView.setSlot(this.index, new AppItem(appEntry.key, appEntry.label, 0, false));
                    desktopActivity.toast("已放入「" + appEntry.label + "」");
                }
                return AppRuntime.UNIT;
            default:
                DesktopEvent item2 = (DesktopEvent) obj;
                Checks.checkNotNullParameter(item2, "item");
                boolean isApp = item2 instanceof AppEntry;
                int i = this.index;
                DesktopActivity desktopActivity2 = this.activity;
                if (isApp) {
                    AppEntry appEntry2 = (AppEntry) item2;
                    DesktopActivity.placeDockEntry(i, desktopActivity2, appEntry2.key, appEntry2.label);
                } else if (item2 instanceof ActionShortcut) {
                    ActionShortcut actionShortcut = (ActionShortcut) item2;
                    int ordinal = actionShortcut.action.ordinal();
                    // Keyed by enum ordinal: 0 SETTINGS, 1 HOME, 2 RESTART, 3 LAYOUT, 4 SINGLE, 5
                    // DUAL; any other ordinal gives null and nothing is placed. Reordering the
                    // action enum changes which key is stored.
                    String str = ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? ordinal != 5 ? null : "act:DUAL" : "act:SINGLE" : "act:LAYOUT" : "act:RESTART" : "act:HOME" : "act:SETTINGS";
                    if (str != null) {
                        DesktopActivity.placeDockEntry(i, desktopActivity2, str, actionShortcut.label);
                    }
                }
                return AppRuntime.UNIT;
        }
    }
}
