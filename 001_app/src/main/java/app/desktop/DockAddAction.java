/*
 * Runs one of several dock and open-mode actions picked by kind, sharing the two string fields.
 * Kind 0 opens the open-mode menu for the current pane count. Kind 1 adds an entry to the left
 * dock, with first as the label and second as the key, refusing duplicates and a full dock. Kinds
 * 2 and above save an open mode of "auto" or "fullscreen" for first and show second in the toast.
 * Every branch returns AppRuntime.UNIT.
 */
package app.desktop;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.Iterator;
import java.util.List;

public final class DockAddAction extends BaseLambda implements NoArgAction {
    public final int kind;
    public final DesktopActivity activity;
    public final String first;
    public final String second;

    public DockAddAction(int i, DesktopActivity desktopActivity, String str, String str2) {
        super();
        this.kind = i;
        this.activity = desktopActivity;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DesktopActivity desktopActivity = this.activity;
                DesktopView desktopView = desktopActivity.desktop;
                if (desktopView == null) {
                    Checks.throwUninitialized("desktop");
                    throw null;
                }
                DesktopActivity.showOpenModeMenu(desktopView.getPaneCount(), desktopActivity, this.first, this.second);
                return AppRuntime.UNIT;
            case 1:
                DesktopActivity desktopActivity2 = this.activity;
                try {
                    DesktopView desktopView2 = desktopActivity2.desktop;
                    if (desktopView2 == null) {
                        Checks.throwUninitialized("desktop");
                        throw null;
                    }
                    // Finds the position of the first entry whose key equals second, or -1 when no
                    // entry matches.
                    List currentEntries = desktopView2.dockStore.getEntries();
                    Iterator it = currentEntries.iterator();
                    String str = this.second;
                    int i = 0;
                    while (true) {
                        if (it.hasNext()) {
                            if (Checks.areEqual(((DockEntry) it.next()).key, str)) {
                                break;
                            }
                            i++;
                        } else {
                            i = -1;
                            break;
                        }
                    }
                    // Duplicates are reported with a 1-based cell number, so a match at position 2
                    // shows cell 3, and the dock is left unchanged.
                    if (i >= 0) {
                        desktopActivity2.toast("「" + this.first + "」已经在左侧栏第 " + (i + 1) + " 格了");
                        return AppRuntime.UNIT;
                    }
                    List entries = CollectionHelpers.toMutableList(currentEntries);
                    // The dock always has six cells; pad with empty entries
                    while (entries.size() < 6) {
                        entries.add(new DockEntry("", ""));
                    }
                    Iterator it2 = entries.iterator();
                    int emptyIndex = -1;
                    int position = 0;
                    while (it2.hasNext()) {
                        // A cell is free when its key is empty; the first free cell wins, so with
                        // cells 0 and 3 free the entry goes to cell 0.
                        if (((DockEntry) it2.next()).key.length() == 0) {
                            emptyIndex = position;
                            break;
                        }
                        position++;
                    }
                    if (emptyIndex < 0) {
                        desktopActivity2.toast("左侧栏满了：先清掉一格再加");
                        return AppRuntime.UNIT;
                    }
                    entries.set(emptyIndex, new DockEntry(str, this.first));
                    DesktopView desktopView3 = desktopActivity2.desktop;
                    if (desktopView3 == null) {
                        Checks.throwUninitialized("desktop");
                        throw null;
                    }
                    // The whole list, padding included, replaces the dock entries.
                    desktopView3.setDockEntries(entries);
                    desktopActivity2.toast("已加入左侧栏第 " + (emptyIndex + 1) + " 格");
                } catch (Throwable ignored) {
                }
                return AppRuntime.UNIT;
            case 2:
                DesktopActivity desktopActivity3 = this.activity;
                DesktopActivity.saveOpenMode(desktopActivity3, this.first, "auto");
                desktopActivity3.toast("「" + this.second + "」改回自动找位置");
                return AppRuntime.UNIT;
            // Every kind above 2 lands here and saves fullscreen.
            default:
                DesktopActivity desktopActivity4 = this.activity;
                DesktopActivity.saveOpenMode(desktopActivity4, this.first, "fullscreen");
                desktopActivity4.toast("以后点「" + this.second + "」就全屏打开");
                return AppRuntime.UNIT;
        }
    }
}
