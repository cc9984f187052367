/*
 * Draws a round close button for an AppDrawer host: a filled disc whose color follows the pressed
 * state, a thin outline ring, a partial arc in the configured accent color and a diagonal cross.
 * All paints and the arc rectangle are built once in the constructor and reused by every onDraw,
 * which only recolors the fill and ring before drawing, so drawing allocates nothing.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class CloseButton extends View {

    public final AppDrawer host;
    public final Paint fillPaint;
    public final Paint ringPaint;
    public final Paint crossPaint;
    public final Paint arcPaint;
    public final RectF arcBounds;

    public CloseButton(AppDrawer host, Context context) {
        super(context);
        this.host = host;

        // All four paints are anti-aliased.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(UiUtilsKt.dpToPx(host.context, 1.2f));
        this.ringPaint = ring;

        Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);
        cross.setStyle(Paint.Style.STROKE);
        cross.setStrokeWidth(UiUtilsKt.dpToPx(host.context, 2.2f));
        cross.setStrokeCap(Paint.Cap.ROUND);
        cross.setColor(-854278);
        this.crossPaint = cross;

        Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(UiUtilsKt.dpToPx(host.context, 2.6f));
        arc.setStrokeCap(Paint.Cap.ROUND);
        // The arc takes the configured color; any failure falls back to the first entry.
        Object colorResult;
        try {
            PrefsStore config = LyricHelper.requireSelsaNorApp().getConfig();
            int c = config.getAccentIdx();
            int[] darkColors = LyricHelper.DARK_COLORS;
            int index = LyricHelper.clampInt(c, 0, 19);
            colorResult = darkColors[index];
        } catch (Throwable e) {
            colorResult = new Failure(e);
        }
        int color = ((Number) (colorResult instanceof Failure ? LyricHelper.DARK_COLORS[0] : colorResult)).intValue();
        arc.setColor(color);
        this.arcPaint = arc;

        this.arcBounds = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float min = Math.min(cx, cy);
        float pad = UiUtilsKt.dpToPx(this.host.context, 2.0f);
        // For a 48-pixel square view, cx and cy are 24 and the radius is 24 minus the 2 dp
        // padding, so the disc stays off the view edge. A non-square view uses its shorter half.
        float radius = min - pad;

        Paint fill = this.fillPaint;
        // The fill color is picked from isPressed on each draw, so press feedback appears only
        // when the view is redrawn after its pressed state changes.
        fill.setColor(isPressed() ? -434494664 : -871689696);
        canvas.drawCircle(cx, cy, radius, fill);

        Paint ring = this.ringPaint;
        ring.setColor(1090519039);
        canvas.drawCircle(cx, cy, radius, ring);

        RectF bounds = this.arcBounds;
        // The rectangle is inset 1.4 dp inside the circle so the accent arc sits just within the
        // outline ring.
        bounds.set(
                (cx - radius) + UiUtilsKt.dpToPx(this.host.context, 1.4f),
                (cy - radius) + UiUtilsKt.dpToPx(this.host.context, 1.4f),
                (cx + radius) - UiUtilsKt.dpToPx(this.host.context, 1.4f),
                (cy + radius) - UiUtilsKt.dpToPx(this.host.context, 1.4f)
        );
        // Android measures arc angles clockwise from three o'clock. A start of -155 with a sweep
        // of 130 spans -155 to -25 degrees, an arc across the upper part of the circle.
        canvas.drawArc(bounds, -155.0f, 130.0f, false, this.arcPaint);

        // Each cross stroke runs 0.34 radius either side of the centre, about 7.5 pixels each way
        // when the radius is 22.
        float size = radius * 0.34f;
        Paint cross = this.crossPaint;
        canvas.drawLine(cx - size, cy - size, cx + size, cy + size, cross);
        canvas.drawLine(cx + size, cy - size, cx - size, cy + size, cross);
    }
}
