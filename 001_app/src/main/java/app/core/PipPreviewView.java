/*
 * Draws an animated preview tile: a diagonal three-stop gradient background, a two-ring marker
 * that wanders on sine paths, and a text label near the bottom left. Each onDraw advances phase by
 * 0.02 and then invalidates the view, so the view redraws itself continuously while it is shown.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public final class PipPreviewView extends View {
    public float phase;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint;
    public final int[] gradientColors;

    public PipPreviewView(Context context) {
        super(context);
        this.labelPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(context, 13.0f), -1711276033, false);
        this.gradientColors = new int[3];
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        // phase grows without limit, and only its sines are used, so the motion repeats.
        this.phase += 0.02f;
        // Gradient colors are filled on the first draw.
        if (this.gradientColors[0] == 0) {
            this.gradientColors[0] = -723216;
            this.gradientColors[1] = -15719654;
            this.gradientColors[2] = -723216;
        }
        // A new gradient is built every frame from the current size, and the shader is cleared
        // right after the fill so the circles below use plain colours.
        this.fillPaint.setShader(new LinearGradient(0.0f, 0.0f, getWidth(), getHeight(), this.gradientColors, (float[]) null, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.fillPaint);
        this.fillPaint.setShader(null);
        // The horizontal swing is 22% of the width and the vertical swing is 18% of the height;
        // the 1.7 factor on the vertical sine keeps the two axes out of step, giving a
        // Lissajous-like path.
        float ix = (getWidth() / 2.0f) + (getWidth() * 0.22f * ((float) Math.sin(this.phase)));
        float iy = (getHeight() / 2.0f) + (getHeight() * 0.18f * ((float) Math.sin(this.phase * 1.7f)));
        this.fillPaint.setColor(-8604862);
        // Outer radius is 8% of the width and inner radius 3%, both around the same centre.
        canvas.drawCircle(ix, iy, getWidth() * 0.08f, this.fillPaint);
        this.fillPaint.setColor(-1);
        canvas.drawCircle(ix, iy, getWidth() * 0.03f, this.fillPaint);
        canvas.drawText("SelsaNor \u00b7 PiP", getWidth() * 0.04f, getHeight() * 0.92f, this.labelPaint);
        // Requesting a redraw from inside onDraw keeps the animation running for as long as the
        // view is drawn.
        invalidate();
    }
}
