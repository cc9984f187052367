/*
 * Paints a weather card on top of SnapshotView. It clips to a rounded rectangle and fills a sky
 * gradient chosen from the hour and from keywords in the condition text. It then draws a sun or
 * moon icon and one animated layer: clouds, fog, swirls, hail, rain, snow or frost. Last come the
 * city, temperature, condition and detail text and a border. All motion is derived from phase,
 * which this code only reads. frameTask is built with this view, posted 40 ms after attachment and
 * removed on detachment.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Calendar;
import kotlin.text.StringsKt;

public final class WeatherWidget extends SnapshotView {
    /**
     * The field is static and volatile, so a value written on another thread is seen at the next
     * draw by every instance. A null or blank value falls back to the snapshot's description.
     */
    public static volatile String weatherText;
    public final Paint cityPaint;
    public final Path clipPath;
    public final Paint cloudPaint;
    public final Paint conditionPaint;
    public final Paint detailPaint;
    public final PeriodicTask frameTask;
    public final Paint fogPaint;
    public final Paint flashPaint;
    public final Paint lightningPaint;
    public final Paint moonPaint;
    /**
     * Animation clock read throughout drawContent; nothing in this class advances it.
     */
    public float phase;
    public final Paint rainPaint;
    public final Paint skyPaint;
    public final Paint sleetPaint;
    public final Paint snowPaint;
    public final Paint starPaint;
    public final Paint sunGlowPaint;
    public final Paint sunPaint;
    public final Paint sunRayPaint;
    public final Paint swirlPaint;
    public final Paint tempPaint;
    public final Paint windPaint;

    public WeatherWidget(Context context) {
        super(context);
        this.cityPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 12.5f), -7695456, false);
        this.tempPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 44.0f), -14999769, true);
        this.conditionPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 13.5f), -11116432, true);
        this.detailPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getCtx(), 11.0f), -7695456, false);
        this.skyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sunGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.sunRayPaint = paint;
        this.cloudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        this.rainPaint = paint2;
        this.snowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lightningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fogPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sleetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeCap(Paint.Cap.ROUND);
        this.windPaint = paint3;
        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeCap(Paint.Cap.ROUND);
        this.swirlPaint = paint4;
        this.frameTask = new PeriodicTask(4, this);
        this.clipPath = new Path();
    }

    @Override
    public final void drawContent(Canvas canvas, RectF rect) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        LyricHelper.checkParameterNotNull(rect, "r");
        // The state is read once, so every part of this frame uses the same snapshot.
        WeatherState state = getSnapshot().weather;
        String condition = weatherText;
        // Blank text counts as absent; an empty description then falls back to a fixed default
        // text.
        if (condition != null && StringsKt.isBlank(condition)) {
            condition = null;
        }
        if (condition == null) {
            condition = state.desc;
            if (condition.length() == 0) {
                condition = "\u591a\u4e91";
            }
        }
        // s is one dp in pixels; every size below is a multiple of it, so the card scales with
        // screen density.
        float s = UiUtilsKt.dpToPx(getCtx(), 1.0f);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 18 through 5 count as night, taken from the device's local calendar.
        boolean night = hour < 6 || hour >= 18;
        // Each flag is a case-sensitive substring test on the condition text. Several can be true
        // at once, and the drawing below settles them by a fixed order of checks.
        boolean typhoon = StringsKt.contains(condition, "\u53f0", false) || StringsKt.contains(condition, "\u98d3", false);
        boolean hail = StringsKt.contains(condition, "\u51b0\u96f9", false) || StringsKt.contains(condition, "\u96f9", false);
        boolean frost = StringsKt.contains(condition, "\u971c", false);
        boolean thunder = StringsKt.contains(condition, "\u96f7", false);
        boolean heavySnow = StringsKt.contains(condition, "\u66b4\u96ea", false) || StringsKt.contains(condition, "\u5927\u96ea", false) || StringsKt.contains(condition, "\u4e2d\u96ea", false);
        boolean snow = StringsKt.contains(condition, "\u96ea", false);
        boolean heavyRain = StringsKt.contains(condition, "\u66b4\u96e8", false) || StringsKt.contains(condition, "\u5927\u96e8", false) || StringsKt.contains(condition, "\u4e2d\u96e8", false);
        // A typhoon also sets rain, so it gets the rain sky and the heavy drop style.
        boolean rain = StringsKt.contains(condition, "\u96e8", false) || typhoon;
        boolean fog = StringsKt.contains(condition, "\u96fe", false) || StringsKt.contains(condition, "\u973e", false) || StringsKt.contains(condition, "\u6c99", false) || StringsKt.contains(condition, "\u5c18", false);
        boolean overcast = StringsKt.contains(condition, "\u9634", false);
        // Overcast implies cloudy.
        boolean cloudy = StringsKt.contains(condition, "\u4e91", false) || overcast;
        // Saving and clipping to the rounded card keeps the sky and effects inside the corners;
        // restoreToCount below lifts the clip before the text is drawn.
        int saveCount = canvas.save();
        this.clipPath.reset();
        this.clipPath.addRoundRect(rect, getRadius(), getRadius(), Path.Direction.CW);
        canvas.clipPath(this.clipPath);
        // Palette priority: night with rain, snow or overcast first, then plain night, overcast,
        // fog, rain, and a default. Each is three colours placed at 0, 0.6 and 1 along the
        // diagonal.
        int[] skyColors = night && (rain || snow || overcast) ? new int[]{-14536626, -13417621, -14471348}
                : night ? new int[]{-15326646, -13877650, -14997688}
                : overcast ? new int[]{-5259054, -3417884, -1906192}
                : fog ? new int[]{-4010794, -2432279, -1446157}
                : rain ? new int[]{-7358760, -4599064, -2562318} : new int[]{-8403713, -3741953, -6210};
        this.skyPaint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, skyColors, new float[]{0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, this.skyPaint);
        this.skyPaint.setShader(null);
        // The icon centre sits 44 dp in from the right edge and 2 dp above the vertical middle.
        float iconOffset = s * 44.0f;
        float iconX = rect.right - iconOffset;
        float lineWidth = s * 2.0f;
        float iconY = rect.centerY() - lineWidth;
        // This reduces to overcast, rain or cloudy; any of them draws the sun or moon at 45%
        // opacity.
        boolean dimmed = overcast || rain || (cloudy && !overcast && !rain);
        float alpha = dimmed ? 0.45f : 1.0f;
        if (night) {
            // Five star positions stored as x,y pairs, in units of 42 dp from the icon centre,
            // read two entries at a time.
            float[] starOffsets = {-0.55f, -0.6f, 0.62f, -0.42f, 0.14f, -0.82f, 0.78f, 0.24f, -0.66f, 0.34f};
            for (int i = 0; i < 10; i += 2) {
                // twinkle ranges from 0.10 to 1.00, so at full alpha a star's alpha runs from 21
                // to 210; each star has its own offset of i radians.
                float twinkle = (((float) Math.sin((this.phase * 6.28f) + i)) * 0.45f) + 0.55f;
                this.starPaint.setColor(-2300161);
                this.starPaint.setAlpha(LyricHelper.clampInt((int) ((210 * alpha) * twinkle), 0, 255));
                canvas.drawCircle(iconX + (starOffsets[i] * s * 42.0f), iconY + (starOffsets[i + 1] * s * 42.0f), 1.7f * s, this.starPaint);
            }
            // Crescent: a full disc minus an offset disc.
            Path path = new Path();
            path.addCircle(iconX, iconY, 19.0f * s, Path.Direction.CW);
            Path path2 = new Path();
            path2.addCircle(iconX + (9.0f * s), iconY - (s * 7.0f), 17.0f * s, Path.Direction.CW);
            // Removing a 17 dp disc shifted 9 dp right and 7 dp up from the 19 dp disc leaves the
            // crescent.
            path.op(path2, Path.Op.DIFFERENCE);
            // The alpha goes in the top byte of the colour; at 0.45 it is 114.
            this.moonPaint.setColor((((int) (alpha * 255)) << 24) | 0xeaefff);
            canvas.drawPath(path, this.moonPaint);
        } else {
            float glowRadius = 32.0f * s;
            // The glow fades from alpha 95 times alpha at the centre to fully transparent at the
            // 32 dp edge.
            this.sunGlowPaint.setShader(new RadialGradient(iconX, iconY, glowRadius, new int[]{(((int) (95 * alpha)) << 24) | 0xffd37a, 0x00ffd37a}, (float[]) null, Shader.TileMode.CLAMP));
            canvas.drawCircle(iconX, iconY, glowRadius, this.sunGlowPaint);
            this.sunGlowPaint.setShader(null);
            this.sunPaint.setColor((((int) (255 * alpha)) << 24) | 0xffc94d);
            canvas.drawCircle(iconX, iconY, 17.0f * s, this.sunPaint);
            this.sunRayPaint.setColor((((int) (alpha * 190)) << 24) | 0xffd37a);
            this.sunRayPaint.setStrokeWidth(lineWidth);
            for (int i = 0; i < 8; i++) {
                // Eight rays 45 degrees apart rotate with phase; each runs from 23 dp to 30 dp,
                // clear of the 17 dp disc.
                double angle = ((i * Math.PI) / 4) + (this.phase * 0.6f);
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                canvas.drawLine(((float) (cos * s * 23.0f)) + iconX, ((float) (sin * s * 23.0f)) + iconY, ((float) (cos * s * 30.0f)) + iconX, iconY + ((float) (sin * s * 30.0f)), this.sunRayPaint);
            }
        }
        // Top clouds are drawn only when no precipitation layer follows; overcast adds a third,
        // smaller cloud.
        if (cloudy && !rain && !snow && !hail && !typhoon) {
            this.cloudPaint.setColor(night ? -641083670 : -419430401);
            // drift wraps within 0..1, so cloud i sways by up to 9 dp times (i+1) either way, then
            // jumps back.
            float drift = (this.phase * 2.0f) % 1.0f;
            int cloudCount = overcast ? 3 : 2;
            for (int i = 0; i < cloudCount; i++) {
                // Cloud i is centred 34-8i dp left of centre and 22+12i dp below the top, with
                // size 16-3.5i dp; e.g. i=1 gives 26 dp left, 34 dp down, size 12.5 dp.
                drawCloud(canvas, ((drift - 0.5f) * s * 18.0f * (i + 1)) + (rect.centerX() - ((34.0f - (i * 8.0f)) * s)), ((i * 12.0f) + 22.0f) * s + rect.top, (16.0f - (i * 3.5f)) * s);
            }
        }
        if (fog) {
            for (int i = 0; i < 3; i++) {
                float bandTop = rect.top + (((i * 16.0f) + 28.0f) * s);
                // Each band slides right by up to 46 dp at its own rate of 1.2+0.3i times phase,
                // then snaps back.
                float shift = ((((i * 0.3f) + 1.2f) * this.phase) % 1.0f) * s * 46.0f;
                this.fogPaint.setColor(night ? 872415231 : 1308622847);
                // Bands run from 76 dp left of centre to 44 dp right of it and are 7 dp tall,
                // before the shift.
                RectF band = new RectF((rect.centerX() - (76.0f * s)) + shift, bandTop, rect.centerX() + iconOffset + shift, (s * 7.0f) + bandTop);
                float corner = s * 4.0f;
                canvas.drawRoundRect(band, corner, corner, this.fogPaint);
            }
        }
        if (typhoon) {
            this.swirlPaint.setColor(night ? 1728053247 : 1711276032);
            this.swirlPaint.setStrokeWidth(1.6f * s);
            for (int i = 0; i < 3; i++) {
                float radius = ((i * 9.0f) + 18.0f) * s;
                // Three 120-degree arcs at radii 18, 27 and 36 dp turn once per unit of phase,
                // with starts one radian apart.
                float startAngle = (this.phase * 6.28f) + i;
                canvas.drawArc(new RectF(rect.centerX() - radius, rect.centerY() - radius, rect.centerX() + radius, rect.centerY() + radius), (float) Math.toDegrees(startAngle), 120.0f, false, this.swirlPaint);
            }
        }
        float halfWidth = LyricHelper.range(rect.width() * 0.36f, 96.0f * s) / 2;
        float margin = 6.0f * s;
        // The precipitation area is centred horizontally and inset 6 dp from the top and bottom.
        RectF area = new RectF(rect.centerX() - halfWidth, rect.top + margin, rect.centerX() + halfWidth, rect.bottom - margin);
        if (hail) {
            float areaHeight = area.height();
            for (int i = 0; i < 10; i++) {
                // (i*61)%100 gives each index a fixed seed in 0..0.99, so the pattern is the same
                // every frame; e.g. i=3 gives 0.83.
                float seed = ((i * 61) % 100) / 100.0f;
                // Particles are spaced evenly at (i+0.5)/count of the area width, then shifted
                // sideways by the seed.
                float x = ((seed - 0.5f) * s * 8.0f) + ((area.width() * ((i + 0.5f) / 10)) + area.left);
                // The vertical position is (speed*phase + seed) mod 1 of the area height, so each
                // particle falls and wraps back to the top.
                float y = (((((seed * 0.5f) + 0.8f) * this.phase) + seed) % 1.0f) * areaHeight + area.top;
                this.sleetPaint.setColor(night ? -420809473 : -419430401);
                canvas.drawCircle(x, y, ((seed * 1.2f) + 1.8f) * s, this.sleetPaint);
            }
        } else if (rain) {
            // Thunder and typhoon also use the heavy style: twice the drops, plus thicker, longer
            // and faster streaks.
            boolean heavy = heavyRain || thunder || typhoon;
            int dropCount = heavy ? 20 : 10;
            this.rainPaint.setColor(night ? -1714429697 : -1722122336);
            this.rainPaint.setStrokeWidth((heavy ? 2.0f : 1.4f) * s);
            float areaHeight = area.height();
            for (int i = 0; i < dropCount; i++) {
                // Rain seeds use 37, e.g. i=2 gives 0.74; speed then runs from 0.6 to about 1.0
                // for light rain and from 1.1 to about 1.8 for heavy rain.
                float seed = ((i * 37) % 100) / 100.0f;
                float x = ((seed - 0.5f) * s * 6.0f) + ((area.width() * ((i + 0.5f) / dropCount)) + area.left);
                float speed = heavy ? (0.7f * seed) + 1.1f : (seed * 0.4f) + 0.6f;
                float y = (((this.phase * speed) + seed) % 1.0f) * areaHeight + area.top;
                // Each streak slants 3 dp left as it extends 8 or 12 dp down, plus up to 6 dp more
                // by seed.
                canvas.drawLine(x, y, x - (s * 3.0f), y + ((seed * s * 6.0f) + ((heavy ? 12.0f : 8.0f) * s)), this.rainPaint);
            }
            if (thunder) {
                // The flash is visible in the first tenth of every 0.1 span of phase, with overlay
                // alpha falling from 89 to 0 across that window.
                float flash = (this.phase * 10.0f) % 1.0f;
                if (flash < 0.1f) {
                    this.flashPaint.setColor((((int) ((1.0f - (flash / 0.1f)) * 0.35f * 255)) << 24) | 0xffffff);
                    canvas.drawRect(rect, this.flashPaint);
                    float boltX = rect.centerX() + (4.0f * s);
                    float boltY = rect.top + (26.0f * s);
                    // The bolt is a closed six-point zigzag that starts 4 dp right of centre and
                    // 26 dp below the top, drawn only while the flash shows.
                    Path path3 = new Path();
                    path3.moveTo(boltX, boltY);
                    path3.lineTo(boltX - margin, boltY + (16.0f * s));
                    path3.lineTo(boltX + s, boltY + (s * 15.0f));
                    path3.lineTo(boltX - (5.0f * s), boltY + (32.0f * s));
                    path3.lineTo(boltX + margin, boltY + (12.0f * s));
                    path3.lineTo(boltX - s, boltY + (s * 13.0f));
                    path3.close();
                    this.lightningPaint.setColor(-3160);
                    canvas.drawPath(path3, this.lightningPaint);
                }
            }
        } else if (snow) {
            // Heavy snow doubles the flakes, makes them larger and falls faster.
            int flakeCount = heavySnow ? 16 : 8;
            float areaHeight = area.height();
            for (int i = 0; i < flakeCount; i++) {
                float seed = ((i * 53) % 100) / 100.0f;
                float x = ((seed - 0.5f) * s * 10.0f) + ((area.width() * ((i + 0.5f) / flakeCount)) + area.left);
                // Fall speed is (seed+0.5) times 0.45 or 0.22, so heavy flakes fall about twice as
                // fast.
                float y = ((((seed + 0.5f) * (this.phase * (heavySnow ? 0.45f : 0.22f))) + seed) % 1.0f) * areaHeight + area.top;
                this.snowPaint.setColor(night ? -218103809 : -419430401);
                canvas.drawCircle(x, y, (seed * s * 1.2f) + ((heavySnow ? 2.0f : 1.4f) * s), this.snowPaint);
            }
            if (heavySnow) {
                // Snow lying along the bottom edge.
                this.snowPaint.setColor(-855638017);
                // A bank 10 dp tall, from 12 dp to 2 dp above the bottom edge, reaching 6 dp past
                // each side of the area.
                canvas.drawRoundRect(new RectF(area.left - margin, rect.bottom - (12.0f * s), area.right + margin, rect.bottom - lineWidth), margin, margin, this.snowPaint);
            }
        } else if (frost) {
            this.windPaint.setColor(night ? -1713574913 : -1929379841);
            this.windPaint.setStrokeWidth(1.4f * s);
            // Frost draws two fans of four lines, 16 to 25 dp long, from the lower corners: -20 to
            // 46 degrees on the left and -160 to -94 degrees on the right.
            for (int corner = 0; corner < 2; corner++) {
                float originX = corner == 0 ? rect.left + margin : rect.right - margin;
                float originY = rect.bottom - margin;
                for (int i = 0; i < 4; i++) {
                    double angle = Math.toRadians((corner == 0 ? -20.0d : -160.0d) + (i * 22));
                    double length = ((i * 3.0f) + 16.0f) * s;
                    canvas.drawLine(originX, originY, originX + ((float) (Math.cos(angle) * length)), originY + ((float) (Math.sin(angle) * length)), this.windPaint);
                }
            }
        } else if (cloudy && !rain) {
            // Cloudy text without precipitation adds two clouds drifting across the middle,
            // besides the top ones; the x offset wraps through 112 dp, starting 56 dp left of
            // centre.
            this.cloudPaint.setColor(night ? -1714233874 : -1929379841);
            for (int i = 0; i < 2; i++) {
                drawCloud(canvas, (((i * 0.5f) + (((i * 0.2f) + 0.6f) * this.phase)) % 1.0f) * s * 112.0f + (rect.centerX() - (56.0f * s)), (((i * 12.0f) - 4.0f) * s) + rect.centerY(), (11.0f - (i * 2.0f)) * s);
            }
        } else {
            // Every other case still draws two small 9 dp clouds, wrapping through 100 dp from 50
            // dp left of centre.
            this.cloudPaint.setColor(night ? 1506991598 : 1728053247);
            for (int i = 0; i < 2; i++) {
                drawCloud(canvas, (((i * 0.4f) + (((i * 0.2f) + 0.5f) * this.phase)) % 1.0f) * s * 100.0f + (rect.centerX() - (50.0f * s)), (((i * 10.0f) - 3.0f) * s) + rect.centerY(), s * 9.0f);
            }
        }
        // The text and border below are drawn without the rounded clip.
        canvas.restoreToCount(saveCount);
        // Text colours switch between day and night sets, and the city shares the detail colour.
        int tempColor = night ? -722945 : -15589325;
        int conditionColor = night ? -3549720 : -13416866;
        int detailColor = night ? -6640702 : -11640714;
        this.cityPaint.setColor(detailColor);
        this.tempPaint.setColor(tempColor);
        this.conditionPaint.setColor(conditionColor);
        this.detailPaint.setColor(detailColor);
        String city = state.city;
        // An empty city name shows a fixed placeholder instead.
        if (city.length() == 0) {
            city = "\u57ce\u5e02\u672a\u8bbe\u7f6e";
        }
        canvas.drawText(city, rect.left + getPad(), rect.top + getPad() + this.cityPaint.getTextSize(), this.cityPaint);
        Number temp = state.temp;
        // A null temperature prints a placeholder; otherwise the value is truncated by intValue,
        // e.g. 23.7 shows as 23.
        canvas.drawText(temp != null ? temp.intValue() + "\u00b0" : "\u2014\u00b0", rect.left + getPad(), rect.centerY() + (s * 4.0f), this.tempPaint);
        canvas.drawText(condition, rect.left + getPad(), (rect.bottom - getPad()) - (s * 14.0f), this.conditionPaint);
        // The detail line holds the low~high range, only when both are present, and the humidity
        // when it is non-negative, joined by two spaces.
        StringBuilder sb = new StringBuilder();
        Integer high = state.high;
        if (high != null) {
            Integer low = state.low;
            if (low != null) {
                sb.append(low + "\u00b0~" + high + "\u00b0");
            }
        }
        if (state.humidity >= 0) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append("\u6e7f\u5ea6" + state.humidity + "%");
        }
        String string = sb.toString();
        LyricHelper.requireNonNullMessage(string, "toString(...)");
        // Nothing is drawn when neither part is available.
        if (string.length() > 0) {
            canvas.drawText(string, rect.left + getPad(), rect.bottom - getPad(), this.detailPaint);
        }
        // The border reuses the stroke paint from SnapshotView, recoloured on every draw.
        getStrokePaint().setColor(520093696);
        canvas.drawRoundRect(rect, getRadius(), getRadius(), getStrokePaint());
    }

    /**
     * Three overlapping circles sit on a rounded base 1.9 times size wide, running from y down to
     * y + size/2; x is the horizontal centre of the cloud.
     */
    public final void drawCloud(Canvas canvas, float x, float y, float size) {
        float sideOffset = 0.52f * size;
        float halfSize = 0.5f * size;
        Paint paint = this.cloudPaint;
        canvas.drawCircle(x - sideOffset, y, halfSize, paint);
        canvas.drawCircle(x, y - (0.22f * size), 0.66f * size, paint);
        canvas.drawCircle(x + (0.55f * size), y, sideOffset, paint);
        float baseHalfWidth = 0.95f * size;
        canvas.drawRoundRect(new RectF(x - baseHalfWidth, y, x + baseHalfWidth, y + halfSize), size * 0.24f, size * 0.24f, paint);
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The frame task is posted 40 ms after attachment; removing it on detachment stops it from
        // running once the view has left the window.
        postDelayed(this.frameTask, 40L);
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        removeCallbacks(this.frameTask);
        super.onDetachedFromWindow();
    }
}
