/*
 * Paints two pill-shaped badges across the top of the view: a fixed bold label on the left, and a
 * right-aligned notice whose border takes the user's accent colour. The three paints are shared by
 * both badges, so text size, typeface and colour are reset before each use. Every size is a dp
 * value multiplied by the pixel size of one dp.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import dev.selsanor.launcher.SelsaNorApp;

public final class FloatingLabelView extends View {
  public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint strokePaint;
  public final Paint textPaint;

  public FloatingLabelView(Context context) {
    super(context);
    Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    stroke.setStyle(Paint.Style.STROKE);
    strokePaint = stroke;
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    LyricHelper.checkParameterNotNull(canvas, "canvas");

    Context ctx = getContext();
    LyricHelper.requireNonNullMessage(ctx, "getContext(...)");
    // One dp in pixels; every offset below is multiplied by it.
    float density = UiUtilsKt.dpToPx(ctx, 1);
    float left = 10.0f * density;
    float y = 10.0f * density;
    float height = 32.0f * density;

    textPaint.setTextSize(14.0f * density);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    // The text starts 15 dp in, so the extra 30 dp leaves 15 dp of padding on each side. A corner
    // radius of half the 32 dp height gives fully round ends.
    float badgeWidth = 30.0f * density + textPaint.measureText("地图 · 悬浮窗");
    fillPaint.setColor(-435416544);
    canvas.drawRoundRect(new RectF(left, y, left + badgeWidth, y + height), height / 2, height / 2, fillPaint);

    strokePaint.setColor(1090519039);
    strokePaint.setStrokeWidth(1.2f * density);
    canvas.drawRoundRect(new RectF(left, y, left + badgeWidth, y + height), height / 2, height / 2, strokePaint);

    textPaint.setColor(0xFFF2F5FF);
    canvas.drawText("地图 · 悬浮窗", left + 15.0f * density, y + height / 2 + 5.0f * density, textPaint);

    String vipText = "免费版：只能放地图";
    textPaint.setTextSize(13.5f * density);
    // Clears the bold typeface that was set for the first badge.
    textPaint.setTypeface(null);
    float vipWidth = 28.0f * density + textPaint.measureText(vipText);
    // Mirrors the 10 dp left margin from the right edge.
    float vipRight = getWidth() - left;
    float vipLeft = vipRight - vipWidth;
    fillPaint.setColor(1308590000);
    canvas.drawRoundRect(new RectF(vipLeft, y, vipRight, y + height), height / 2, height / 2, fillPaint);

    // Border takes the chosen accent colour; falls back to the first one if it can't be read
    int[] colors = LyricHelper.DARK_COLORS;
    Object accent;
    try {
      SelsaNorApp app = SelsaNorApp.instance;
      // The stored index is clamped to 0..19 before indexing. Any throw here, including a failed
      // read of the app state, becomes a Failure.
      accent = colors[LyricHelper.clampInt(LyricHelper.requireSelsaNorApp().getConfig().getAccentIdx(), 0, 19)];
    } catch (Throwable e) {
      accent = new Failure(e);
    }
    Integer fallback = colors[0];
    // Keeps the RGB of the chosen or fallback colour and replaces its alpha with 0x99, about 60%
    // opacity.
    strokePaint.setColor(((Number) (accent instanceof Failure ? fallback : accent)).intValue() & 0xFFFFFF | 0x99000000);
    canvas.drawRoundRect(new RectF(vipLeft, y, vipRight, y + height), height / 2, height / 2, strokePaint);

    textPaint.setColor(-20272);
    canvas.drawText(vipText, vipLeft + 14.0f * density, y + height / 2 + 5.0f * density, textPaint);
  }
}
