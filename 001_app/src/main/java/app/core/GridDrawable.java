/*
 * Paints a background in layers over the full bounds: an opaque base, a cached vertical gradient,
 * a square grid with a 54dp pitch, a top highlight and glow band, a repeating noise tile and a 1dp
 * bottom highlight. The noise bitmap is generated once and kept in the static
 * AppDrawer.noiseBitmap, so every instance shares it. Each instance caches its own gradient and
 * rebuilds it only when the top or bottom bound moves. The order of the layers in draw matters,
 * because each later translucent layer blends over the earlier ones.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * Background drawable: a dark base with a vertical tint gradient, an evenly
 * spaced square grid, a highlight band along the top edge and a tiled noise
 * overlay.
 */
public final class GridDrawable extends Drawable {

    public final AppDrawer theme;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint;
    public final Paint noisePaint;
    /**
     * Cached tint shader whose stops are absolute y coordinates, so it is only valid for the
     * lastTop/lastBottom it was built with.
     */
    public LinearGradient gradient;
    /**
     * MIN_VALUE marks the cache key as unset; together with a null gradient, this forces the first
     * draw to build the shader.
     */
    public int lastTop = Integer.MIN_VALUE;
    public int lastBottom = Integer.MIN_VALUE;

    public GridDrawable(AppDrawer theme) {
        this.theme = theme;
        linePaint = new Paint();
        Paint paint = new Paint();
        // The 160x160 noise tile is built once from a fixed seed and shared.
        Bitmap bitmap = AppDrawer.cachedBitmap;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
            // One ARGB int per pixel, row-major: 160 x 160 = 25600 entries.
            int[] pixels = new int[25600];
            Random random = new Random(20261104L);
            for (int i = 0; i < 25600; i++) {
                int roll = random.nextInt(100);
                // Each pixel rolls 0..99: rolls 0..51 give a transparent pixel (52%), 52..77 a
                // faint light pixel (26%), and 78..99 a faint dark pixel (22%).
                pixels[i] = roll < 52 ? 0 : roll < 78 ? 0x14FFFFFF : 0x10000000;
            }
            // The stride of 160 equals the bitmap width, so rows are packed with no gaps.
            bitmap.setPixels(pixels, 0, 160, 0, 0, 160, 160);
            AppDrawer.cachedBitmap = bitmap;
        }
        Shader.TileMode mode = Shader.TileMode.REPEAT;
        paint.setShader(new BitmapShader(bitmap, mode, mode));
        paint.setAntiAlias(false);
        noisePaint = paint;
    }

    /** The alpha set through setAlpha, applied to all layers at once in draw. */
    public int alpha = 255;

    @Override
    public void draw(Canvas c) {
        Rect b = getBounds();
        int saved = alpha < 255 ? c.saveLayerAlpha(b.left, b.top, b.right, b.bottom, alpha) : c.save();

        // Deep navy base.
        fillPaint.setShader(null);
        fillPaint.setColor(0xFF0A1020);
        c.drawRect(b, fillPaint);

        // Vertical tint, rebuilt only when the vertical bounds change.
        if (gradient == null || lastTop != b.top || lastBottom != b.bottom) {
            lastTop = b.top;
            lastBottom = b.bottom;
            // Both x values are 0, so the colour varies only with y, and CLAMP holds the end
            // colours outside the bounds.
            gradient = new LinearGradient(0f, b.top, 0f, b.bottom,
                    new int[]{0x14FFFFFF, 0x04FFFFFF, 0x30000000},
                    new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP);
        }
        // While the shader is set, it supplies the colour, so the base colour set earlier has no
        // effect on this rect.
        fillPaint.setShader(gradient);
        c.drawRect(b, fillPaint);

        // ── Grid lines ──
        final float cellH = UiUtilsKt.dpToPx(theme.context, 54f);
        linePaint.setColor(0x0E4E7BFF);
        linePaint.setStrokeWidth(UiUtilsKt.dpToPx(theme.context, 0.8f));

        // Vertical lines, evenly spaced.
        for (float x = b.left + cellH; x < b.right; x += cellH) {
            c.drawLine(x, b.top, x, b.bottom, linePaint);
        }

        // Horizontal lines, evenly spaced.
        for (float y = b.top + cellH; y < b.bottom; y += cellH) {
            c.drawLine(b.left, y, b.right, y, linePaint);
        }

        // Bright line along the top edge.
        fillPaint.setShader(null);
        fillPaint.setColor(0x5500E5FF);
        c.drawRect(b.left, b.top, b.right, b.top + UiUtilsKt.dpToPx(theme.context, 1.6f), fillPaint);

        // Soft glow band below it.
        fillPaint.setColor(0x1A00E5FF);
        // This band overlaps the 1.6dp line drawn just before it, so the topmost strip receives
        // both tints.
        c.drawRect(b.left, b.top, b.right, b.top + UiUtilsKt.dpToPx(theme.context, 26f), fillPaint);

        // Noise overlay.
        fillPaint.setShader(null);
        // BitmapShader tiles from the canvas origin rather than from the bounds' corner, so the
        // noise pattern is aligned to the canvas.
        c.drawRect(b, noisePaint);

        // Bottom edge highlight.
        fillPaint.setColor(0x66FFFFFF);
        c.drawRect(b.left, b.bottom - UiUtilsKt.dpToPx(theme.context, 1f), b.right, b.bottom, fillPaint);
        c.restoreToCount(saved);
    }

    @Override public void setAlpha(int alpha) { this.alpha = alpha; }
    @Override public void setColorFilter(ColorFilter colorFilter) {}
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
