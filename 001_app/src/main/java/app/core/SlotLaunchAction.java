/*
 * Deferred launch of a component into a numbered desktop window slot. Kinds 0 and 2 launch with
 * the tag "slot-N", show a toast naming window N+1 and save the slot choice, while kind 1 does the
 * same without saving. The four-argument constructor sets kind 3, which hands off to
 * DesktopActivity.launchNew instead.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class SlotLaunchAction extends AbstractAction implements Action {
    public final int kind;
    public final DesktopActivity activity;
    public final String component;
    public final String label;
    public final int slot;

    public SlotLaunchAction(DesktopActivity desktopActivity, String str, int i, String str2, int i2) {
        super();
        this.kind = i2;
        this.activity = desktopActivity;
        this.component = str;
        this.slot = i;
        this.label = str2;
    }

    /**
     * The argument order differs from the other constructor: slot comes first, and kind is fixed
     * at 3.
     */
    public SlotLaunchAction(int i, DesktopActivity desktopActivity, String str, String str2) {
        super();
        this.kind = 3;
        this.activity = desktopActivity;
        this.component = str;
        this.label = str2;
        this.slot = i;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                int i = this.slot;
                // The tag is zero-based while the toast is one-based: slot 0 launches with
                // "slot-0" and the toast says window 1.
                String m = "slot-" + i;
                DesktopActivity desktopActivity = this.activity;
                String str = this.component;
                DesktopActivity.launchAtSlot(desktopActivity, str, m);
                String str2 = this.label;
                desktopActivity.showToast("以后点「" + str2 + "」就开在 " + (i + 1) + " 号窗");
                // Only kinds 0 and 2 persist the choice through saveSlot, after the launch and
                // toast.
                desktopActivity.saveSlot(i, str, str2);
                return ShellChannel.UNIT;
            case 1:
                int i2 = this.slot;
                String m2 = "slot-" + i2;
                DesktopActivity.launchAtSlot(this.activity, this.component, m2);
                DesktopActivity desktopActivity2 = this.activity;
                desktopActivity2.showToast("以后点「" + this.label + "」就开在 " + (i2 + 1) + " 号窗");
                return ShellChannel.UNIT;
            case 2:
                int i3 = this.slot;
                String m3 = "slot-" + i3;
                DesktopActivity desktopActivity3 = this.activity;
                String str3 = this.component;
                DesktopActivity.launchAtSlot(desktopActivity3, str3, m3);
                String str4 = this.label;
                desktopActivity3.showToast("以后点「" + str4 + "」就开在 " + (i3 + 1) + " 号窗");
                desktopActivity3.saveSlot(i3, str3, str4);
                return ShellChannel.UNIT;
            default:
                // No tag or toast is produced here; slot, component and label pass straight to
                // launchNew.
                DesktopActivity.launchNew(this.slot, this.activity, this.component, this.label);
                return ShellChannel.UNIT;
        }
    }
}
