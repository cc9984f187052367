/*
 * One click listener type for WindowCard buttons, chosen by kind, with each callback receiving
 * card.index. Kind 0 calls onEdit only when card.content is not a Widget, so a click on that
 * content does nothing. Kind 1 calls onFullscreen, kind 2 calls onEdit without that check, and any
 * other kind calls onReload. Null callbacks are skipped.
 */
package app.core;

import android.view.View;

public final class CardButtonClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final WindowCard card;

    public CardButtonClickListener(WindowCard windowCard, int i) {
        this.kind = i;
        this.card = windowCard;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                WindowCard card = this.card;
                LyricHelper.checkParameterNotNull(card, "this$0");
                if (!(card.content instanceof Widget)) {
                    LineAccessor applier = card.onEdit;
                    if (applier != null) {
                        applier.apply2(card.index);
                    }
                }
                return;
            }
            case 1: {
                WindowCard card = this.card;
                LyricHelper.checkParameterNotNull(card, "this$0");
                LineAccessor applier = card.onFullscreen;
                if (applier != null) {
                    applier.apply2(card.index);
                }
                return;
            }
            case 2: {
                WindowCard card = this.card;
                LyricHelper.checkParameterNotNull(card, "this$0");
                LineAccessor applier = card.onEdit;
                if (applier != null) {
                    applier.apply2(card.index);
                }
                return;
            }
            default: {
                WindowCard card = this.card;
                LyricHelper.checkParameterNotNull(card, "this$0");
                LineAccessor applier = card.onReload;
                if (applier != null) {
                    applier.apply2(card.index);
                }
                return;
            }
        }
    }
}
