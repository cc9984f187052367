/*
 * Deferred launch of a component into a numbered desktop window slot. Kinds 0 and 2 launch with
 * the tag "slot-N", show a toast naming window N+1 and save the slot choice, while kind 1 does the
 * same without saving. The four-argument constructor sets kind 3, which hands off to
 * DesktopActivity.showOpenModePicker instead.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class SlotLaunchAction extends AbstractAction implements Action {
    public final int kind;
    public final DesktopActivity activity;
    public final String component;
    public final String label;
    public final int slot;

    public SlotLaunchAction(DesktopActivity activity, String component, int slot, String label, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.component = component;
        this.slot = slot;
        this.label = label;
    }

    /**
     * The argument order differs from the other constructor: the slot count comes first and is
     * kept in slot, and kind is fixed at 3.
     */
    public SlotLaunchAction(int slotCount, DesktopActivity activity, String component, String label) {
        super();
        this.kind = 3;
        this.activity = activity;
        this.component = component;
        this.label = label;
        this.slot = slotCount;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                int slot = this.slot;
                // The tag is zero-based while the toast is one-based: slot 0 launches with
                // "slot-0" and the toast says window 1.
                String tag = "slot-" + slot;
                DesktopActivity activity = this.activity;
                String component = this.component;
                DesktopActivity.launchAtSlot(activity, component, tag);
                String label = this.label;
                activity.showToast("以后点「" + label + "」就开在 " + (slot + 1) + " 号窗");
                // Only kinds 0 and 2 persist the choice through saveSlot, after the launch and
                // toast.
                activity.saveSlot(slot, component, label);
                return ShellChannel.UNIT;
            case 1:
                DesktopActivity.launchAtSlot(this.activity, this.component, "slot-" + this.slot);
                this.activity.showToast("以后点「" + this.label + "」就开在 " + (this.slot + 1) + " 号窗");
                return ShellChannel.UNIT;
            case 2:
                DesktopActivity.launchAtSlot(this.activity, this.component, "slot-" + this.slot);
                this.activity.showToast("以后点「" + this.label + "」就开在 " + (this.slot + 1) + " 号窗");
                this.activity.saveSlot(this.slot, this.component, this.label);
                return ShellChannel.UNIT;
            default:
                // No tag or toast is produced here; slot (the slot count), component and label pass
                // straight to showOpenModePicker.
                DesktopActivity.showOpenModePicker(this.slot, this.activity, this.component, this.label);
                return ShellChannel.UNIT;
        }
    }
}
