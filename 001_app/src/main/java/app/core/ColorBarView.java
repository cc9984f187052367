/*
 * Draws a row of count rounded bars across the view, with 10dp outer padding and 5dp gaps between
 * bars. When filled is set, it also outlines the whole view with a rounded stroke in strokeColor.
 * Bar sizes are recomputed from the current width and height on every draw. One Paint and one
 * RectF are reused for all bars to avoid allocation during drawing.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class ColorBarView extends View {
    public ColorBarView(SettingsActivity activity, int count, boolean filled, int strokeColor, boolean outline) {
        super(activity);
        this.settings = activity;
        this.count = count;
        this.filled = filled;
        this.strokeColor = strokeColor;
        this.outline = outline;
        // Anti-aliasing keeps the rounded corners smooth.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rect = new RectF();
    }

    public void onDraw(Canvas canvas) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        super.onDraw(canvas);
        SettingsActivity activity = this.settings;
        float padding = UiUtilsKt.dpToPixels(activity, 10.0F);
        float gap = UiUtilsKt.dpToPixels(activity, 5.0F);
        float width = (float)this.getWidth();
        int barCount = this.count;
        float gaps = ((float)barCount - 1.0F) * gap;
        // Each bar gets an equal share of what remains after padding on both sides and count-1
        // gaps. For example, width 300 px at density 1 with count 4 gives (300 - 20 - 15) / 4 =
        // 66.25 px per bar.
        float barWidth = (width - 2 * padding - gaps) / (float)barCount;
        float barHeight = (float)this.getHeight() - padding * 2;
        Paint paint = this.paint;
        paint.setStyle(Paint.Style.FILL);

        for(int i = 0; i < this.count; ++i) {
            // Filled bars use strokeColor with its alpha forced to full by OR-ing 0xFF000000.
            // Unfilled bars take one of two fixed colours, depending on outline.
            paint.setColor(this.filled?this.strokeColor | -16777216:(this.outline?452984831:872415231));
            float left = (barWidth + gap) * (float)i + padding;
            this.rect.set(left, padding, barWidth + left, padding + barHeight);
            canvas.drawRoundRect(this.rect, UiUtilsKt.dpToPixels(activity, 7.0F), UiUtilsKt.dpToPixels(activity, 7.0F), paint);
        }

        // The outer stroke is inset 1dp, so the 2dp line runs from the view edge inward and is not
        // clipped at the bounds.
        if(this.filled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UiUtilsKt.dpToPixels(activity, 2.0F));
            paint.setColor(this.strokeColor);
            this.rect.set(UiUtilsKt.dpToPixels(activity, 1.0F), UiUtilsKt.dpToPixels(activity, 1.0F), (float)this.getWidth() - UiUtilsKt.dpToPixels(activity, 1.0F), (float)this.getHeight() - UiUtilsKt.dpToPixels(activity, 1.0F));
            canvas.drawRoundRect(this.rect, UiUtilsKt.dpToPixels(activity, 12.0F), UiUtilsKt.dpToPixels(activity, 12.0F), paint);
        }

    }

    public final SettingsActivity settings;
    public final int count;
    public final boolean filled;
    public final int strokeColor;
    public final boolean outline;
    public final Paint paint;
    public final RectF rect;
}
