/*
 * One Applier serves five separate settings callbacks, chosen by the kind given to the
 * constructor. self and owner are stored as Object and each branch casts them to the types it
 * needs, so a kind must be paired with matching objects or the cast fails. Kind 0 swaps a dock
 * entry for a picked app. Kinds 1 and 3 store boolean switches. Kind 2 and the default turn a
 * chosen option string into a clamped integer preference. Every branch returns ShellChannel.UNIT.
 */
package app.core;

import android.widget.TextView;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.util.ArrayList;

public final class SettingsChoiceCallback extends AbstractAction implements LineAccessor {
    @Override
    public Object apply2(Object arg0) {
        final Object self = this.self;
        final Object owner = this.owner;
        final int dockEntrySwap = 0;
        final int toolPanelEnabled = 1;
        final int toolPanelWidth = 2;
        final int followMusicColor = 3;
        switch (kind) {
            case dockEntrySwap: {
                // Only an AppEntry replaces anything; any other item type goes straight to the
                // return with no change.
                final DrawerItem it = (DrawerItem) arg0;
                LyricHelper.checkParameterNotNull(it, "item");
                if (it instanceof AppEntry) {
                    final DesktopActivity appAct = (DesktopActivity) self;
                    final String pkg = (String) owner;
                    dev.selsanor.launcher.desktop.DesktopView layout = appAct.desktop;
                    if (layout == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    // Builds a new list of the same length, replacing every entry whose package
                    // equals pkg with the picked app and keeping the rest. This preserves slot
                    // order and empty slots.
                    Iterable<DockEntry> list = layout.getSpec().dock.entries;
                    ArrayList<DockEntry> kept = new ArrayList<DockEntry>(CollectionUtils.sizeOrDefault(list, 10));
                    for (DockEntry dockEntry : list) {
                        final DockEntry selected = (LyricHelper.equalsNullable(dockEntry.packageName, pkg)) ? new DockEntry(((AppEntry) it).pkg, ((AppEntry) it).label) : dockEntry;
                        kept.add(selected);
                    }
                    layout = appAct.desktop;
                    if (layout == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    layout.setDockEntries(kept);
                    appAct.showToast("已换成「" + ((AppEntry) it).label + "」");
                }
                return ShellChannel.UNIT;
            }
            case toolPanelEnabled: {
                final boolean on = (Boolean) arg0;
                final ToolPanelPrefs store = (ToolPanelPrefs) self;
                final SettingsActivity act = (SettingsActivity) owner;
                // Saves the tool-panel switch under enabled_v2, and the toast tells the user where
                // the change will appear.
                UiUtils.putBoolean(store.prefs, "enabled_v2", on);
                act.showToast(on ? "回桌面就能看到左侧工具面板" : "已关闭左侧工具面板");
                return ShellChannel.UNIT;
            }
            case toolPanelWidth: {
                final ToolPanelPrefs store = (ToolPanelPrefs) self;
                final String[] opts = (String[]) owner;
                // Maps the chosen index to its option string, using 170 when the index is out of
                // range, then clamps the result to 120..260. For example, option "300" is stored
                // as 260. Option strings must parse as integers, or parseInt throws.
                final int selectedIdx = ((Number) arg0).intValue();
                String raw = "170";
                if (selectedIdx >= 0 && selectedIdx <= kotlin.collections.ArraysKt.getLastIndex(opts)) {
                    raw = opts[selectedIdx];
                }
                int value = Integer.parseInt(raw);
                store.prefs.edit().putInt("width_dp", LyricHelper.clampInt(value, 120, 260)).apply();
                return ShellChannel.UNIT;
            }
            case followMusicColor: {
                // Stores follow_music_color. When it is turned on, this rebinds the media listener
                // and warns if notification access is still missing. The status text is refreshed
                // in every case.
                final boolean follow = (Boolean) arg0;
                final SettingsActivity act = (SettingsActivity) self;
                final TextView statusView = (TextView) owner;
                final PrefsStore state = act.getAppState();
                UiUtils.putBoolean(state.prefs, "follow_music_color", follow);
                if (follow) {
                    MediaListenerHelper.rebindListener(act);
                    if (!MediaListenerHelper.isListenerAccessGranted(act)) {
                        act.showToast("还差「通知使用权」，点下面那行去开");
                    }
                }
                act.updateStatusText(statusView);
                return ShellChannel.UNIT;
            }
            // Kind 4 and any other value handle the dock icon size. They use the same
            // index-to-string mapping with a fallback of 46, then clamp to 28..64 before storing
            // under dock_icon_dp, so "20" becomes 28.
            default: {
                final String[] opts = (String[]) owner;
                final PrefsStore state = ((SettingsActivity) self).getAppState();
                final int selectedIdx = ((Number) arg0).intValue();
                String raw = "46";
                if (selectedIdx >= 0 && selectedIdx <= kotlin.collections.ArraysKt.getLastIndex(opts)) {
                    raw = opts[selectedIdx];
                }
                int value = Integer.parseInt(raw);
                state.prefs.edit().putInt("dock_icon_dp", LyricHelper.clampInt(value, 28, 64)).apply();
                return ShellChannel.UNIT;
            }
        }
    }

    public final int kind;
    public final Object self;
    public final Object owner;

    /**
     * The arguments come in the order self, owner, kind, and the real types of the first two
     * depend on kind.
     */
    public SettingsChoiceCallback(Object selfRef, Object ownerRef, int kind) {
        super();
        this.kind = kind;
        this.self = selfRef;
        this.owner = ownerRef;
    }
}
