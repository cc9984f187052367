/*
 * Renders a quick-settings card with toggle buttons for Wi-Fi, Bluetooth and sound and vertical
 * sliders for media volume and screen brightness, and turns touches on them into system changes.
 * drawContent rereads the tool_panel preferences on every draw to decide which controls appear
 * and, as a side effect, rebuilds itemBounds, itemKinds and sliderBounds; onTouchEvent hit-tests
 * against those lists, so touches only reach what the last draw laid out. Each system call is
 * wrapped so a thrown exception becomes a default value or is ignored, and every change ends with
 * invalidate so the card redraws from the new state.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class ToolPanelView extends RoundedCardView {

    public final WifiManager wifi;
    public final BluetoothAdapter bluetooth;
    public final AudioManager audio;
    public final Paint titlePaint;
    public final Paint itemPaint;
    public final Paint labelPaint;
    public final Paint iconOnPaint;
    public final Paint iconOffPaint;
    public final Paint circleOnPaint;
    public final Paint circleOffPaint;
    public final Paint dividerPaint;
    public final Paint trackPaint;
    public final Paint fillPaint;
    public final Paint knobPaint;
    public final Paint knobStrokePaint;
    /**
     * itemBounds and itemKinds are parallel lists: entry i of each describes the same toggle
     * circle, and both are cleared and refilled on each draw.
     */
    public final ArrayList itemBounds;
    public final ArrayList itemKinds;
    /**
     * One ToolSlider per visible slider, rebuilt on each draw and read by touch handling.
     */
    public final ArrayList sliderBounds;

    /**
     * Slider picked by the last DOWN event; MOVE events drag it and UP or CANCEL clear it.
     */
    public ToolSlider activeSlider;
    /**
     * Volume restored when sound is toggled back on; starts at 8 until a positive volume is set or
     * a mute records the current one.
     */
    public int lastVolume;
    public final Context context2;

    public ToolPanelView(Context c) {
        super(c);
        LyricHelper.checkParameterNotNull(c, "c");
        this.context2 = c.getApplicationContext();
        this.wifi = this.context2.getSystemService(WifiManager.class);
        Object adapter;
        try {
            // getDefaultAdapter may throw; that case leaves bluetooth null, which both drawing and
            // touch handling check before use.
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable e) {
            adapter = new Failure(e);
        }

        this.bluetooth = (BluetoothAdapter) (adapter instanceof Failure ? null : adapter);
        this.audio = this.context2.getSystemService(AudioManager.class);
        this.titlePaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(this.getCtx(), 13.0F), -11116432, true);
        this.itemPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(this.getCtx(), 13.5F), -14999769, false);
        this.labelPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(this.getCtx(), 11.0F), -7695456, false);
        this.iconOnPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(this.getCtx(), 16.0F), -1, true);
        this.iconOffPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(this.getCtx(), 16.0F), -7695456, true);
        Paint circleOn = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleOn.setColor(LyricHelper.getAccentColor());
        this.circleOnPaint = circleOn;
        this.circleOffPaint = UiUtils.createPaint(1, 570425344);
        this.dividerPaint = UiUtils.createPaint(1, -2235432);
        this.trackPaint = UiUtils.createPaint(1, 570425344);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(LyricHelper.getAccentColor());
        this.fillPaint = fill;
        this.knobPaint = UiUtils.createPaint(1, -1);
        Paint knobStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobStroke.setStyle(Paint.Style.STROKE);
        knobStroke.setStrokeWidth(UiUtilsKt.dpToPx(this.getCtx(), 1.5F));
        knobStroke.setColor(-3550524);
        this.knobStrokePaint = knobStroke;
        this.itemBounds = new ArrayList<>();
        this.itemKinds = new ArrayList<>();
        this.sliderBounds = new ArrayList<>();
        this.lastVolume = 8;
    }

    /**
     * Reads the media stream volume clamped to 0..getMaxVolume(); a missing
     * AudioManager or a thrown exception both read as 0, which the panel shows as muted.
     */
    public final int getVolume() {
        Object result;
        try {
            AudioManager audio = this.audio;
            result = audio != null ? audio.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        } catch (Throwable e) {
            result = new Failure(e);
        }

        Integer fallback = 0;
        return LyricHelper.clampInt(
           ((Number)(result instanceof Failure ? fallback : result)).intValue(),
           0,
           this.getMaxVolume()
        );
    }

    /**
     * Falls back to 15 with no AudioManager or on error, and never returns less than 1, so the
     * volume fraction in drawContent and dragSlider never divides by zero.
     */
    public final int getMaxVolume() {
        Object result;
        try {
            AudioManager audio = this.audio;
            result = audio != null ? audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
        } catch (Throwable e) {
            result = new Failure(e);
        }

        Integer fallback = 15;
        int max = ((Number)(result instanceof Failure ? fallback : result)).intValue();
        return max < 1 ? 1 : max;
    }

    /**
     * Reads the system screen_brightness setting, defaulting to 128 when absent or unreadable, and
     * clamps the result to 1..255 to match the slider mapping.
     */
    public final int getBrightness() {
        Object result;
        try {
            result = Settings.System.getInt(this.getCtx().getContentResolver(), "screen_brightness", 128);
        } catch (Throwable e) {
            result = new Failure(e);
        }

        Integer fallback = 128;
        return LyricHelper.clampInt(
           ((Number)(result instanceof Failure ? fallback : result)).intValue(),
           1,
           255
        );
    }

    /**
     * Sets media volume without showing system UI (flag 0), clamped to 0..max; only a positive
     * request updates lastVolume, so muting keeps the old level for the next unmute. Exceptions
     * are swallowed.
     */
    private final void setVolume(int v) {
        try {
            AudioManager audio = this.audio;
            if (audio == null) {
                return;
            }

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, LyricHelper.clampInt(v, 0, this.getMaxVolume()), 0);
            if (v > 0) {
                this.lastVolume = v;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes the brightness setting clamped to 1..255; if the write throws, for example a
     * SecurityException without write-settings access, the value stays unchanged and the slider
     * redraws at the old level.
     */
    private final void setBrightness(int v) {
        int value = LyricHelper.clampInt(v, 1, 255);
        try {
            Settings.System.putInt(this.getCtx().getContentResolver(), "screen_brightness", value);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void drawContent(Canvas canvas, RectF r) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        LyricHelper.checkParameterNotNull(r, "r");
        Context ctx = this.getCtx();
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        // Visibility preferences are read on every draw, so a changed show_* flag takes effect at
        // the next invalidate.
        SharedPreferences prefs = ctx.getApplicationContext()
           .getSharedPreferences("tool_panel", Context.MODE_PRIVATE);
        float pad = UiUtilsKt.dpToPx(this.getCtx(), 12.0F);
        float l = r.left + pad;
        float right = r.right - pad;
        float contentTop = r.top + pad;
        Paint title = this.titlePaint;
        canvas.drawText("工具", l, title.getTextSize() + contentTop, title);
        float titleSize = title.getTextSize();
        float offsetY = UiUtilsKt.dpToPx(this.getCtx(), 14.0F) + titleSize + contentTop;
        // Bounds and kinds are cleared together before refilling, keeping the two lists the same
        // length.
        ArrayList bounds = this.itemBounds;
        bounds.clear();
        ArrayList kinds = this.itemKinds;
        kinds.clear();
        ArrayList items = new ArrayList<>();
        if (prefs.getBoolean("show_wifi", true)) {
            Object enabled;
            try {
                WifiManager wifi = this.wifi;
                enabled = wifi != null && wifi.isWifiEnabled();
            } catch (Throwable e) {
                enabled = new Failure(e);
            }

            Boolean fallback = Boolean.FALSE;
            Boolean on = (Boolean)(enabled instanceof Failure ? fallback : enabled);
            items.add(new Pair("Wi-Fi", on));
            kinds.add(Integer.valueOf(0));
        }

        if (prefs.getBoolean("show_bt", true)) {
            Object enabled;
            try {
                BluetoothAdapter bluetooth = this.bluetooth;
                enabled = bluetooth != null && bluetooth.isEnabled();
            } catch (Throwable e) {
                enabled = new Failure(e);
            }

            Boolean fallback = Boolean.FALSE;
            Boolean on = (Boolean)(enabled instanceof Failure ? fallback : enabled);
            items.add(new Pair("蓝牙", on));
            kinds.add(Integer.valueOf(1));
        }

        if (prefs.getBoolean("show_sound", true)) {
            Boolean soundOn = this.getVolume() > 0;
            items.add(new Pair("声音", soundOn));
            kinds.add(Integer.valueOf(2));
        }

        if (!items.isEmpty()) {
            float rowH = UiUtilsKt.dpToPx(this.getCtx(), 54.0F);
            int count = items.size();

            for (int i = 0; i < count; i++) {
                // Each row is 54dp tall with the circle centered in it: row i's center sits
                // (i+0.5)*54dp below offsetY, for example 81dp for the second row.
                float y = ((float)i + 0.5F) * rowH + offsetY;
                float radius = UiUtilsKt.dpToPx(this.getCtx(), 17.0F);
                float cx = l + radius;
                boolean on = (Boolean)((Pair)items.get(i)).second;
                canvas.drawCircle(cx, y, radius, on ? this.circleOnPaint : this.circleOffPaint);
                int kind = (Integer)kinds.get(i);
                String icon;
                // Kind 0 draws W, kind 1 draws B, and the sound toggle draws a note when on and a
                // cross when muted.
                if (kind != 0) {
                    if (kind != 1) {
                        if (on) {
                            icon = "♪";
                        } else {
                            icon = "×";
                        }
                    } else {
                        icon = "B";
                    }
                } else {
                    icon = "W";
                }

                Paint iconPaint = on ? this.iconOnPaint : this.iconOffPaint;
                Paint.FontMetrics metrics = iconPaint.getFontMetrics();
                // Subtracting (ascent+descent)/2 from the row center puts the text's visual middle
                // on the circle center, since ascent is negative.
                canvas.drawText(icon, cx - iconPaint.measureText(icon) / 2.0F, y - (metrics.ascent + metrics.descent) / 2.0F, iconPaint);
                String label = (String)((Pair)items.get(i)).first;
                float circleRight = cx + radius;
                float labelX = UiUtilsKt.dpToPx(this.getCtx(), 10.0F) + circleRight;
                Paint item = this.itemPaint;
                canvas.drawText(label, labelX, y - (
                      item.getFontMetrics().ascent + item.getFontMetrics().descent
                   )
                   / 2.0F, item);
                // Only the circle is stored as the touch target; the label to its right is not
                // tappable, though touch handling grows the circle by 6dp.
                bounds.add(new RectF(cx - radius, y - radius, circleRight, y + radius));
            }

            float listH = rowH * (float)items.size();
            // The slider section moves down by the list height plus a 6dp gap; with no toggles
            // shown it starts right under the title spacing.
            offsetY += UiUtilsKt.dpToPx(this.getCtx(), 6.0F) + listH;
        }

        canvas.drawRect(l, offsetY, right, UiUtilsKt.dpToPx(this.getCtx(), 1.0F) + offsetY, this.dividerPaint);
        float sectionTop = UiUtilsKt.dpToPx(this.getCtx(), 12.0F) + offsetY;
        ArrayList sliders = this.sliderBounds;
        sliders.clear();
        ArrayList sliderKinds = new ArrayList<>();
        if (prefs.getBoolean("show_volume", true)) {
            sliderKinds.add(Integer.valueOf(0));
        }

        if (prefs.getBoolean("show_brightness", true)) {
            sliderKinds.add(Integer.valueOf(1));
        }

        float valueH = UiUtilsKt.dpToPx(this.getCtx(), 26.0F);
        float top = UiUtilsKt.dpToPx(this.getCtx(), 6.0F) + sectionTop;
        // The track bottom leaves pad plus 26dp for the name label but never rises above top+40dp,
        // so on a short card the track stays at least 40dp tall.
        float bottom = LyricHelper.maxFloat(
           r.bottom - pad - valueH, UiUtilsKt.dpToPx(this.getCtx(), 40.0F) + top
        );
        if (!sliderKinds.isEmpty() && bottom > top) {
            // The width is split into equal slots with each track at its slot's center; for
            // example two sliders across 200px put centers 50px and 150px from l.
            float slotW = (right - l) / (float)sliderKinds.size();
            int count = sliderKinds.size();

            for (int i = 0; i < count; i++) {
                float cx = ((float)i + 0.5F) * slotW + l;
                Object kindValue = sliderKinds.get(i);
                LyricHelper.requireNonNullMessage(kindValue, "get(...)");
                int kind = ((Number)kindValue).intValue();
                sliders.add(new ToolSlider(kind, cx, top, bottom));
                float halfW = UiUtilsKt.dpToPx(this.getCtx(), 5.0F) / 2.0F;
                float trackLeft = cx - halfW;
                float trackRight = cx + halfW;
                canvas.drawRoundRect(trackLeft, top, trackRight, bottom, halfW, halfW, this.trackPaint);
                // Volume fills v/max of the track; brightness maps 1..255 onto 0..1 via (b-1)/254,
                // so 128 gives exactly 0.5.
                float frac;
                if (kind == 0) {
                    frac = LyricHelper.clampFloat((float)this.getVolume() / (float)this.getMaxVolume(), 0.0F, 1.0F);
                } else {
                    frac = LyricHelper.clampFloat((float)(this.getBrightness() - 1) / 254.0F, 0.0F, 1.0F);
                }

                // fillTop measures up from bottom, so frac 1 reaches top; the knob is drawn at
                // fillTop as a filled circle plus a stroked outline.
                float fillTop = bottom - (bottom - top) * frac;
                canvas.drawRoundRect(new RectF(trackLeft, fillTop, trackRight, bottom), halfW, halfW, this.fillPaint);
                canvas.drawCircle(cx, fillTop, UiUtilsKt.dpToPx(this.getCtx(), 9.0F), this.knobPaint);
                canvas.drawCircle(cx, fillTop, UiUtilsKt.dpToPx(this.getCtx(), 9.0F), this.knobStrokePaint);
                String value = String.valueOf(kind == 0 ? this.getVolume() : this.getBrightness());
                Paint label = this.labelPaint;
                // The current value is printed just above the track and the name just below it.
                canvas.drawText(value, cx - label.measureText(value) / 2.0F, top - UiUtilsKt.dpToPx(this.getCtx(), 2.0F), label);
                String name;
                if (kind == 0) {
                    name = "音量";
                } else {
                    name = "亮度";
                }

                float nameX = cx - label.measureText(name) / 2.0F;
                float nameTop = UiUtilsKt.dpToPx(this.getCtx(), 6.0F) + bottom;
                canvas.drawText(name, nameX, label.getTextSize() + nameTop, label);
            }
        }
    }

    /**
     * Inverse of the drawing mapping: ty at bottom gives 0 and at top gives 1, clamped outside the
     * track. Volume becomes round(frac*max), e.g. frac 0.5 with max 15 gives 8; brightness becomes
     * round(frac*254)+1, so it never drops below 1.
     */
    public final void dragSlider(ToolSlider s, float ty) {
        float bottom = s.bottom;
        float frac = LyricHelper.clampFloat((bottom - ty) / (bottom - s.top), 0.0F, 1.0F);
        if (s.kind == 0) {
            this.setVolume(Math.round(frac * (float)this.getMaxVolume()));
        } else {
            this.setBrightness(Math.round(frac * 254.0F) + 1);
        }

        this.invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes exactly the size offered by the parent specs, ignoring their mode.
        this.setMeasuredDimension(
           View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        LyricHelper.checkParameterNotNull(ev, "ev");
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ArrayList itemBounds = this.itemBounds;
                int itemCount = itemBounds.size();

                for (int i = 0; i < itemCount; i++) {
                    RectF touchRectF = new RectF((RectF)itemBounds.get(i));
                    // Each toggle's target is the drawn circle grown by 6dp on every side.
                    touchRectF.inset(-UiUtilsKt.dpToPx(this.getCtx(), 6.0F), -UiUtilsKt.dpToPx(this.getCtx(), 6.0F));
                    if (touchRectF.contains(ev.getX(), ev.getY())) {
                        try {
                            int kind = (Integer)this.itemKinds.get(i);
                            if (kind != 0) {
                                if (kind != 1) {
                                    // Sound toggle: muting saves the current volume first;
                                    // unmuting restores lastVolume but at least 4, so a saved 2
                                    // comes back as 4.
                                    int volume = this.getVolume();
                                    if (volume > 0) {
                                        this.lastVolume = volume;
                                        this.setVolume(0);
                                    } else {
                                        int last = this.lastVolume;
                                        this.setVolume(last < 4 ? 4 : last);
                                    }
                                } else {
                                    // Bluetooth enables or disables based on its current state;
                                    // nothing happens when no adapter was found.
                                    BluetoothAdapter bluetooth = this.bluetooth;
                                    if (bluetooth != null) {
                                        if (bluetooth.isEnabled()) {
                                            bluetooth.disable();
                                        } else {
                                            bluetooth.enable();
                                        }
                                    }
                                }
                            } else {
                                // Wi-Fi flips its current enabled state; any exception from these
                                // toggles is ignored, yet the tap is still consumed and the card
                                // redrawn.
                                WifiManager wifi = this.wifi;
                                if (wifi != null) {
                                    wifi.setWifiEnabled(!wifi.isWifiEnabled());
                                }
                            }
                        } catch (Throwable ignored) {
                        }

                        this.invalidate();
                        return true;
                    }
                }

                ToolSlider hit = null;
                // A slider is hit within 34dp horizontally of its center and from 24dp above top
                // to 24dp below bottom, much wider than the drawn 5dp track; the first match wins.
                for (Object item : this.sliderBounds) {
                    ToolSlider slider = (ToolSlider)item;
                    if (Math.abs(ev.getX() - slider.x)
                       < UiUtilsKt.dpToPx(this.getCtx(), 34.0F)
                       && ev.getY() > slider.top - UiUtilsKt.dpToPx(this.getCtx(), 24.0F)
                       && ev.getY() < UiUtilsKt.dpToPx(this.getCtx(), 24.0F) + slider.bottom) {
                        hit = slider;
                        break;
                    }
                }

                if (hit != null) {
                    this.activeSlider = hit;
                    // Jumping to the touched height at once means a plain tap on a track also sets
                    // the value.
                    this.dragSlider(hit, ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.activeSlider = null;
                break;
            case MotionEvent.ACTION_MOVE:
                ToolSlider current = this.activeSlider;
                // MOVE with no active slider is not consumed; other cases return true, including a
                // DOWN that hits nothing, so the rest of that gesture keeps arriving here.
                if (current == null) {
                    return false;
                }

                this.dragSlider(current, ev.getY());
        }

        return true;
    }
}
