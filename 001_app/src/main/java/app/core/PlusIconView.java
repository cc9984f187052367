/*
 * Custom view that draws an "add" placeholder: a dashed rounded square with a plus sign, centred
 * in the view. Both paints are set up once in the constructor, with sizes converted from dp and
 * colours taken from LyricHelper.contrastTextColor. onDraw only computes geometry and draws.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class PlusIconView extends View {

    public final Paint borderPaint;

    public final Paint crossPaint;

    /**
     * A single rectangle is reused on every draw, so onDraw allocates nothing.
     */
    public final RectF bounds = new RectF();

    public PlusIconView(Context context) {
        super(context);
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        Context context2 = getContext();
        LyricHelper.requireNonNullMessage(context2, "getContext(...)");
        strokePaint.setStrokeWidth(UiUtilsKt.dpToPx(context2, 1.4f));
        strokePaint.setColor(LyricHelper.contrastTextColor(153));
        Context context3 = getContext();
        LyricHelper.requireNonNullMessage(context3, "getContext(...)");
        float a = UiUtilsKt.dpToPx(context3, 5.0f);
        Context context4 = getContext();
        LyricHelper.requireNonNullMessage(context4, "getContext(...)");
        // The dash pattern alternates 5dp of stroke with 4dp of gap, starting at phase 0.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{a, UiUtilsKt.dpToPx(context4, 4.0f)}, 0.0f));
        this.borderPaint = strokePaint;
        Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No style is set, so the default fill style is used; drawLine still strokes at the width
        // set below.
        crossPaint.setColor(LyricHelper.contrastTextColor(204));
        Context context5 = getContext();
        LyricHelper.requireNonNullMessage(context5, "getContext(...)");
        crossPaint.setStrokeWidth(UiUtilsKt.dpToPx(context5, 2.4f));
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        this.crossPaint = crossPaint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        Context context = getContext();
        LyricHelper.requireNonNullMessage(context, "getContext(...)");
        float size = UiUtilsKt.dpToPx(context, 38.0f);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // The square is always 38dp on a side and centred, whatever the view's size, so a view
        // smaller than that clips the icon.
        this.bounds.set(cx - (size / 2), cy - (size / 2), cx + (size / 2), (size / 2) + cy);
        // Corner radius is 0.32 of the side, about 12.2dp, and each plus arm is 0.24, so the cross
        // spans about 18.2dp.
        float corner = size * 0.32f;
        canvas.drawRoundRect(this.bounds, corner, corner, this.borderPaint);
        float arm = size * 0.24f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, this.crossPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, this.crossPaint);
    }
}
