/*
 * Draws a movable lyric plate over the screen and turns touches on it into drags or taps.
 * computeBounds works out the plate rectangle from the view width, the plate setting and the
 * current offsets. onDraw uses it to paint the plate, and onTouchEvent uses it to hit-test and to
 * clamp drags, so both always agree on the same area. Each frame, onDraw reads the lyric state
 * from model and the scale, centering and line-count settings from the app config, and uses
 * defaults when that lookup throws. A finished drag stores the offsets in the "lyric_overlay"
 * preferences, and a touch lifted without moving past touchSlop runs onSettingsRequest.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class LyricOverlayView extends View {
    public final SharedPreferences prefs;
    /**
     * Passed to platePaint.setAlpha on every draw, where Android expects 0–255; it is loaded from
     * the "alpha" key.
     */
    public int plateAlpha = 240;
    public boolean showPlate = true;
    public int lyricColor = -14999769;
    /**
     * Pixel offsets from the default position, which is centered horizontally and 10dp from the
     * top; computeBounds adds them to left and top, and they are stored under "ox" and "oy2".
     */
    public float offsetX, offsetY;
    /**
     * Read anew in computeBounds and onDraw, so whatever lyric state it holds at draw time is what
     * appears.
     */
    public Snapshot model = new Snapshot();
    public final float touchSlop;
    public boolean dragging;
    /**
     * Raw screen coordinates and offsets captured at ACTION_DOWN; each move sets offset = start +
     * total finger delta instead of adding per-event steps.
     */
    public float downRawX, downRawY, startOffsetX, startOffsetY;
    /**
     * Both may be null; this class only ever invokes onSettingsRequest.
     */
    public Action onSettingsRequest, onCloseRequest;
    public final int dimColor;
    public final Paint lyricPaint;
    public final Paint lyricAccentPaint;
    public final Paint subLyricPaint;
    public final Paint progressTrackPaint;
    public final Paint progressFillPaint;
    public final Paint platePaint;
    public final Paint shadowPaint;
    public final Paint plateStrokePaint;
    public final Paint noteCirclePaint;
    public final Paint noteTextPaint;
    /**
     * Reused by onDraw on every frame; noteRect holds the square box of the note circle.
     */
    public final RectF bounds;
    public final RectF noteRect;

    public LyricOverlayView(Context ctx) {
        super(ctx);
        this.dimColor = -10853006;
        this.lyricPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(ctx, 21.0f), this.lyricColor, true);
        this.lyricAccentPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(ctx, 21.0f), LyricHelper.getAccentColor(), true);
        this.subLyricPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(ctx, 13.0f), -10853006, false);
        // Created but never kept
        UiUtilsKt.textPaint(UiUtilsKt.dpToPx(ctx, 15.0f), -6839892, false);
        this.progressTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressTrackPaint.setColor(436207616);
        this.progressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressFillPaint.setColor(LyricHelper.getAccentColor());
        this.platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 520093696);
        this.plateStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.plateStrokePaint.setStyle(Paint.Style.STROKE);
        this.plateStrokePaint.setStrokeWidth(UiUtilsKt.dpToPx(ctx, 1.0f));
        this.plateStrokePaint.setColor(1728053247);
        this.noteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.noteCirclePaint.setColor(LyricHelper.getAccentColor());
        this.noteTextPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(ctx, 15.0f), -1, true);
        this.bounds = new RectF();
        this.noteRect = new RectF();
        // MODE_PRIVATE keeps these values to this app only.
        this.prefs = ctx.getSharedPreferences("lyric_overlay", Context.MODE_PRIVATE);
        this.offsetX = this.prefs.getFloat("ox", 0.0f);
        this.offsetY = this.prefs.getFloat("oy2", 0.0f);
        this.touchSlop = UiUtilsKt.dpToPx(ctx, 8.0f);
        setClickable(true);
        setFocusable(false);
        // A stored offset beyond 4000 px in either direction is dropped, and the plate starts at
        // the default position on that axis.
        if (Math.abs(this.offsetX) > 4000.0f) {
            this.offsetX = 0.0f;
        }
        if (Math.abs(this.offsetY) > 4000.0f) {
            this.offsetY = 0.0f;
        }
        this.plateAlpha = this.prefs.getInt("alpha", 240);
        this.showPlate = this.prefs.getBoolean("plate", true);
        // This runs after the paints were built with the default color, so applyColors below is
        // what carries the stored color into lyricPaint.
        this.lyricColor = this.prefs.getInt("color2", -14999769);
        applyColors();
    }

    public final int getLyricColor() {
        return this.lyricColor;
    }

    /**
     * Only sets the field; lyricPaint changes after applyColors, and nothing is persisted here.
     */
    public final void setLyricColor(int color) {
        this.lyricColor = color;
    }

    public final int getPlateAlpha() {
        return this.plateAlpha;
    }

    public final void setPlateAlpha(int alpha) {
        this.plateAlpha = alpha;
    }

    public final boolean getShowPlate() {
        return this.showPlate;
    }

    /**
     * Unlike saveShowPlate, this neither stores the value nor redraws.
     */
    public final void setShowPlate(boolean show) {
        this.showPlate = show;
    }

    public final Action getOnSettingsRequest() {
        return this.onSettingsRequest;
    }

    public final void setOnSettingsRequest(Action action) {
        this.onSettingsRequest = action;
    }

    public final Action getOnCloseRequest() {
        return this.onCloseRequest;
    }

    public final void setOnCloseRequest(Action action) {
        this.onCloseRequest = action;
    }

    /**
     * Horizontal gap between the plate edge and the text: 16dp with the plate, 10dp without. It is
     * the text start when there is no note circle and the right margin in every case.
     */
    public final float getNoteInset() {
        Context ctx = getContext();
        LyricHelper.checkNotNullExpressionValue(ctx, "getContext(...)");
        return UiUtilsKt.dpToPx(ctx, this.showPlate ? 16.0f : 10.0f);
    }

    public final void saveShowPlate(boolean on) {
        this.showPlate = on;
        this.prefs.edit().putBoolean("plate", on).apply();
        invalidate();
    }

    /**
     * Reads the accent color again on each call, so calling this after the accent changes updates
     * the highlighted text, note circle and progress fill.
     */
    public final void applyColors() {
        this.lyricPaint.setColor(this.lyricColor);
        this.lyricAccentPaint.setColor(LyricHelper.getAccentColor());
        this.subLyricPaint.setColor(this.dimColor);
        this.noteCirclePaint.setColor(LyricHelper.getAccentColor());
        this.progressFillPaint.setColor(LyricHelper.getAccentColor());
        invalidate();
    }

    /**
     * Fills rect only when a current lyric line exists; otherwise rect comes back as it was passed
     * in, which for a new RectF is empty, so hit-tests fail and drag clamping is skipped. Example
     * at density 2 with the plate and a next line: height = 36 + 54 + 32 + 8 = 130 px.
     */
    public final RectF computeBounds(RectF rect) {
        boolean hasNext = false;
        LyricState lyric = this.model.lyric;
        if (lyric.hasLyric && lyric.current.length() > 0) {
            // The extra 16dp row for the next line is reserved only when the plate is shown.
            if (lyric.next.length() > 0 && this.showPlate) {
                hasNext = true;
            }
            Context ctx = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx, "getContext(...)");
            float pad = UiUtilsKt.dpToPx(ctx, this.showPlate ? 9.0f : 2.0f) * 2;
            float lineH = (pad + UiUtilsKt.dpToPx(ctx, 27.0f)) + (hasNext ? UiUtilsKt.dpToPx(ctx, 16.0f) : 0.0f);
            // Width is 58% of the view but at least 320dp, then capped at view width minus 24dp;
            // for 1280 px at density 2: max(742.4, 640) = 742.4, min(742.4, 1232) = 742.4, so left
            // = 268.8 + offsetX.
            float width = LyricHelper.atMost(LyricHelper.maxFloat(getWidth() * 0.58f, UiUtilsKt.dpToPx(ctx, 320.0f)), getWidth() - UiUtilsKt.dpToPx(ctx, 24.0f));
            float left = (getWidth() - width) / 2.0f + this.offsetX;
            float top = UiUtilsKt.dpToPx(ctx, 10.0f) + this.offsetY;
            rect.set(left, top, width + left, lineH + UiUtilsKt.dpToPx(ctx, 4.0f) + top);
        }
        return rect;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Object result;
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        LyricState lyric = this.model.lyric;
        // Nothing is drawn unless there is a current line, which matches computeBounds leaving the
        // rect untouched.
        if (!lyric.hasLyric || lyric.current.length() == 0) {
            return;
        }
        RectF rect = computeBounds(this.bounds);
        // Half the height as the corner radius gives fully rounded ends.
        float radius = rect.height() / 2.0f;
        if (this.showPlate) {
            // A copy shifted 3dp down is painted first with shadowPaint, so it shows only below
            // the plate.
            RectF sR = new RectF(rect);
            Context ctx = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx, "getContext(...)");
            sR.offset(0.0f, UiUtilsKt.dpToPx(ctx, 3.0f));
            canvas.drawRoundRect(sR, radius, radius, this.shadowPaint);
            this.platePaint.setAlpha(this.plateAlpha);
            // The gradient is built again each frame because its endpoints follow the plate's
            // current top and bottom.
            this.platePaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[]{-1, -920328}, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radius, radius, this.platePaint);
            this.platePaint.setShader(null);
            canvas.drawRoundRect(rect, radius, radius, this.plateStrokePaint);
        }
        Context ctx2 = getContext();
        LyricHelper.checkNotNullExpressionValue(ctx2, "getContext(...)");
        // The note circle has a 13dp radius, sits on the plate's vertical center and starts 12dp
        // inside the left edge; text then begins 12dp past the circle.
        float nR = UiUtilsKt.dpToPx(ctx2, 13.0f);
        float cY = rect.centerY();
        float sw = rect.left + getNoteInset();
        if (this.showPlate) {
            Context ctx3 = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx3, "getContext(...)");
            float noteStart = rect.left + UiUtilsKt.dpToPx(ctx3, 12.0f);
            Context ctx4 = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx4, "getContext(...)");
            this.noteRect.set(noteStart, cY - nR, rect.left + UiUtilsKt.dpToPx(ctx4, 12.0f) + (nR * 2), cY + nR);
            canvas.drawCircle(this.noteRect.centerX(), cY, nR, this.noteCirclePaint);
            Paint notePaint = this.noteTextPaint;
            Paint.FontMetrics fm = notePaint.getFontMetrics();
            // Subtracting (ascent + descent) / 2 from the center puts the glyph's visual middle on
            // cY, since ascent is negative.
            canvas.drawText("♪", this.noteRect.centerX() - (notePaint.measureText("♪") / 2.0f), cY - ((fm.ascent + fm.descent) / 2.0f), notePaint);
            Context ctx5 = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx5, "getContext(...)");
            sw = this.noteRect.right + UiUtilsKt.dpToPx(ctx5, 12.0f);
        }
        Context ctx6 = getContext();
        LyricHelper.checkNotNullExpressionValue(ctx6, "getContext(...)");
        // Text width runs from the text start to the right inset, never less than 60dp even on a
        // narrow plate.
        float maxTw = LyricHelper.maxFloat((rect.right - getNoteInset()) - sw, UiUtilsKt.dpToPx(ctx6, 60.0f));
        // Any exception while getting the config becomes a Failure, which is mapped to null below,
        // so every setting falls back to its default.
        try {
            result = LyricHelper.requireSelsaNorApp().getConfig();
        } catch (Throwable th) {
            result = new Failure(th);
        }
        PrefsStore config = (PrefsStore) (result instanceof Failure ? null : result);
        // The scale percent is clamped to 60–180; a stored 250 becomes 180, which is a factor of
        // 1.8.
        int scalePctNow = LyricHelper.clampInt(config != null ? config.prefs.getInt("lyric_scale", 100) : 100, 60, 180);
        float scaleNow = scalePctNow / 100.0f;
        boolean centerNow = config != null ? config.prefs.getBoolean("lyric_center", false) : false;
        int linesNow = config != null ? config.prefs.getInt("lyric_lines", 0) : 0;
        // Zero or less maps to 3, seven or more maps to 5, and other values stay. Only the
        // thresholds 3 and 5 are tested below, so 1–2 show the current line only, 3–4 add
        // prev1/next, and 5–6 also add prev2/next2.
        int linesNow2 = linesNow <= 0 ? 3 : linesNow >= 7 ? 5 : linesNow;
        Paint lp = this.lyricPaint;
        Context ctx7 = getContext();
        LyricHelper.checkNotNullExpressionValue(ctx7, "getContext(...)");
        // Sizes are set from the base dp values every frame so the scale does not compound across
        // draws.
        lp.setTextSize(UiUtilsKt.dpToPx(ctx7, 21.0f) * scaleNow);
        this.lyricAccentPaint.setTextSize(lp.getTextSize());
        Paint sp = this.subLyricPaint;
        Context ctx8 = getContext();
        LyricHelper.checkNotNullExpressionValue(ctx8, "getContext(...)");
        sp.setTextSize(UiUtilsKt.dpToPx(ctx8, 13.0f) * scaleNow);
        ArrayList items = new ArrayList(5);
        if (linesNow2 >= 5 && lyric.prev2.length() > 0) {
            items.add(lyric.prev2);
        }
        if (linesNow2 >= 3 && lyric.prev1.length() > 0) {
            items.add(lyric.prev1);
        }
        // Records where the current line lands once the optional earlier lines are added, so the
        // loop can give it lyricPaint.
        int currentIndex = items.size();
        items.add(lyric.current);
        if (linesNow2 >= 3 && lyric.next.length() > 0) {
            items.add(lyric.next);
        }
        if (linesNow2 >= 5 && lyric.next2.length() > 0) {
            items.add(lyric.next2);
        }
        float avail = maxTw;
        float lineStep = lp.getTextSize() * 1.5f;
        // Lines are 1.5× the text size apart, the block is centered on the plate, and the first
        // baseline is one text size below the block top. For 3 lines at size 42 the step is 63, y0
        // = cY − 94.5 and the first baseline is cY − 52.5.
        float y0 = rect.centerY() - items.size() * lineStep / 2.0f;
        float y = lp.getTextSize() + y0;
        int index = 0;
        for (Object obj : items) {
            int nextIndex = index + 1;
            String str = (String) obj;
            boolean isCurrent = index == currentIndex;
            Paint paint = isCurrent ? lp : sp;
            // Each line is shortened to the available width using its own paint, so the sub lines
            // fit at their smaller size.
            String draw = UiUtilsKt.ellipsize(avail, paint, str);
            float x = sw;
            float w = paint.measureText(draw);
            if (centerNow) {
                x += (avail - w) / 2.0f;
            }
            if (isCurrent) {
                // sungChars indexes the shortened text. When 1 ≤ sc < length, the first sc
                // characters are drawn in the accent color and the rest continue at x plus their
                // measured width. If sc is 0 or covers the whole line, the line is drawn plainly.
                int sc = lyric.sungChars;
                if (1 <= sc && sc < draw.length()) {
                    String sungPartonly = draw.substring(0, sc);
                    LyricHelper.checkNotNullExpressionValue(sungPartonly, "substring(...)");
                    String restPart = draw.substring(sc);
                    LyricHelper.checkNotNullExpressionValue(restPart, "substring(...)");
                    canvas.drawText(sungPartonly, x, y, this.lyricAccentPaint);
                    canvas.drawText(restPart, x + lp.measureText(sungPartonly), y, lp);
                } else {
                    canvas.drawText(draw, x, y, paint);
                }
            } else {
                canvas.drawText(draw, x, y, paint);
            }
            y += lineStep;
            index = nextIndex;
        }
        // The progress bar is a 3dp track, 7dp above the plate bottom and inset 14dp on each side.
        // The fill width is the progress clamped to 0–1 times the bar width: 0.25 on a 400 px bar
        // gives 100 px.
        if (this.showPlate) {
            Context ctx9 = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx9, "getContext(...)");
            float inset = UiUtilsKt.dpToPx(ctx9, 14.0f);
            Context ctx10 = getContext();
            LyricHelper.checkNotNullExpressionValue(ctx10, "getContext(...)");
            float trackH = UiUtilsKt.dpToPx(ctx10, 3.0f);
            float barY = rect.bottom - UiUtilsKt.dpToPx(ctx10, 7.0f);
            RectF bar = new RectF(rect.left + inset, barY, rect.right - inset, barY + trackH);
            canvas.drawRoundRect(bar, trackH / 2, trackH / 2, this.progressTrackPaint);
            canvas.drawRoundRect(new RectF(bar.left, bar.top, (LyricHelper.clampFloat(lyric.progress, 0.0f, 1.0f) * bar.width()) + bar.left, bar.bottom), trackH / 2, trackH / 2, this.progressFillPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // A resize puts the plate back at its default position and stores that; the first layout
        // (old size 0x0) keeps the offsets loaded in the constructor.
        if (ow != 0 || oh != 0) {
            this.offsetX = 0.0f;
            this.offsetY = 0.0f;
            this.prefs.edit().putFloat("ox", 0.0f).putFloat("oy2", 0.0f).apply();
        }
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        LyricHelper.checkParameterNotNull(ev, "ev");
        // A down outside the plate returns false, so that gesture goes to views
        // underneath and later events of it don't come here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !computeBounds(new RectF()).contains(ev.getX(), ev.getY())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downRawX = ev.getRawX();
                this.downRawY = ev.getRawY();
                this.startOffsetX = this.offsetX;
                this.startOffsetY = this.offsetY;
                this.dragging = false;
                return true;
            // After a drag the offsets are stored. An UP that
            // never passed the slop counts as a tap; a cancelled gesture does not.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    this.prefs.edit().putFloat("ox", this.offsetX).putFloat("oy2", this.offsetY).apply();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    Action action = this.onSettingsRequest;
                    if (action != null) {
                        action.execute();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - this.downRawX;
                float dy = ev.getRawY() - this.downRawY;
                // A gesture becomes a drag once either axis moves more than
                // touchSlop from the down point, and it stays one until the next down.
                if (!this.dragging && (Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop)) {
                    this.dragging = true;
                }
                if (this.dragging) {
                    this.offsetX = this.startOffsetX + dx;
                    this.offsetY = this.startOffsetY + dy;
                    // Bounds are worked out again with the new offsets and pulled back inside the
                    // view. For example, left = −30 gives adjX = 30. The right and bottom checks
                    // come second, so they win when the plate is larger than the view.
                    RectF rect = computeBounds(new RectF());
                    if (!rect.isEmpty()) {
                        float adjX = rect.left < 0.0f ? -rect.left : 0.0f;
                        if (rect.right + adjX > getWidth()) {
                            adjX = getWidth() - rect.right;
                        }
                        float adjY = rect.top < 0.0f ? -rect.top : 0.0f;
                        if (rect.bottom + adjY > getHeight()) {
                            adjY = getHeight() - rect.bottom;
                        }
                        this.offsetX += adjX;
                        this.offsetY += adjY;
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
