/*
 * Callback for an item chosen in a picker tied to one desktop slot index. Kind 0 places an
 * AppEntry into that slot of the desktop layout as a new AppInfo and confirms with a toast. Any
 * other kind puts the pick into dock cell index (-1: the first free one) and saves the dock, launching
 * nothing: an AppEntry by its package name, a ShortcutItem by an act: command string.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class DesktopItemHandler extends AbstractAction implements LineAccessor {
    public final int kind;
    public final DesktopActivity activity;
    public final int index;

    public DesktopItemHandler(DesktopActivity activity, int index, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                DrawerItem item = (DrawerItem) obj;
                LyricHelper.checkParameterNotNull(item, "item");
                // Items other than AppEntry are ignored here and still return UNIT.
                if (item instanceof AppEntry) {
                    DesktopActivity desktopActivity = this.activity;
                    dev.selsanor.launcher.desktop.DesktopView desktopLayout = desktopActivity.desktop;
                    if (desktopLayout == null) {
                        LyricHelper.throwUninitialized("desktop");
                    }
                    String str = ((AppEntry) item).label;
                    desktopLayout.setItem(this.index, new AppInfo(((AppEntry) item).pkg, str, 0, false));
                    desktopActivity.reloadSlot(this.index);
                    desktopActivity.showToast("已放入「" + str + "」");
                }
                return ShellChannel.UNIT;
            default:
                DrawerItem item2 = (DrawerItem) obj;
                LyricHelper.checkParameterNotNull(item2, "item");
                if (item2 instanceof AppEntry) {
                    DesktopActivity.addToDock(this.index, this.activity, ((AppEntry) item2).pkg, ((AppEntry) item2).label);
                } else if (item2 instanceof ShortcutItem) {
                    int ordinal = ((ShortcutItem) item2).kind.ordinal();
                    // Maps the ShortcutItem kind's ordinal to a command: 0 act:SETTINGS, 1 act:HOME, 2
                    // act:RESTART, 3 act:LAYOUT, 4 act:SINGLE, 5 act:DUAL. For example, ordinal 3
                    // gives act:LAYOUT, while any later ordinal gives null and nothing is
                    // added to the dock.
                    String action = ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? ordinal != 5 ? null : "act:DUAL" : "act:SINGLE" : "act:LAYOUT" : "act:RESTART" : "act:HOME" : "act:SETTINGS";
                    if (action != null) {
                        DesktopActivity.addToDock(this.index, this.activity, action, ((ShortcutItem) item2).label);
                    }
                }
                return ShellChannel.UNIT;
        }
    }
}
