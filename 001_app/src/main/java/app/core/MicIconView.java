/*
 * Draws a microphone glyph on a filled, ringed circle. All paints are built once in the
 * constructor, with the stroke colour taken from the configured accent, so onDraw only computes
 * geometry from the current width and height.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

// 麦克风图标（Canvas 绘制），描边颜色取当前强调色
public final class MicIconView extends View {
    public final Paint strokePaint;
    public final Paint fillPaint;
    public final Paint circlePaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, -871689696);

    public final Paint ringPaint;
    public MicIconView(Context ctx) {
        super(ctx);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        Context ringContext = this.getContext();
        LyricHelper.checkNotNullExpressionValue(ringContext, "getContext(...)");
        ring.setStrokeWidth(UiUtilsKt.dpToPx(ringContext, 1.4f));
        ring.setColor(1509949439);
        ringPaint = ring;
        Paint st = new Paint(Paint.ANTI_ALIAS_FLAG);
        st.setStyle(Paint.Style.STROKE);
        Context strokeContext = this.getContext();
        LyricHelper.checkNotNullExpressionValue(strokeContext, "getContext(...)");
        st.setStrokeWidth(UiUtilsKt.dpToPx(strokeContext, 2.2f));
        int[] colors = LyricHelper.DARK_COLORS;
        Object accentResult;
        try {
            // The accent index is clamped to 0..19 before it indexes DARK_COLORS; any Throwable
            // raised here is wrapped in a FailedResult instead of escaping the constructor.
            accentResult = colors[LyricHelper.coerceIn(LyricHelper.requireSelsaNorApp().getConfig().getAccentIdx(), 0, 19)];
        } catch (Throwable e) {
            accentResult = new Failure(e);
        }

        Integer fallback = colors[0];
        // A failure falls back to colors[0], so the view always gets a colour. The accent is read
        // only once, so a later accent change needs a new view.
        int accent = ((Number) (accentResult instanceof Failure ? fallback : accentResult)).intValue();
        // Keeps the accent's low 24 bits (its RGB) and ORs in a fixed high byte, which replaces
        // its alpha.
        int strokeColor = accent & 16777215 | -2013265920;
        st.setColor(strokeColor);
        st.setStrokeCap(Paint.Cap.ROUND);
        strokePaint = st;
        fillPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, -218103809);
    }



    @Override
    public final void onDraw(@NonNull Canvas c) {
        LyricHelper.checkParameterNotNull(c, "c");
        float w = (float)this.getWidth();
        float h = (float)this.getHeight();
        // The radius is half the shorter side minus 2 dp, so the circle fits non-square views: a
        // 100 × 60 px view gives r = 30 before the inset.
        float r = Math.min(w, h) / 2f;
        Context context = this.getContext();
        LyricHelper.checkNotNullExpressionValue(context, "getContext(...)");
        float cr = r - UiUtilsKt.dpToPx(context, 2f);
        float cx = (float)this.getWidth() / 2f;
        float cy = (float)this.getHeight() / 2f;
        c.drawCircle(cx, cy, cr, this.circlePaint);
        c.drawCircle(cx, cy, cr, this.ringPaint);
        // The body half-width is 11% of the width; because the corner radius equals it, the
        // rounded rect has fully round ends. In a 100 × 100 view centred at 50, it spans x 39..61
        // and y 26..60.
        float mw = (float)this.getWidth() * 0.110f;
        RectF rect = new RectF(cx - mw, cy - (float)this.getHeight() * 0.240f, cx + mw, cy + (float)this.getHeight() * 0.100f);
        c.drawRoundRect(rect, mw, mw, this.fillPaint);
        rect = new RectF(cx - (float)this.getWidth() * 0.170f, cy - (float)this.getHeight() * 0.060f, cx + (float)this.getWidth() * 0.170f, cy + (float)this.getHeight() * 0.220f);
        // Angles 0 to 180 sweep through the bottom of the oval because the y axis points down,
        // which gives the U-shaped holder.
        c.drawArc(rect, 0.0F, 180.0F, false, this.strokePaint);
        // The stem runs from the holder's bottom edge, 22% of the height below centre, to the base
        // line at 31%.
        c.drawLine(cx, cy + (float)this.getHeight() * 0.220f, cx, cy + (float)this.getHeight() * 0.310f, this.strokePaint);
        c.drawLine(cx - (float)this.getWidth() * 0.100f, cy + (float)this.getHeight() * 0.310f, cx + (float)this.getWidth() * 0.100f, cy + (float)this.getHeight() * 0.310f, this.strokePaint);
    }
}
