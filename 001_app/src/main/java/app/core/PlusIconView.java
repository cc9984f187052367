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
        Paint strokePaint = new Paint(1);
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
        Paint crossPaint = new Paint(1);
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
        float width = ((float) getWidth()) / 2.0f;
        float height = ((float) getHeight()) / 2.0f;
        this.bounds.set(width - (a / 2), height - (a / 2), width + (a / 2), (a / 2) + height);
        float f = a * 0.32f;
        canvas.drawRoundRect(this.bounds, f, f, this.borderPaint);
        float f2 = a * 0.24f;
        canvas.drawLine(width - f2, height, width + f2, height, this.crossPaint);
        canvas.drawLine(width, height - f2, width, height + f2, this.crossPaint);
    }
}
