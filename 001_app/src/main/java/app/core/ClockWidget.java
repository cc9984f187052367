/*
 * Draws a clock tile from the snapshot's timestamp: a large hours-and-minutes string with smaller
 * seconds beside it, centred in the tile, and a date-plus-weekday line along the bottom. On each
 * draw the two time paints shrink together in steps until both strings fit the padded width, and
 * their base sizes are restored afterwards. A PeriodicTask is posted 40 ms after the view
 * attaches, and its pending posts are removed when the view detaches.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ClockWidget extends SnapshotView {
  /**
   * The formatters are fixed to Locale.CHINA, so weekday names and the date pattern do not follow
   * the device locale.
   */
  public final SimpleDateFormat timeFormat;
  public final SimpleDateFormat secondFormat;
  public final SimpleDateFormat dateFormat;
  public final SimpleDateFormat weekFormat;
  public final Paint timePaint;
  public final Paint secondPaint;
  public final Paint datePaint;
  public final PeriodicTask ticker;

  public ClockWidget(Context context) {
    super(context);

    timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    secondFormat = new SimpleDateFormat("ss", Locale.CHINA);
    dateFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
    weekFormat = new SimpleDateFormat("EEEE", Locale.CHINA);

    timePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 56), LyricHelper.primaryTextColor(), true);
    secondPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 20), -8604862, false);
    datePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 15), LyricHelper.secondaryTextColor(), false);
    ticker = new PeriodicTask(0, this);
  }

  @Override
  public final void drawContent(Canvas canvas, RectF r) {
    LyricHelper.checkParameterNotNull(canvas, "canvas");
    LyricHelper.checkParameterNotNull(r, "r");

    Date now = new Date(getSnapshot().nowMillis);
    String timeText = timeFormat.format(now);
    String secText = secondFormat.format(now);

    float timeSize = UiUtilsKt.dpToPx(getCtx(), 56);
    float secSize = UiUtilsKt.dpToPx(getCtx(), 20);
    float availableWidth = r.width() - getPad() * 2.0f;
    float gap = UiUtilsKt.dpToPx(getCtx(), 6);
    float scale = 1.0f;
    timePaint.setTextSize(timeSize);
    secondPaint.setTextSize(secSize);
    // Shrink time and seconds together until they fit, but not below 42%
    while (scale > 0.42f) {
      float totalWidth = timePaint.measureText(timeText) + gap + secondPaint.measureText(secText);
      if (totalWidth <= availableWidth) {
        break;
      }
      scale *= 0.92f;
      timePaint.setTextSize(timeSize * scale);
      secondPaint.setTextSize(secSize * scale);
    }

    // Measured again at the final sizes, because the loop can exit right after a shrink without
    // measuring.
    float totalWidth = timePaint.measureText(timeText) + gap + secondPaint.measureText(secText);
    float left = r.centerX() - totalWidth / 2.0f;
    // Both strings share this baseline, so the smaller seconds sit bottom-aligned with the large
    // digits.
    float y = r.centerY() - UiUtilsKt.dpToPx(getCtx(), 4);
    canvas.drawText(timeText, left, y, timePaint);
    canvas.drawText(secText, left + timePaint.measureText(timeText) + gap, y, secondPaint);

    String line2 = dateFormat.format(now) + "  " + weekFormat.format(now);
    // UiUtilsKt.ellipsize trims the line to the same padded width used for the time row.
    line2 = UiUtilsKt.ellipsize(r.width() - getPad() * 2.0f, datePaint, line2);
    canvas.drawText(line2, r.left + getPad(), r.bottom - getPad() - UiUtilsKt.dpToPx(getCtx(), 4), datePaint);

    // Restores the base sizes so the paints are left unscaled between draws.
    timePaint.setTextSize(timeSize);
    secondPaint.setTextSize(secSize);
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // onDetachedFromWindow removes this runnable before calling super, so a detached view keeps no
    // queued tick.
    postDelayed(ticker, 40L);
  }

  @Override
  public final void onDetachedFromWindow() {
    removeCallbacks(ticker);
    super.onDetachedFromWindow();
  }
}
