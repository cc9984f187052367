/*
 * Draws a music-and-clock card from the current snapshot: local time and date on the left, then a
 * thin divider, then the track title and a subtitle line. A play-state label sits at the top right
 * and a progress bar runs along the bottom. All positions are derived from the card rect r, the
 * padding and fixed dp sizes, so the text column shifts right when the time is wider than 96dp. A
 * periodic task is posted when the view attaches and removed when it detaches.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Calendar;
import kotlin.text.StringsKt;

/** 时钟卡：左侧大时间与日期，竖分隔线右侧为标题与副行（歌词或艺人），右上角播放状态，底部进度条。 */
public final class ClockStatusView extends SnapshotView {
    public final Paint titlePaint;
    public final Paint subtitlePaint;
    public final Paint statusPaint;
    public final Paint timePaint;
    public final Paint datePaint;
    public final Paint dividerPaint;
    public final Paint progressTrackPaint;
    public final Paint progressPaint;
    /**
     * This task is posted in onAttachedToWindow and removed in onDetachedFromWindow, and it
     * receives this view.
     */
    public final PeriodicTask refreshTask;

    public ClockStatusView(Context context) {
        super(context);
        this.titlePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 19.0F), -14999769, true);
        this.subtitlePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 14.0F), -11116432, false);
        this.statusPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 12.0F), -7695456, false);
        this.timePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 34.0F), -14999769, true);
        this.datePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 11.0F), -11116432, false);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(-6642769);
        // An alpha of 90 out of 255 makes the divider about 35% opaque.
        paint.setAlpha(90);
        this.dividerPaint = paint;
        this.progressTrackPaint = UiUtils.createPaint(1, -1841171);
        this.progressPaint = UiUtils.createPaint(1, -8604862);
        this.refreshTask = new PeriodicTask(3, this);
    }

    @Override
    public void drawContent(Canvas canvas, RectF r) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        LyricHelper.checkParameterNotNull(r, "r");
        MediaState media = getSnapshot().media;
        Calendar cal = Calendar.getInstance();
        // The 24-hour hour and the minute are zero-padded, so 9:05
        // becomes "09:05". The time is read on every draw, so the clock advances only when the
        // view redraws.
        String timeText = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        float x = r.left + getPad();
        float baselineTime = r.top + getPad() + this.timePaint.getTextSize();
        canvas.drawText(timeText, x, baselineTime, this.timePaint);
        // MONTH is zero-based, hence the +1.
        String dateText = String.format("%d月%d日", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        float baselineDate = r.top + getPad() + this.timePaint.getTextSize() + UiUtilsKt.dpToPx(getCtx(), 15.0F);
        canvas.drawText(dateText, x, baselineDate, this.datePaint);
        // The divider sits at least 96dp right of x plus a 14dp gap, so narrow digits do not pull
        // the text column left.
        float timeWidth = LyricHelper.maxFloat(this.timePaint.measureText(timeText), UiUtilsKt.dpToPx(getCtx(), 96.0F));
        float div = x + timeWidth + UiUtilsKt.dpToPx(getCtx(), 14.0F);
        canvas.drawRect(div, r.top + getPad(), div + UiUtilsKt.dpToPx(getCtx(), 1.0F), r.bottom - getPad(), this.dividerPaint);
        float tx = div + UiUtilsKt.dpToPx(getCtx(), 14.0F);
        // The text column is kept at least 40dp wide, even if that runs past the right padding on
        // a very narrow card.
        float tw = LyricHelper.maxFloat(r.right - getPad() - tx, UiUtilsKt.dpToPx(getCtx(), 40.0F));
        String title = media.title.length() == 0 ? "未在播放" : media.title;
        canvas.drawText(UiUtilsKt.ellipsize(tw, this.titlePaint, title), tx, r.centerY() - UiUtilsKt.dpToPx(getCtx(), 6.0F), this.titlePaint);
        LyricState state = getSnapshot().lyric;
        boolean hasLyric = state.hasLyric;
        String currentLyric = state.current;
        String source;
        // The subtitle falls back from the current lyric to the artist, then to the package name,
        // then to a dash, taking the first one that is non-empty.
        if (hasLyric && !StringsKt.isBlank(currentLyric)) {
            source = currentLyric;
        } else {
            source = media.artist;
            if (source.length() <= 0) {
                source = media.packageName;
                if (source.length() == 0) {
                    source = "—";
                }
            }
        }
        Paint subtitle;
        // A lyric line gets a separate bold paint built on each draw, while other subtitles reuse
        // subtitlePaint.
        if (state.hasLyric && !StringsKt.isBlank(currentLyric)) {
            subtitle = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 14.0F), -13730510, true);
        } else {
            subtitle = this.subtitlePaint;
        }
        canvas.drawText(UiUtilsKt.ellipsize(tw, subtitle, source), tx, r.centerY() + UiUtilsKt.dpToPx(getCtx(), 14.0F), subtitle);
        String statusText;
        if (media.playing) {
            statusText = "● 播放中";
        } else {
            statusText = "○ 已暂停";
        }
        // Subtracting the measured width right-aligns the status text against the right padding.
        float statusX = r.right - getPad() - this.statusPaint.measureText(statusText);
        float statusY = r.top + getPad() + this.statusPaint.getTextSize();
        canvas.drawText(statusText, statusX, statusY, this.statusPaint);
        long duration = media.duration;
        if (duration > 0L) {
            float trackEnd = r.right - getPad();
            // The bar is drawn only when the duration is known and at least 20dp of track fits
            // past tx.
            if (trackEnd > tx + UiUtilsKt.dpToPx(getCtx(), 20.0F)) {
                float trackHeight = UiUtilsKt.dpToPx(getCtx(), 3.0F);
                float trackTop = r.bottom - getPad() - trackHeight;
                float trackBottom = trackTop + trackHeight;
                float cornerRadius = trackHeight / 2;
                canvas.drawRoundRect(tx, trackTop, trackEnd, trackBottom, cornerRadius, cornerRadius, this.progressTrackPaint);
                // Casting position to float avoids integer division. For example, position 30000
                // of duration 120000 gives 0.25, so a 200px track fills 50px. Clamping turns a
                // position past the end into a full bar.
                float progress = LyricHelper.clampFloat((float) media.position / duration, 0.0F, 1.0F);
                if (progress > 0.0F) {
                    float progressEnd = tx + ((trackEnd - tx) * progress);
                    canvas.drawRoundRect(tx, trackTop, progressEnd, trackBottom, cornerRadius, cornerRadius, this.progressPaint);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(this.refreshTask, 40L);
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(this.refreshTask);
        super.onDetachedFromWindow();
    }
}
