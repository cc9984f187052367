/*
 * Draws a lyric card from the snapshot returned by getSnapshot. With no usable lyric it shows a
 * two-line hint. Otherwise it shows the current line with its sung prefix highlighted, the next
 * line below it, and a thin progress bar along the bottom padding line. A PeriodicTask is posted
 * 40 ms after the view attaches and removed when it detaches.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class LyricsView extends SnapshotView {
    public final Paint highlightPaint;
    public final PeriodicTask frameTicker;
    public final Paint hintPaint;
    public final Paint progressPaint;
    public final Paint subtitlePaint;
    public final Paint titlePaint;
    public final Paint trackPaint;

    @Override
    public void drawContent(Canvas canvas, RectF rectF) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        LyricHelper.checkParameterNotNull(rectF, "r");

        LyricState lyricDisplayState = getSnapshot().lyric;
        // The hint appears when the state has no lyric or the current line is empty. The second
        // hint line sits 24 dp below the centre.
        if (!lyricDisplayState.hasLyric || lyricDisplayState.current.length() == 0) {
            float cx = rectF.centerX();
            float cy = rectF.centerY();
            Paint paint = this.hintPaint;
            UiUtilsKt.drawCenteredText(canvas, "\u7b49\u5f85\u64ad\u653e\u5668\u7684\u6b4c\u8bcd\u2026", cx, cy, paint);
            UiUtilsKt.drawCenteredText(canvas, "\uff08\u6f14\u793a\u6a21\u5f0f\u53ef\u5728\u8bbe\u7f6e\u91cc\u6253\u5f00\uff09", rectF.centerX(), rectF.centerY() + UiUtilsKt.dpToPx(getCtx(), 24f), paint);
            return;
        }

        Paint titlePaint = this.titlePaint;
        // The line is shortened to the card width minus padding on both sides, so sungChars is
        // checked against the shortened text, not the full lyric.
        String text = UiUtilsKt.ellipsize(rectF.width() - (getPad() * 2f), titlePaint, lyricDisplayState.current);
        float x = rectF.left + getPad();
        float y = rectF.centerY() - UiUtilsKt.dpToPx(getCtx(), 4f);
        int sungChars = lyricDisplayState.sungChars;
        // A sungChars outside 1..text length draws the whole line in the title paint. Otherwise
        // the prefix is highlighted and the rest starts at the prefix width measured with
        // titlePaint. For example, "abcdef" with sungChars 2 draws "ab" at x and "cdef" at x plus
        // the width of "ab".
        if (sungChars <= 0 || sungChars > text.length()) {
            canvas.drawText(text, x, y, titlePaint);
        } else {
            String sungPart = text.substring(0, sungChars);
            LyricHelper.requireNonNullMessage(sungPart, "substring(...)");
            String restPart = text.substring(sungChars);
            LyricHelper.requireNonNullMessage(restPart, "substring(...)");
            canvas.drawText(sungPart, x, y, this.highlightPaint);
            canvas.drawText(restPart, x + titlePaint.measureText(sungPart), y, titlePaint);
        }

        String next = lyricDisplayState.next;
        if (next.length() > 0) {
            Paint paint = this.subtitlePaint;
            String nextText = UiUtilsKt.ellipsize(rectF.width() - (getPad() * 2f), paint, next);
            // The next line's baseline sits 28 dp below the current line's.
            canvas.drawText(nextText, x, UiUtilsKt.dpToPx(getCtx(), 28f) + y, paint);
        }

        // The track is 3 dp tall, hangs from the bottom padding line and has fully rounded ends.
        RectF track = new RectF(rectF.left + getPad(), rectF.bottom - getPad(), rectF.right - getPad(), (rectF.bottom - getPad()) + UiUtilsKt.dpToPx(getCtx(), 3f));
        canvas.drawRoundRect(track, track.height() / 2f, track.height() / 2f, this.trackPaint);
        // Progress is clamped to 0..1 before scaling. A progress of 0.25 on a 200 px track fills
        // 50 px, and values above 1 fill the whole track.
        RectF fill = new RectF(track.left, track.top, track.left + (track.width() * LyricHelper.clampFloat(lyricDisplayState.progress, 0f, 1f)), track.bottom);
        canvas.drawRoundRect(fill, fill.height() / 2f, fill.height() / 2f, this.progressPaint);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick runs 40 ms after attach. onDetachedFromWindow removes the same task, so
        // it does not keep running for a detached view.
        postDelayed(this.frameTicker, 40);
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(this.frameTicker);
        super.onDetachedFromWindow();
    }

    public LyricsView(Context context) {
        super(context);
        // Title and highlight text are both 26 dp bold, so only colour separates the sung prefix.
        // The hint keeps the theme's RGB with its own alpha byte.
        this.titlePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 26f), LyricHelper.getThemeColor(), true);
        this.highlightPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 26f), -8604862, true);
        this.subtitlePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 17f), LyricHelper.getPanelColor(), false);
        this.hintPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 15f), (LyricHelper.getThemeColor() & 16777215) | 0x99000000, false);
        this.trackPaint = UiUtils.createPaint(1, -2235432);
        this.progressPaint = UiUtils.createPaint(1, -8604862);
        this.frameTicker = new PeriodicTask(2, this);
    }
}
