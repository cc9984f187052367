/*
 * Puts the widget picked in a dialog into one desktop slot. The list entry at index w is cast to
 * Labeled, and the slot is set to a new ComponentSlot that wraps that entry's component. Since w
 * is used directly as the list index, the list order must follow the dialog's entries, and an
 * index outside the list throws.
 */
package app.desktop;

import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.List;

public final class WidgetChoiceListener implements DialogInterface.OnClickListener {
    public final List widgets;
    public final DesktopActivity activity;
    public final int slot;

    public WidgetChoiceListener(List widgets, DesktopActivity activity, int slot) {
        this.widgets = widgets;
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        DesktopActivity current = DesktopActivity.instance;
        DesktopActivity this$0 = this.activity;
        int s = this.slot;
        RuntimeHelpers.checkParam(this$0, "this$0");

        Labeled labeled = (Labeled) this.widgets.get(w);
        DesktopView desktopView = this$0.desktop;
        if (desktopView != null) {
            desktopView.setSlot(s, new ComponentSlot(labeled.component()));
        } else {
            RuntimeHelpers.throwUninitialized("desktop");
            throw null;
        }
    }
}
