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
        strokePaint.setPathEffect(new DashPathEffect(new float[]{a, UiUtilsKt.dpToPx(context4, 4.0f)}, 0.0f));
        this.borderPaint = strokePaint;
        Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
        float a = UiUtilsKt.dpToPx(context, 38.0f);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        this.bounds.set(cx - (a / 2), cy - (a / 2), cx + (a / 2), (a / 2) + cy);
        float f = a * 0.32f;
        canvas.drawRoundRect(this.bounds, f, f, this.borderPaint);
        float f2 = a * 0.24f;
        canvas.drawLine(cx - f2, cy, cx + f2, cy, this.crossPaint);
        canvas.drawLine(cx, cy - f2, cx, cy + f2, this.crossPaint);
    }
}
