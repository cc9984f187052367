/*
 * Stateless helpers for the views: dp conversion, Paint and rounded-box factories, centred and
 * ellipsized text, reading a whole Reader, and parsing a JSON task rule. The dp helpers read the
 * display density from the Context each time they are called, so results follow the current
 * metrics.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UiUtilsKt {

    public static boolean enabled = false;

    /**
     * A non-null transform takes precedence; otherwise null and CharSequence values are appended
     * directly, a Character is appended as a char, and anything else goes through String.valueOf.
     */
    public static void appendElement(StringBuilder builder, Object element, LineAccessor transform) throws IOException {
        if (transform != null) {
            builder.append((CharSequence) transform.apply2(element));
        } else if (element == null ? true : element instanceof CharSequence) {
            builder.append((CharSequence) element);
        } else if (element instanceof Character) {
            builder.append(((Character) element).charValue());
        } else {
            builder.append((CharSequence) String.valueOf(element));
        }
    }

    public static final int dpToPixels(Context context, float dp) {
        LyricHelper.checkParameterNotNull(context, "<this>");
        // The cast truncates toward zero: at density 2.75, 10dp gives 27.5 and becomes 27.
        return (int) dpToPx(context, dp);
    }

    public static final float dpToPx(Context context, float dp) {
        LyricHelper.checkParameterNotNull(context, "<this>");
        return context.getResources().getDisplayMetrics().density * dp;
    }

    public static final Paint textPaint(float sizePx, int color, boolean bold) {
        // In the typeface calls, style 1 is BOLD and style 0 is NORMAL.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(sizePx);
        p.setTypeface(bold ? Typeface.create("sans-serif-medium", 1) : Typeface.create("sans-serif", 0));
        p.setSubpixelText(true);
        return p;
    }

    public static GradientDrawable solidRoundedBox(float rawPx, int color) {
        return roundedBox(color, rawPx, 0f, 0);
    }

    public static GradientDrawable roundedBox(int fill, float radiusPx, float strokePx, int strokeColor) {
        GradientDrawable gd = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE, so the corner radius rounds a box.
        gd.setShape(0);
        gd.setCornerRadius(radiusPx);
        gd.setColor(fill);
        // A positive stroke thinner than 1px is widened to 1px, and a wider stroke is truncated to
        // whole pixels; a width of zero or less adds no stroke.
        if (strokePx > 0f) gd.setStroke(strokePx < 1f ? 1 : (int) strokePx, strokeColor);
        return gd;
    }

    public static final void drawCenteredText(Canvas canvas, String s, float cx, float cy, Paint paint) {
        LyricHelper.checkParameterNotNull(canvas, "<this>");
        LyricHelper.checkParameterNotNull(paint, "paint");
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this moves the baseline to put the middle of
        // the glyph box on cy; for ascent -20 and descent 6, the baseline is cy + 7.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        float width = paint.measureText(s);
        canvas.drawText(s, cx - width / 2f, baseline, paint);
    }

    public static final String ellipsize(float maxPx, Paint paint, String text) {
        LyricHelper.checkParameterNotNull(paint, "<this>");
        LyricHelper.checkParameterNotNull(text, "text");
        if (text.length() == 0 || paint.measureText(text) <= maxPx) return text;
        int len = text.length();
        // Drops one character at a time until the prefix plus an ellipsis fits, measuring the text
        // on every step; if nothing fits, len reaches 0 and only the ellipsis is returned.
        while (len > 0) {
            String sub = text.substring(0, len);
            LyricHelper.checkNotNullExpressionValue(sub, "substring(...)");
            if (!(paint.measureText(sub.concat("\u2026")) > maxPx)) break;
            len--;
        }
        String sub2 = text.substring(0, len);
        LyricHelper.checkNotNullExpressionValue(sub2, "substring(...)");
        return sub2.concat("\u2026");
    }

    public static final String readAll(Reader reader) {
        try {
            StringWriter sw = new StringWriter();
            char[] buf = new char[8192];
            // Copies 8 KB at a time until read returns -1; the reader is left open for the caller
            // to close.
            for (int read = reader.read(buf); read >= 0; read = reader.read(buf)) {
                sw.write(buf, 0, read);
            }
            String r = sw.toString();
            LyricHelper.checkNotNullExpressionValue(r, "toString(...)");
            return r;
        } catch (Throwable t) {
            // Any failure, including an IOException, is rethrown unwrapped, so the method declares
            // no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    public static TaskRule parseTask(JSONObject o) {
        SystemEvent trgSafe;
        Object slot;
        try {
            String raw = o.optString("trigger");
            LyricHelper.checkNotNullExpressionValue(raw, "optString(...)");
            // A missing trigger gives an empty string, which valueOf rejects just like an unknown
            // name; either way the rule is dropped and null is returned.
            trgSafe = SystemEvent.valueOf(raw);
        } catch (Throwable t) {
            trgSafe = null;
        }
        SystemEvent trg = trgSafe;
        if (trg == null) return null;
        JSONArray arr = o.optJSONArray("actions");
        List actions;
        if (arr != null) {
            IntRange2 ir = LyricHelper.indicesRange(0, arr.length());
            ArrayList tmp = new ArrayList();
            Iterator it = ir.iterator();
            // Walks the indices yielded by indicesRange; entries that are not objects, or whose
            // kind is not recognised, are skipped rather than failing the whole rule.
            while (((IntRangeIterator) it).active) {
                JSONObject ao = arr.optJSONObject(((IntRangeIterator) it).nextInt());
                AutomationAction a4 = null;
                if (ao != null) {
                    String kind = ao.optString("kind");
                    if (kind != null) {
                        switch (kind) {
                            // A launch action is fullscreen by default, and a volume action
                            // without a percent uses 50.
                            case "launch":      a4 = new LaunchApp(ao.optString("pkg"), ao.optBoolean("fullscreen", true)); break;
                            case "home":        a4 = HomeAction.INSTANCE; break;
                            case "volume":      a4 = new SetVolume(ao.optInt("percent", 50)); break;
                            case "sleep":       a4 = SleepAction.INSTANCE; break;
                            default:            a4 = null;
                        }
                    }
                }
                if (a4 != null) tmp.add(a4);
            }
            slot = tmp;
        } else {
            slot = java.util.Collections.emptyList();
        }
        actions = (List) slot;
        // Without an id, the id is built from the current time, so two rules parsed in the same
        // millisecond get the same id.
        String id = o.optString("id", "task_" + System.currentTimeMillis());
        LyricHelper.checkNotNullExpressionValue(id, "optString(...)");
        long delay = o.optLong("delayMs", 0L);
        boolean en = o.optBoolean("enabled", true);
        return new TaskRule(id, trg, delay, actions, en);
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so a checked throwable passes through;
        // declaring a RuntimeException return type lets callers write "throw sneakyThrow(t)" and
        // end that code path.
        throw (T) thrown;
    }
}
