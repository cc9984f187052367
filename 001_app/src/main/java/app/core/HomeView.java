/*
 * Draws a dashboard home screen straight onto a Canvas and turns taps on parts of it into
 * callbacks. onDraw lays out cards using fractions of the view width and dp offsets. It reads the
 * global media, lyric and weather state and the app config at draw time. While drawing, it records
 * hit rectangles for the login button, the add-map square and the navigation slots, and
 * dispatchTouchEvent tests against those, so taps only land after at least one draw. panesMode
 * leaves out the background, map card and media card. The paints are shared fields that each step
 * reconfigures before use.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class HomeView extends View {
    /**
     * Tap callbacks. Each may stay null, and dispatchTouchEvent then consumes the tap without
     * doing anything else.
     */
    public Action onLogin;
    public Action onAddMap;
    /**
     * Receives the label string of the tapped navigation slot, exactly as stored in navItems.
     */
    public LineAccessor onNav;
    /**
     * When true, onDraw skips the full-screen background, the map card and the media card, and
     * draws only the clock, the login button and the bottom row.
     */
    public boolean panesMode;
    // Touch-down position, used to tell a tap from a drag
    public float downX;
    public float downY;

    /**
     * Hit areas written by onDraw and read by dispatchTouchEvent. A RectF keeps whatever bounds it
     * was last set to until a later draw sets it again. mapCardRect is also exposed through
     * getMapCardRect.
     */
    public final RectF loginRect = new RectF();
    public final RectF addMapRect = new RectF();
    public final RectF mapCardRect = new RectF();
    /**
     * These paints are shared by every drawing step, and settings left by one step stay on the
     * paint. So each step sets color, width or text size before it draws.
     */
    public final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint boldTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds Pairs of a navigation label (first) and its RectF (second). It is cleared and
     * refilled on every draw, so it always matches the last drawn layout.
     */
    public final ArrayList navItems = new ArrayList<>();

    public HomeView(Context ctx) {
        super(ctx);
        // The stroke style is set once here and never changed later; colors and widths are set
        // during each draw.
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.0f));
        this.boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    // Accent color from the configured palette index; falls back to the first
    // palette entry, and then to a fixed color, if anything fails.
    private final int getAccent() {
        Object accent;
        try {
            int[] colors = LyricHelper.DARK_COLORS;
            Object picked;
            try {
                // A configured index of 25 is clamped to 19, and -3 to 0, before indexing. If the
                // palette has fewer entries than the index or the config lookup throws, the inner
                // catch records a Failure and colors[0] is used instead.
                picked = colors[LyricHelper.clampInt(LyricHelper.requireSelsaNorApp().getConfig().getAccentIdx(), 0, 19)];
            } catch (Throwable e) {
                picked = new Failure(e);
            }
            Integer firstColor = colors[0];
            // Failure marks a caught exception; the instanceof check substitutes the fallback
            // rather than rethrowing.
            accent = ((Number) (picked instanceof Failure ? firstColor : picked)).intValue();
        } catch (Throwable e) {
            accent = new Failure(e);
        }
        // Used only when even reading the palette's first entry fails.
        Integer defaultColor = -32848;
        return ((Number) (accent instanceof Failure ? defaultColor : accent)).intValue();
    }

    /** A settings switch of the dashboard (top_bar, bottom_bar, chip_N): on when unset or unreadable. */
    private boolean shown(String key) {
        PrefsStore s = LyricHelper.getSettingsOrNull();
        return s == null || s.prefs.getBoolean(key, true);
    }

    public final RectF getMapCardRect() {
        return this.mapCardRect;
    }

    public final Action getOnAddMap() {
        return this.onAddMap;
    }

    public final Action getOnLogin() {
        return this.onLogin;
    }

    public final LineAccessor getOnNav() {
        return this.onNav;
    }

    public final boolean getPanesMode() {
        return this.panesMode;
    }

    public final void setOnAddMap(Action actionCallback) {
        this.onAddMap = actionCallback;
    }

    public final void setOnLogin(Action actionCallback) {
        this.onLogin = actionCallback;
    }

    public final void setOnNav(LineAccessor lineAccessor) {
        this.onNav = lineAccessor;
    }

    public final void setPanesMode(boolean panesMode) {
        this.panesMode = panesMode;
    }

    /**
     * Fills, then outlines, the same rounded rectangle, so the 1.2dp border is painted on top of
     * the fill with the same corner radius.
     */
    public final void drawCard(Canvas canvas, RectF rect, float radius, int fillColor, int strokeColor) {
        fillPaint.setColor(fillColor);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.2f));
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
    }

    /**
     * Draws a slanted grid inside rect, with all offsets in units of scale (onDraw passes 1dp).
     * The near-horizontal lines start 60 units below the top and repeat every 56 units while still
     * above the bottom, so a rect 400 units tall gets lines at 60, 116, 172, 228, 284, 340 and
     * 396. Each line's right end sits 16 units higher than its left end.
     */
    public final void drawGrid(Canvas canvas, RectF rect, float scale) {
        gridPaint.setColor(777683636);
        gridPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.0f));
        for (float y = rect.top + (60 * scale); y < rect.bottom; y += (56 * scale)) {
            canvas.drawLine(rect.left + (10 * scale), y, rect.right - (10 * scale), y - (16 * scale), gridPaint);
        }
        // The near-vertical lines start 40 units in from the left and repeat every 86 units, each
        // leaning 26 units to the left from top to bottom.
        for (float x = rect.left + (40 * scale); x < rect.right; x += (86 * scale)) {
            canvas.drawLine(x, rect.top + (12 * scale), x - (26 * scale), rect.bottom - (12 * scale), gridPaint);
        }
        // After the grid, one thicker 3dp line runs from near the bottom-left corner to near the
        // top-right corner.
        gridPaint.setColor(1716898042);
        gridPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 3.0f));
        canvas.drawLine(rect.left + (40 * scale), rect.bottom - (40 * scale), rect.right - (40 * scale), rect.top + (60 * scale), gridPaint);
    }

    /**
     * Draws a small icon centered 12 units above the slot's center, which leaves room for the
     * label underneath, and picks the icon shape from the label text.
     */
    public final void drawNavIcon(Canvas canvas, String label, RectF rect, float scale) {
        float centerX = rect.centerX();
        float centerY = rect.centerY() - (12 * scale);
        // hashCode only narrows the case and equals confirms it, so a different label that happens
        // to share a hash still falls through to the default dot grid.
        switch (label.hashCode()) {
            case 659866:
                if (label.equals("\u4e3b\u9875")) {
                    strokePaint.setColor(-420941569);
                    strokePaint.setStrokeWidth(2 * scale);
                    Path path = new Path();
                    path.moveTo(centerX - (10 * scale), centerY);
                    path.lineTo(centerX, centerY - (9 * scale));
                    path.lineTo(centerX + (10 * scale), centerY);
                    canvas.drawPath(path, strokePaint);
                    // The roof is an open polyline over the center, and the body is a rounded
                    // rectangle running 10 units down from the center.
                    canvas.drawRoundRect(new RectF(centerX - (7 * scale), centerY, centerX + (7 * scale), (10 * scale) + centerY), 2 * scale, 2 * scale, strokePaint);
                    return;
                }
                break;
            case 763310:
                if (label.equals("\u5bfc\u822a")) {
                    iconPaint.setColor(-420941569);
                    // A filled arrowhead: the tip is 11 units above center, the two back corners
                    // are 10 units below, and a notch sits 4 units below center.
                    Path arrow = new Path();
                    arrow.moveTo(centerX, centerY - (11 * scale));
                    arrow.lineTo(centerX + (10 * scale), (10 * scale) + centerY);
                    arrow.lineTo(centerX, centerY + (4 * scale));
                    arrow.lineTo(centerX - (10 * scale), (10 * scale) + centerY);
                    arrow.close();
                    canvas.drawPath(arrow, iconPaint);
                    return;
                }
                break;
            case 29490985:
                if (label.equals("\u753b\u4e2d\u753b")) {
                    strokePaint.setColor(-1711276033);
                    strokePaint.setStrokeWidth(1.8f * scale);
                    canvas.drawRoundRect(new RectF(centerX - (11 * scale), centerY - (9 * scale), (4 * scale) + centerX, (5 * scale) + centerY), 3 * scale, 3 * scale, strokePaint);
                    // Masking with 0xFFFFFF keeps the accent's red, green and blue, and the OR
                    // replaces only the top alpha byte. onDraw repeats this pattern with other
                    // alpha bytes.
                    iconPaint.setColor((getAccent() & 16777215) | 0xe6000000);
                    // This filled accent rectangle is offset down and to the right, so it overlaps
                    // the lower-right corner of the outlined one.
                    canvas.drawRoundRect(new RectF(centerX - (2 * scale), centerY - (1 * scale), (11 * scale) + centerX, (10 * scale) + centerY), 3 * scale, 3 * scale, iconPaint);
                    return;
                }
                break;
        }
        // Any label not matched above gets a 2x2 grid of dots, spaced 12 units apart around the
        // icon center.
        iconPaint.setColor(-420941569);
        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 2; row++) {
                canvas.drawCircle((centerX - (6 * scale)) + (col * 12 * scale), (centerY - (6 * scale)) + (row * 12 * scale), 3.6f * scale, iconPaint);
            }
        }
    }

    /**
     * Draws a pill-shaped track, the filled part up to value (clamped to 0..1), and a round knob
     * at the end of the fill. For a 200px-wide track and value 0.62, the fill and knob end at
     * left+124px. The knob radius is 0.9 of the track height, so the knob overhangs the track.
     */
    public final void drawSlider(Canvas canvas, RectF rect, float value, int color) {
        iconPaint.setColor(872415231);
        canvas.drawRoundRect(rect, rect.height() / 2.0f, rect.height() / 2.0f, iconPaint);
        iconPaint.setColor(color);
        float knobX = rect.left + (rect.width() * LyricHelper.clampFloat(value, 0.0f, 1.0f));
        canvas.drawRoundRect(new RectF(rect.left, rect.top, knobX, rect.bottom), rect.height() / 2.0f, rect.height() / 2.0f, iconPaint);
        canvas.drawCircle(knobX, rect.centerY(), rect.height() * 0.9f, iconPaint);
    }

    /**
     * Consumes every event. A down stores its position. An up no more than 14dp from that position
     * counts as a tap and is tested against the login area, then the add-map area, then each
     * navigation slot, so only the first match fires. All other actions are ignored.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // getActionMasked removes the pointer index, so masked action 0 is ACTION_DOWN and 1 is
        // ACTION_UP.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                return true;
            }
            // Example: a down at (100,100) and an up at (108,106) are 10px apart. At a density of
            // 2, 14dp is 28px, so this still counts as a tap.
            double hypot = Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY);
            if (hypot > ((double) UiUtilsKt.dpToPx(getContext(), 14.0f))) {
                return true;
            }
            if (this.loginRect.contains(motionEvent.getX(), motionEvent.getY())) {
                Action loginCallback = this.onLogin;
                if (loginCallback != null) {
                    loginCallback.execute();
                }
                return true;
            } else if (this.addMapRect.contains(motionEvent.getX(), motionEvent.getY())) {
                Action addMapCallback = this.onAddMap;
                if (addMapCallback != null) {
                    addMapCallback.execute();
                }
                return true;
            } else {
                // navItems holds only what the last onDraw laid out, so before the first draw no
                // navigation slot can be hit.
                for (Pair entry : (ArrayList<Pair>) this.navItems) {
                    String label = (String) entry.first;
                    if (((RectF) entry.second).contains(motionEvent.getX(), motionEvent.getY())) {
                        LineAccessor navCallback = this.onNav;
                        if (navCallback != null) {
                            navCallback.apply2(label);
                        }
                        return true;
                    }
                }
                // An up that hits no target is still consumed.
                return true;
            }
        }
        this.downX = motionEvent.getX();
        this.downY = motionEvent.getY();
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size can be zero, and the fractional layout below would then produce
        // inverted rectangles.
        if (w <= 0 || h <= 0) {
            return;
        }
        // dp is the pixel size of one density-independent pixel. Fixed offsets below are multiples
        // of it, while most horizontal positions scale with w.
        float dp = UiUtilsKt.dpToPx(getContext(), 1.0f);
        if (!this.panesMode) {
            this.bgPaint.setColor(-16184040);
            canvas.drawRect(0.0f, 0.0f, w, h, this.bgPaint);
            // A large, faint, accent-tinted circle centered near the top-left, with a radius of
            // 30% of the width, so it extends partly off-screen.
            this.iconPaint.setColor((getAccent() & 16777215) | 0x1a000000);
            canvas.drawCircle(0.16f * w, 0.09f * h, 0.3f * w, this.iconPaint);
        }
        // The clock card spans the middle 52% of the width (0.24w to 0.76w) and is 52dp tall.
        RectF clockRect = new RectF(0.24f * w, 14 * dp, 0.76f * w, 66 * dp);
        // The top bar (settings 顶栏: top_bar) and its chips (顶栏显示「时间」/「日期」: chip_0, chip_1)
        boolean topBar = shown("top_bar");
        if (topBar) drawCard(canvas, clockRect, 26 * dp, -435416544, 872415231);
        this.boldTextPaint.setTextSize(17 * dp);
        this.boldTextPaint.setColor(0xFFF2F6FF);
        // Time and date are formatted from the current time on each draw, so they only change when
        // the view is redrawn.
        String timeText = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
        if (topBar && shown("chip_0")) canvas.drawText(timeText, clockRect.left + (22 * dp), clockRect.top + (34 * dp), this.boldTextPaint);
        this.textPaint.setTextSize(14 * dp);
        this.textPaint.setColor(-1279867686);
        String dateText = new SimpleDateFormat("M\u6708d\u65e5 EEEE", Locale.CHINA).format(new Date());
        if (topBar && shown("chip_1")) canvas.drawText(dateText, clockRect.left + (84 * dp), clockRect.top + (33 * dp), this.textPaint);
        // The login button is 176dp wide and sits 24dp from the right edge. It is set again on
        // every draw so the tap test follows the current width.
        this.loginRect.set(w - (200 * dp), 16 * dp, w - (24 * dp), 64 * dp);
        drawCard(canvas, this.loginRect, 24 * dp, (getAccent() & 16777215) | 0x33000000, (getAccent() & 16777215) | 0x99000000);
        this.boldTextPaint.setTextSize(16 * dp);
        this.boldTextPaint.setColor(-11804);
        // The text is centered horizontally by subtracting half its measured width from the
        // center; the 6dp drop places the baseline near the vertical middle.
        canvas.drawText("登录 / 开通会员", this.loginRect.centerX() - (this.boldTextPaint.measureText("登录 / 开通会员") / 2.0f), this.loginRect.centerY() + (6 * dp), this.boldTextPaint);
        // Cleared on each draw, so the add-map square answers taps only while it is drawn.
        this.addMapRect.setEmpty();
        if (!this.panesMode) {
            // The map card spans from 24dp to 54.5% of the width and ends 250dp above the bottom,
            // leaving an 18dp gap above the bottom row, which starts at h-232dp.
            RectF mapCard = new RectF(24 * dp, 84 * dp, 0.545f * w, h - (250 * dp));
            this.mapCardRect.set(mapCard);
            drawCard(canvas, mapCard, 22 * dp, -435284698, 654311423);
            Object mapAdded;
            try {
                // Any failure while reading the flag, including failed config access, is treated
                // as no map having been added.
                mapAdded = LyricHelper.requireSelsaNorApp().getConfig().prefs.getBoolean("free_map_added", false);
            } catch (Throwable e) {
                mapAdded = new Failure(e);
            }
            if (mapAdded instanceof Failure) {
                mapAdded = false;
            }
            if (((Boolean) mapAdded).booleanValue()) {
                // With a map added, the card shows a grid, a search pill, a badge and a location
                // dot. addMapRect stays empty on this branch.
                drawGrid(canvas, mapCard, dp);
                RectF searchRect = new RectF(mapCard.left + (22 * dp), mapCard.top + (22 * dp), mapCard.left + (340 * dp), mapCard.top + (66 * dp));
                drawCard(canvas, searchRect, 22 * dp, -652598728, 587202559);
                this.textPaint.setTextSize(14 * dp);
                this.textPaint.setColor(-1716996404);
                canvas.drawText("搜索目的地", searchRect.left + (34 * dp), searchRect.centerY() + (5 * dp), this.textPaint);
                // The badge is 188dp wide and right-aligned 22dp inside the card.
                RectF badgeRect = new RectF(mapCard.right - (210 * dp), mapCard.top + (22 * dp), mapCard.right - (22 * dp), mapCard.top + (66 * dp));
                drawCard(canvas, badgeRect, 22 * dp, (getAccent() & 16777215) | 0x33000000, (getAccent() & 16777215) | 0x88000000);
                this.boldTextPaint.setTextSize(13 * dp);
                this.boldTextPaint.setColor(-15654);
                canvas.drawText("免费版：只能放地图", badgeRect.centerX() - (this.boldTextPaint.measureText("免费版：只能放地图") / 2.0f), badgeRect.centerY() + (5 * dp), this.boldTextPaint);
                this.iconPaint.setColor(-866465542);
                canvas.drawCircle(mapCard.centerX() - (40 * dp), mapCard.centerY(), 11 * dp, this.iconPaint);
                this.iconPaint.setColor(-1);
                canvas.drawCircle(mapCard.centerX() - (40 * dp), mapCard.centerY(), 4 * dp, this.iconPaint);
            } else {
                // A 72dp square centered on the card. This is the only place addMapRect is set to
                // a non-empty square, and the tap handler checks it.
                this.addMapRect.set(mapCard.centerX() - ((72 * dp) / 2.0f), mapCard.centerY() - ((72 * dp) / 2.0f), mapCard.centerX() + ((72 * dp) / 2.0f), mapCard.centerY() + ((72 * dp) / 2.0f));
                this.dashPaint.setColor(-1929379841);
                Paint paint = this.dashPaint;
                paint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.6f));
                float dashOn = UiUtilsKt.dpToPx(getContext(), 6.0f);
                // The dash pattern is 6dp on and 5dp off, and a new effect is built on every draw.
                paint.setPathEffect(new DashPathEffect(new float[]{dashOn, UiUtilsKt.dpToPx(getContext(), 5.0f)}, 0.0f));
                canvas.drawRoundRect(this.addMapRect, 18 * dp, 18 * dp, this.dashPaint);
                this.iconPaint.setColor(-419430401);
                // A plus sign made of two rounded bars, each 38dp long and 4.4dp thick, crossing
                // at the card center.
                canvas.drawRoundRect(new RectF(mapCard.centerX() - (19 * dp), mapCard.centerY() - ((4.4f * dp) / 2.0f), mapCard.centerX() + (19 * dp), mapCard.centerY() + ((4.4f * dp) / 2.0f)), (4.4f * dp) / 2.0f, (4.4f * dp) / 2.0f, this.iconPaint);
                canvas.drawRoundRect(new RectF(mapCard.centerX() - ((4.4f * dp) / 2.0f), mapCard.centerY() - (19 * dp), mapCard.centerX() + ((4.4f * dp) / 2.0f), mapCard.centerY() + (19 * dp)), (4.4f * dp) / 2.0f, (4.4f * dp) / 2.0f, this.iconPaint);
            }
        }
        if (!this.panesMode) {
            // The media card starts at 56.5% of the width, 2% after the map card ends, and shares
            // that card's top and bottom.
            RectF mediaCard = new RectF(0.565f * w, 84 * dp, w - (24 * dp), h - (250 * dp));
            drawCard(canvas, mediaCard, 22 * dp, -435284698, 654311423);
            // The cover area is inset 26dp on each side and reaches down to 46% of the card's
            // height.
            RectF coverRect = new RectF(mediaCard.left + (26 * dp), mediaCard.top + (22 * dp), mediaCard.right - (26 * dp), mediaCard.top + (mediaCard.height() * 0.46f));
            this.iconPaint.setColor(-9677154);
            canvas.drawRoundRect(coverRect, 16 * dp, 16 * dp, this.iconPaint);
            this.textPaint.setTextSize(13 * dp);
            this.textPaint.setColor(-2130706433);
            canvas.drawText("专辑封面", coverRect.left + (16 * dp), coverRect.top + (26 * dp), this.textPaint);
            // The shared global state is read at draw time; nothing in this view redraws it when
            // that state changes.
            MediaState mediaState = AppState.state.media;
            LyricState lyricState = AppState.state.lyric;
            float centerX = mediaCard.centerX();
            this.textPaint.setTextSize(15 * dp);
            this.textPaint.setColor(-1279867686);
            String prevLine = lyricState.prev1;
            // A blank lyric line is drawn as a single space, so measuring and drawing always
            // receive a string.
            if (StringsKt.isBlank(prevLine)) {
                prevLine = " ";
            }
            canvas.drawText(prevLine, centerX - (this.textPaint.measureText(prevLine) / 2.0f), coverRect.bottom + (34 * dp), this.textPaint);
            this.boldTextPaint.setTextSize(21 * dp);
            this.boldTextPaint.setColor(-1);
            String title = lyricState.current;
            // The title falls back in order: the current lyric line, then the media title, then a
            // fixed placeholder text.
            if (StringsKt.isBlank(title)) {
                String mediaTitle = mediaState.title;
                title = StringsKt.isBlank(mediaTitle) ? "未在播放" : mediaTitle;
            }
            canvas.drawText(title, centerX - (this.boldTextPaint.measureText(title) / 2.0f), coverRect.bottom + (68 * dp), this.boldTextPaint);
            this.textPaint.setTextSize(15 * dp);
            this.textPaint.setColor(-1716996404);
            String nextLine = lyricState.next;
            // The line below the title shows the next lyric. If that is blank, it shows the
            // artist, and failing that, a space.
            if (StringsKt.isBlank(nextLine)) {
                String artist = mediaState.artist;
                if (!StringsKt.isBlank(artist)) {
                    nextLine = artist;
                } else {
                    nextLine = " ";
                }
            }
            canvas.drawText(nextLine, centerX - (this.textPaint.measureText(nextLine) / 2.0f), coverRect.bottom + (98 * dp), this.textPaint);
            float barTop = mediaCard.bottom - (96 * dp);
            this.iconPaint.setColor(872415231);
            RectF trackRect = new RectF(mediaCard.left + (26 * dp), barTop, mediaCard.right - (26 * dp), barTop + (7 * dp));
            canvas.drawRoundRect(trackRect, 4 * dp, 4 * dp, this.iconPaint);
            long duration = mediaState.duration;
            float progress;
            // Checking duration > 0 avoids dividing by zero. Example: position 30000 with duration
            // 120000 gives 0.25, so the fill covers a quarter of the track, whose width is the
            // card width minus 52dp to match the 26dp insets.
            if (duration > 0) {
                progress = LyricHelper.clampFloat(((float) mediaState.position) / duration, 0.0f, 1.0f);
            } else {
                progress = 0.0f;
            }
            this.iconPaint.setColor((getAccent() & 16777215) | 0xe6000000);
            canvas.drawRoundRect(new RectF(mediaCard.left + (26 * dp), barTop, mediaCard.left + (26 * dp) + ((mediaCard.width() - (52 * dp)) * progress), barTop + (7 * dp)), 4 * dp, 4 * dp, this.iconPaint);
            float buttonY = mediaCard.bottom - (44 * dp);
            // Three buttons sit at -70dp, 0 and +70dp from the card center; only the middle one is
            // filled with the accent color.
            float[] offsets = {-70.0f, 0.0f, 70.0f};
            for (int i = 0; i < 3; i++) {
                float buttonX = offsets[i] * dp + centerX;
                if (i == 1) {
                    this.iconPaint.setColor((getAccent() & 16777215) | 0xe6000000);
                    canvas.drawCircle(buttonX, buttonY, 24 * dp, this.iconPaint);
                    this.iconPaint.setColor(-14806496);
                    // While playing, the middle button shows two bars 5dp wide and 6dp apart;
                    // otherwise it shows a right-pointing triangle.
                    if (mediaState.playing) {
                        canvas.drawRoundRect(new RectF(buttonX - (8 * dp), buttonY - (9 * dp), buttonX - (3 * dp), buttonY + (9 * dp)), 2 * dp, 2 * dp, this.iconPaint);
                        canvas.drawRoundRect(new RectF((3 * dp) + buttonX, buttonY - (9 * dp), buttonX + (8 * dp), buttonY + (9 * dp)), 2 * dp, 2 * dp, this.iconPaint);
                    } else {
                        Path playPath = new Path();
                        playPath.moveTo(buttonX - (6 * dp), buttonY - (10 * dp));
                        playPath.lineTo(buttonX + (10 * dp), buttonY);
                        playPath.lineTo(buttonX - (6 * dp), buttonY + (10 * dp));
                        playPath.close();
                        canvas.drawPath(playPath, this.iconPaint);
                    }
                } else {
                    this.strokePaint.setColor(1509949439);
                    this.strokePaint.setStrokeWidth(1.6f * dp);
                    canvas.drawCircle(buttonX, buttonY, 18 * dp, this.strokePaint);
                    this.iconPaint.setColor(-420284673);
                    Path skipPath = new Path();
                    // Index 0 points left and index 2 points right. Both triangles are 12dp wide
                    // and 14dp tall inside an 18dp outlined circle.
                    if (i == 0) {
                        skipPath.moveTo((5 * dp) + buttonX, buttonY - (7 * dp));
                        skipPath.lineTo((5 * dp) + buttonX, buttonY + (7 * dp));
                        skipPath.lineTo(buttonX - (7 * dp), buttonY);
                    } else {
                        skipPath.moveTo(buttonX - (5 * dp), buttonY - (7 * dp));
                        skipPath.lineTo(buttonX - (5 * dp), buttonY + (7 * dp));
                        skipPath.lineTo(buttonX + (7 * dp), buttonY);
                    }
                    skipPath.close();
                    canvas.drawPath(skipPath, this.iconPaint);
                }
            }
        }
        // The bottom bar (settings 底栏: bottom_bar) off leaves the bottom row and its nav slots out.
        if (!shown("bottom_bar")) {
            this.navItems.clear();
            return;
        }
        // The bottom row runs from 232dp to 24dp above the bottom, 208dp tall, and is shared by
        // the three lower cards.
        float bottomTop = h - (232 * dp);
        float bottomBottom = h - (24 * dp);
        RectF weatherCard = new RectF(24 * dp, bottomTop, 0.29f * w, bottomBottom);
        drawCard(canvas, weatherCard, 20 * dp, -435284698, 654311423);
        WeatherState weatherState = AppState.state.weather;
        this.boldTextPaint.setTextSize(15 * dp);
        this.boldTextPaint.setColor(-1);
        String city = weatherState.city;
        String cityText = StringsKt.isBlank(city) ? "城市未设置" : city;
        canvas.drawText(cityText, weatherCard.left + (20 * dp), weatherCard.top + (30 * dp), this.boldTextPaint);
        this.boldTextPaint.setTextSize(38 * dp);
        Number temp = weatherState.temp;
        // A null temperature shows dashes. Otherwise intValue truncates, so a Double of 23.7 is
        // shown as 23°.
        String tempText = temp == null ? "--°" : temp.intValue() + "°";
        canvas.drawText(tempText, weatherCard.left + (20 * dp), weatherCard.top + (82 * dp), this.boldTextPaint);
        this.textPaint.setTextSize(13 * dp);
        this.textPaint.setColor(-1279867686);
        String desc = weatherState.desc;
        String descText = StringsKt.isBlank(desc) ? "未接入天气源" : desc;
        canvas.drawText(descText, weatherCard.left + (20 * dp), weatherCard.top + (106 * dp), this.textPaint);
        this.iconPaint.setColor(1728040558);
        canvas.drawCircle(weatherCard.right - (40 * dp), weatherCard.top + (44 * dp), 18 * dp, this.iconPaint);
        // The shortcut card spans 30.5% to 70.5% of the width. Its left part holds a fixed text
        // tile 104dp wide, and the navigation slots fill the rest.
        RectF shortcutCard = new RectF(0.305f * w, bottomTop, 0.705f * w, bottomBottom);
        drawCard(canvas, shortcutCard, 20 * dp, -435284698, 654311423);
        RectF bluetoothRect = new RectF(shortcutCard.left + (14 * dp), shortcutCard.top + (14 * dp), shortcutCard.left + (118 * dp), shortcutCard.bottom - (14 * dp));
        drawCard(canvas, bluetoothRect, 14 * dp, 654311423, 536870911);
        this.textPaint.setTextSize(12 * dp);
        this.textPaint.setColor(-1716996404);
        canvas.drawText("蓝牙", bluetoothRect.left + (12 * dp), bluetoothRect.top + (22 * dp), this.textPaint);
        this.boldTextPaint.setTextSize(12 * dp);
        this.boldTextPaint.setColor(-6559564);
        canvas.drawText("已连接", bluetoothRect.left + (12 * dp), bluetoothRect.top + (44 * dp), this.boldTextPaint);
        this.textPaint.setTextSize(11 * dp);
        this.textPaint.setColor(-1277763344);
        canvas.drawText("车载音响", bluetoothRect.left + (12 * dp), bluetoothRect.top + (64 * dp), this.textPaint);
        // navItems is cleared before it is refilled, so touch tests never see slots left over from
        // an earlier layout.
        this.navItems.clear();
        List navLabels = CollectionsKt.listOf(new String[]{"导航", "主页", "画中画", "应用"});
        RectF navArea = new RectF(bluetoothRect.right + (12 * dp), shortcutCard.top + (12 * dp), shortcutCard.right - (12 * dp), shortcutCard.bottom - (12 * dp));
        // Four slots share the area with three 8dp gaps, hence the 24dp subtracted. Example: a
        // 400dp area gives 94dp slots starting at 0, 102, 204 and 306dp, and the last one ends
        // exactly at 400dp.
        float width = (navArea.width() - (24 * dp)) / 4.0f;
        int index = 0;
        while (index < 4) {
            RectF navRect = new RectF(navArea.left + ((width + (8 * dp)) * index), navArea.top, navArea.left + ((width + (8 * dp)) * index) + width, navArea.bottom);
            // The label stored here is the string onNav receives, so listeners compare against
            // these same strings.
            this.navItems.add(new Pair(navLabels.get(index), navRect));
            drawCard(canvas, navRect, 14 * dp, 654311423, 536870911);
            // dp is passed as the scale, so drawNavIcon measures in dp.
            drawNavIcon(canvas, (String) navLabels.get(index), navRect, dp);
            this.textPaint.setTextSize(12 * dp);
            this.textPaint.setColor(-1277763344);
            canvas.drawText((String) navLabels.get(index), navRect.centerX() - (this.textPaint.measureText((String) navLabels.get(index)) / 2.0f), navRect.bottom - (12 * dp), this.textPaint);
            index++;
        }
        // The controls card spans from 72% of the width to 24dp from the right edge.
        RectF controlsCard = new RectF(0.72f * w, bottomTop, w - (24 * dp), bottomBottom);
        drawCard(canvas, controlsCard, 20 * dp, -435284698, 654311423);
        this.textPaint.setTextSize(12 * dp);
        this.textPaint.setColor(-1716996404);
        canvas.drawText("音量", controlsCard.left + (18 * dp), controlsCard.top + (30 * dp), this.textPaint);
        // Both sliders draw fixed fractions, 0.62 and 0.38, not values read from state. Each track
        // is 12dp tall, so each knob radius is 10.8dp.
        drawSlider(canvas, new RectF(controlsCard.left + (18 * dp), controlsCard.top + (44 * dp), controlsCard.right - (18 * dp), controlsCard.top + (56 * dp)), 0.62f, -8855041);
        this.textPaint.setColor(-1716996404);
        canvas.drawText("亮度", controlsCard.left + (18 * dp), controlsCard.top + (92 * dp), this.textPaint);
        drawSlider(canvas, new RectF(controlsCard.left + (18 * dp), controlsCard.top + (106 * dp), controlsCard.right - (18 * dp), controlsCard.top + (118 * dp)), 0.38f, -12690);
    }
}
