/*
 * Deferred desktop action that places an app item into a slot of the activity's desktop. Kinds 0
 * and 1 first require the desktop to be initialized, then place the item only when that slot id is
 * not already a key in desktop.slots, so a repeated run does not overwrite an occupied slot; any
 * other kind places it unconditionally.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.util.AbstractMap;

public final class DesktopTask implements Runnable {

    public final int kind;
    public final DesktopActivity activity;
    public final int id;
    public final SlotContent payload;

    /**
     * payload is stored as SlotContent but can only come in as AppInfo through this constructor,
     * which is why run can cast it back.
     */
    public DesktopTask(DesktopActivity activity, int id, AppInfo payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.id = id;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DesktopActivity this$0 = activity;
                LyricHelper.checkParameterNotNull(this$0, "this$0");
                DesktopView desktop = this$0.desktop;
                if (desktop == null) {
                    // throw null runs only if throwUninitialized returns, and then ends the path
                    // with a NullPointerException instead of using a null desktop.
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                AbstractMap slots = desktop.surfaces;
                int i = id;
                if (!slots.containsKey(i)) {
                    this$0.placeItem(i, (AppInfo) payload);
                }
                return;
            }
            case 1: {
                DesktopActivity this$0 = activity;
                LyricHelper.checkParameterNotNull(this$0, "this$0");
                DesktopView desktop = this$0.desktop;
                if (desktop == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                AbstractMap slots = desktop.surfaces;
                int i = id;
                if (!slots.containsKey(i)) {
                    this$0.placeItem(i, (AppInfo) payload);
                }
                return;
            }
            default: {
                DesktopActivity this$0 = activity;
                LyricHelper.checkParameterNotNull(this$0, "this$0");
                AppInfo info = (AppInfo) payload;
                this$0.placeItem(id, info);
                return;
            }
        }
    }
}
