/*
 * Draws one of two backgrounds, chosen by the mode fixed in the constructor. Mode 0 draws a
 * stroked circle with a diagonal handle toward the bottom-right, using the paint the AppDrawer
 * constructor sets up. Mode 1 fills the view with a dark diagonal gradient and adds three faint
 * radial glows tinted by the accent colour from the settings store. Both modes share one Paint, so
 * every shader set on it is cleared right after its draw.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public final class BackdropView extends View {
    public final int mode;
    public final Paint paint;

    /**
     * Keeps rgb solid out to 45% of rad, then fades to the same RGB with alpha zero at the edge.
     * The shader is cleared afterwards because the paint is shared with the other draws.
     */
    public void drawGlowCircle(Canvas canvas, float cx, float cy, float rad, int rgb) {
        Paint paint = this.paint;
        paint.setShader(new RadialGradient(cx, cy, rad,
                new int[]{rgb, rgb, rgb & 0xFFFFFF},
                new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, rad, paint);
        paint.setShader(null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                LyricHelper.checkParameterNotNull(canvas, "canvas");
                super.onDraw(canvas);
                // Geometry scales with the view. For a 200 by 100 view the circle has radius 60 at
                // (88, 44), and the handle starts 43.2 px right of and below the centre, just past
                // the rim on its diagonal, and ends at (180, 90).
                float radius = getWidth() * 0.30f;
                float cx = getWidth() * 0.44f;
                float cy = getHeight() * 0.44f;
                Paint paint = this.paint;
                canvas.drawCircle(cx, cy, radius, paint);
                float o = radius * 0.72f;
                canvas.drawLine(cx + o, cy + o, getWidth() * 0.90f, getHeight() * 0.90f, paint);
                return;
            default:
                LyricHelper.checkParameterNotNull(canvas, "canvas");
                float w = getWidth();
                float hh = getHeight();
                // An unmeasured or zero-size view has nothing to fill, so nothing is drawn.
                if (w <= 0f || hh <= 0f) {
                    return;
                }

                // Accent colour from the settings, falling back to the first palette entry
                int[] colors = LyricHelper.DARK_COLORS;
                Object picked;
                try {
                    // The index is clamped to 0..19 before it is used. Any exception while reading
                    // the settings becomes a Failure, and the next line then picks palette
                    // entry 0.
                    picked = colors[LyricHelper.clampInt(LyricHelper.getSettingsOrNull().getAccentIdx(), 0, 19)];
                } catch (Throwable t) {
                    picked = new Failure(t);
                }
                Integer fallback = colors[0];
                int theme = ((Number) (picked instanceof Failure ? fallback : picked)).intValue();
                Paint paint2 = this.paint;
                paint2.setShader(new LinearGradient(0f, 0f, w, hh,
                        new int[]{-16051936, -15722712, -16183782},
                        new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawRect(0f, 0f, w, hh, paint2);
                paint2.setShader(null);

                // Each glow keeps the theme's RGB and swaps in its own alpha byte. The third glow
                // uses the theme darkened to 75% per channel, so a channel of 200 becomes 150.
                drawGlowCircle(canvas, w * 0.86f, hh * 0.02f, w * 0.52f, (theme & 0xFFFFFF) | 0x1E000000);
                drawGlowCircle(canvas, w * 0.06f, hh * 0.92f, w * 0.58f, (theme & 0xFFFFFF) | 0x14000000);

                int r = LyricHelper.clampInt((int) (Color.red(theme) * 0.75f), 0, 255);
                int gg = LyricHelper.clampInt((int) (Color.green(theme) * 0.75f), 0, 255);
                int b = LyricHelper.clampInt((int) (Color.blue(theme) * 0.75f), 0, 255);
                drawGlowCircle(canvas, w * 0.62f, hh * 0.62f, w * 0.45f, (Color.rgb(r, gg, b) & 0xFFFFFF) | 0x12000000);
                return;
        }
    }

    public BackdropView(AppDrawer appDrawer, Context context) {
        super(context);
        this.mode = 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiUtilsKt.dpToPx(appDrawer.context, 2.0f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(-4602679);
        this.paint = paint;
    }

    public BackdropView(Context context) {
        super(context);
        LyricHelper.checkParameterNotNull(context, "ctx");
        this.mode = 1;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
