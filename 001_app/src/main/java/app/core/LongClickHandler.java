/*
 * One long-click listener shared by several owners, chosen by kind. Kinds 0 and 1 cast the owner
 * to WindowCard and pass its index to onEdit; any other kind casts it to DockBar and runs
 * onLeafLongClick. The kind must match the owner's real type, or the cast throws
 * ClassCastException. Null callbacks are skipped, and true is always returned, which consumes the
 * long press so Android sends no click after it.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

public final class LongClickHandler implements android.view.View.OnLongClickListener {
    public final int kind;
    public final ViewGroup owner;

    public LongClickHandler(ViewGroup owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0: {
                WindowCard card = (WindowCard) this.owner;
                LyricHelper.checkParameterNotNull(card, "this$0");
                LineAccessor applier = card.onEdit;
                if (applier != null) {
                    applier.apply2(card.index);
                }
                return true;
            }
            case 1: {
                WindowCard card = (WindowCard) this.owner;
                LyricHelper.checkParameterNotNull(card, "this$0");
                LineAccessor applier = card.onEdit;
                if (applier != null) {
                    applier.apply2(card.index);
                }
                return true;
            }
            default: {
                DockBar dockBar = (DockBar) this.owner;
                LyricHelper.checkParameterNotNull(dockBar, "this$0");
                Action action = dockBar.onLeafLongClick;
                if (action != null) {
                    action.execute();
                }
                return true;
            }
        }
    }
}
