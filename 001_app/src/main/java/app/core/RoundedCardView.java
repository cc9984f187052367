/*
 * Base view that paints a rounded card behind whatever a subclass draws. onDraw resizes the shared
 * rect to the view's full bounds. When cardVisible is true it fills and outlines that rect. It
 * then always passes the same rect to drawContent, so subclasses draw inside the card's bounds
 * without computing them.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public abstract class RoundedCardView extends View {
    public final Context ctx;
    public final Paint bgPaint;
    public final Paint strokePaint;
    public final float radius;
    public final float pad;
    public final RectF rect;
    public boolean cardVisible;
    public boolean darkCard;

    /**
     * Called on every frame even when the card is hidden, with the rect already set to
     * 0,0,width,height.
     */
    public abstract void drawContent(Canvas canvas, RectF rectF);

    public RoundedCardView(Context context) {
        super(context);
        LyricHelper.checkParameterNotNull(context, "ctx");
        this.ctx = context;
        // Anti-aliasing draws the rounded corners smoothly.
        this.bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(UiUtilsKt.dpToPx(context, 1.0f));
        p.setColor(-2235432);
        this.strokePaint = p;
        this.radius = UiUtilsKt.dpToPx(context, 14.0f);
        // pad is not used by this class's drawing; it is only exposed through getPad.
        this.pad = UiUtilsKt.dpToPx(context, 16.0f);
        this.rect = new RectF();
        this.cardVisible = true;
    }

    public final Paint getBgPaint() {
        return this.bgPaint;
    }

    public final boolean getCardVisible() {
        return this.cardVisible;
    }

    public final Context getCtx() {
        return this.ctx;
    }

    public final boolean getDarkCard() {
        return this.darkCard;
    }

    public final float getPad() {
        return this.pad;
    }

    public final float getRadius() {
        return this.radius;
    }

    public final RectF getRect() {
        return this.rect;
    }

    public final Paint getStrokePaint() {
        return this.strokePaint;
    }

    /**
     * Changing cardVisible or darkCard does not request a redraw by itself; the new value shows on
     * the next onDraw.
     */
    public final void setCardVisible(boolean visible) {
        this.cardVisible = visible;
    }

    public final void setDarkCard(boolean dark) {
        this.darkCard = dark;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        super.onDraw(canvas);
        RectF r = this.rect;
        r.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        if (this.cardVisible) {
            this.bgPaint.setColor(this.darkCard ? -435284698 : -1);
            // The fill is drawn before the stroke so the 1dp outline sits on top of the
            // background.
            canvas.drawRoundRect(r, this.radius, this.radius, this.bgPaint);
            canvas.drawRoundRect(r, this.radius, this.radius, this.strokePaint);
        }
        drawContent(canvas, r);
    }
}
