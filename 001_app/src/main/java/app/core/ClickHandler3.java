/*
 * One click listener serving four cases chosen by kind; target must have the type that kind
 * expects, or the cast throws. Kind 0 runs the DockBar's onLeafClick action if one is set, 1
 * dismisses a PopupMenuDialog, 2 finishes a PayActivity, and any other value dismisses a plain
 * Dialog.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import dev.selsanor.launcher.account.PayActivity;

public final class ClickHandler3 implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickHandler3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                DockBar bar = (DockBar) target;
                LyricHelper.checkParameterNotNull(bar, "this$0");
                Action action = bar.onLeafClick;
                // With no onLeafClick set on the DockBar, the click does nothing.
                if (action != null) {
                    action.execute();
                }
                return;
            case 1:
                PopupMenuDialog dialog = (PopupMenuDialog) target;
                LyricHelper.checkParameterNotNull(dialog, "this$0");
                dialog.dismiss();
                return;
            case 2:
                int foreverDays = PayActivity.FOREVER_DAYS;
                PayActivity act = (PayActivity) target;
                LyricHelper.checkParameterNotNull(act, "this$0");
                act.finish();
                return;
            default:
                Dialog dialog2 = (Dialog) target;
                LyricHelper.checkParameterNotNull(dialog2, "$dlg");
                dialog2.dismiss();
                return;
        }
    }
}
