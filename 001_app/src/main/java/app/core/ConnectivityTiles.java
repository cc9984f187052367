/*
 * Draws a row of four round tiles (Wi-Fi, Bluetooth, hotspot, camera), each with an outlined icon
 * and a label, and acts on taps on them. drawContent reads each radio's on/off state on every
 * draw, lays the tiles out, and stores each icon's square in tileBounds. onTouchEvent later uses
 * those stored squares, grown by 10dp, as hit areas, so taps only line up with what was last
 * drawn. A tap toggles Wi-Fi or Bluetooth, toggles the hotspot through reflection (opening
 * wireless settings if that fails), or launches a camera, then invalidates so the next draw shows
 * the new state.
 */
package app.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * 连接中心：原生 Android API 控制 Wi-Fi/蓝牙开关；热点通过反射切换，
 * 失败时跳转到系统无线设置页。相机通过隐式 Intent 启动。
 */
public final class ConnectivityTiles extends SnapshotView {

    /**
     * Taken from the application context so the view does not hold the manager through its own
     * context; may be null, and every use checks for that.
     */
    public final WifiManager wifiManager;
    /**
     * Null when the default adapter lookup throws or yields none; both drawContent and
     * onTouchEvent treat null as "Bluetooth off / do nothing".
     */
    public final BluetoothAdapter bluetoothAdapter;

    /**
     * Tile fill and stroke paints are shared across all four tiles, so drawContent resets colour
     * and stroke width before each use rather than relying on earlier state.
     */
    public final Paint enabledFill = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xFF7CB342);
    public final Paint disabledFill = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0x1F000000);
    public final Paint iconStroke = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xFFFFFFFF);
    /**
     * Grey stroke used for icons of radios that are off; the camera tile never uses it.
     */
    public final Paint iconStrokeDisabled;
    public final Paint labelPaint;
    public final Paint enabledRing;
    public final Paint disabledRing;
    public final Paint iconFill;

    /**
     * Tile order is fixed: index 0 Wi-Fi, 1 Bluetooth, 2 hotspot, 3 camera, and both the drawing
     * switch and the touch switch depend on these positions.
     */
    public final String[] labels = {"Wi-Fi", "蓝牙", "热点", "相机"};
    /**
     * One reusable rectangle per tile, filled by drawContent and read by onTouchEvent; its length
     * must match labels.
     */
    public final RectF[] tileBounds = new RectF[4];

    public ConnectivityTiles(Context context) {
        super(context);
        wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
        BluetoothAdapter adapter;
        // Any throwable from the adapter lookup is swallowed so the view still builds on devices
        // or contexts where Bluetooth is unavailable.
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable e) {
            adapter = null;
        }
        bluetoothAdapter = adapter;
        iconStroke.setStyle(Paint.Style.STROKE);
        iconStroke.setStrokeCap(Paint.Cap.ROUND);
        iconStroke.setStrokeJoin(Paint.Join.ROUND);
        iconStrokeDisabled = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconStrokeDisabled.setColor(0xFF7C8798);
        iconStrokeDisabled.setStyle(Paint.Style.STROKE);
        iconStrokeDisabled.setStrokeCap(Paint.Cap.ROUND);
        iconStrokeDisabled.setStrokeJoin(Paint.Join.ROUND);
        // Label text size is 12.5dp; its value also serves as the label height in the layout maths
        // of drawContent.
        labelPaint = UiUtilsKt.textPaint(UiUtilsKt.dpToPx(getContext(), 12.5f), LyricHelper.getPanelColor(), false);
        enabledRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        enabledRing.setStyle(Paint.Style.STROKE);
        enabledRing.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.6f));
        disabledRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        disabledRing.setStyle(Paint.Style.STROKE);
        iconFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconFill.setStyle(Paint.Style.FILL);

        setDarkCard(true);
        // Allocated once here so drawContent can call set() on each draw instead of allocating new
        // rectangles.
        for (int i = 0; i < tileBounds.length; i++) {
            tileBounds[i] = new RectF();
        }
    }

    @Override
    public final void drawContent(Canvas canvas, RectF bounds) {
        LyricHelper.checkParameterNotNull(canvas, "canvas");
        LyricHelper.checkParameterNotNull(bounds, "r");
        boolean wifiOn;
        // State reads are wrapped because the platform calls may throw (for example on missing
        // permission); a failure simply shows the tile as off.
        try {
            wifiOn = wifiManager != null && wifiManager.isWifiEnabled();
        } catch (Throwable e) {
            wifiOn = false;
        }
        boolean bluetoothOn;
        try {
            bluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        } catch (Throwable e) {
            bluetoothOn = false;
        }
        boolean hotspotOn = isHotspotEnabled();
        // The camera slot has no on/off state and is always false here; it is still drawn with the
        // bright icon and label further down.
        boolean[] enabled = {wifiOn, bluetoothOn, hotspotOn, false};
        // Each tile gets an equal slot, e.g. a 400px wide card gives four 100px slots.
        float slotWidth = bounds.width() / labels.length;
        float labelHeight = labelPaint.getTextSize();
        float labelGap = UiUtilsKt.dpToPx(getContext(), 7f);
        // getPad() scaled by 0.55 is trimmed from top and bottom, but the usable height never
        // drops below 40dp even on a very short card.
        float verticalSafeInset = getPad() * 0.55f;
        float availableHeight = LyricHelper.maxFloat(
                bounds.height() - verticalSafeInset * 2f,
                UiUtilsKt.dpToPx(getContext(), 40f)
        );
        // Icon diameter is capped at 54% of the slot width, so with a 100px slot the radius can be
        // at most 27px.
        float maxIconByWidth = slotWidth * 0.54f / 2f;
        // Height left for the icon after the label and gap, halved into a radius; at density 1
        // with 80px available: (80 − 12.5 − 7) / 2 = 30.25.
        float maxIconByHeight = (availableHeight - labelHeight - labelGap) / 2f;
        // The height limit is floored at 12dp before taking the smaller of both limits, so the
        // width limit always wins; with the numbers above min(27, 30.25) gives 27.
        float iconRadius = Math.min(
                maxIconByWidth,
                LyricHelper.maxFloat(maxIconByHeight, UiUtilsKt.dpToPx(getContext(), 12f))
        );
        // Centres the icon-plus-gap-plus-label block vertically; with radius 27, gap 7 and label
        // 12.5 the block is 73.5 high, so the icon centre sits 36.75 − 27 = 9.75px above the card
        // centre.
        float iconCenterY = bounds.centerY()
                - (iconRadius * 2f + labelGap + labelHeight) / 2f
                + iconRadius;

        for (int i = 0; i < labels.length; i++) {
            float cx = bounds.left + (i + 0.5f) * slotWidth;
            float cy = iconCenterY;
            RectF iconBox = new RectF(cx - iconRadius, cy - iconRadius, cx + iconRadius, cy + iconRadius);
            // The stored square is exactly the icon circle's bounding box; the label below it is
            // not part of the hit area.
            tileBounds[i].set(iconBox);

            if (enabled[i]) {
                // An "on" tile is a solid circle with a faint inner ring at 84% of the radius.
                enabledFill.setColor(0xFF7CB342);
                canvas.drawCircle(cx, cy, iconRadius, enabledFill);
                int ringColor = 0x40FFFFFF;
                enabledRing.setColor(ringColor);
                enabledRing.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.4f));
                canvas.drawCircle(cx, cy, iconRadius * 0.84f, enabledRing);
            } else {
                // An "off" tile is a faint translucent circle with a thin outer ring at full
                // radius.
                disabledFill.setColor(0x1AFFFFFF);
                canvas.drawCircle(cx, cy, iconRadius, disabledFill);
                int ringColor = 0x33FFFFFF;
                disabledRing.setColor(ringColor);
                disabledRing.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 1.0f));
                canvas.drawCircle(cx, cy, iconRadius, disabledRing);
            }

            // The camera tile (index 3) always uses the bright stroke even though its enabled flag
            // is false.
            Paint iconPaint = enabled[i] || i == 3 ? iconStroke : iconStrokeDisabled;
            iconPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 2.0f));
            switch (i) {
                case 0 -> {
                    // Three concentric arcs of growing size (0.42r, 0.78r, 1.14r) centred below
                    // the tile centre; sweeping from 205° through 130° draws only their upper
                    // parts, forming the Wi-Fi fan, with a dot just below.
                    float r = iconRadius * 0.56f;
                    for (int index = 0; index < 3; index++) {
                        float waveSize = r * (0.42f + index * 0.36f);
                        // Each case overrides the stroke width it needs because the paint is
                        // shared between cases and tiles.
                        RectF wave = new RectF(cx - waveSize, cy + r * 0.52f - waveSize, cx + waveSize, cy + r * 0.52f + waveSize);
                        iconPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), index == 0 ? 1.7f : 2.1f));
                        canvas.drawArc(wave, 205f, 130f, false, iconPaint);
                    }
                    iconFill.setColor(iconPaint.getColor());
                    canvas.drawCircle(cx, cy + r * 0.62f, r * 0.13f, iconFill);
                }
                case 1 -> {
                    iconPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 2.1f));
                    // The path is the Bluetooth rune: a diagonal down-right, a short hop to the
                    // spine's bottom, up the vertical spine, down to the upper right point, then a
                    // diagonal back to the lower left.
                    float r = iconRadius * 0.56f;
                    float half = r * 0.52f;
                    float all = r * 0.95f;
                    Path path = new Path();
                    path.moveTo(cx - half, cy - all * 0.5f);
                    path.lineTo(cx + half, cy + all * 0.85f);
                    path.lineTo(cx, cy + all);
                    path.lineTo(cx, cy - all);
                    path.lineTo(cx + half, cy - all * 0.85f);
                    path.lineTo(cx - half, cy + all * 0.5f);
                    canvas.drawPath(path, iconPaint);
                }
                case 2 -> {
                    // A dot with two rings around it; each ring is drawn as two 62° arcs meeting
                    // at 270° (straight up), giving symmetric broadcast waves above the dot.
                    float r = iconRadius * 0.56f;
                    iconFill.setColor(iconPaint.getColor());
                    canvas.drawCircle(cx, cy + r * 0.62f, r * 0.15f, iconFill);
                    for (int index = 0; index < 2; index++) {
                        float waveSize = r * (0.50f + index * 0.40f);
                        iconPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), index == 0 ? 1.8f : 2.2f));
                        RectF wave = new RectF(cx - waveSize, cy + r * 0.62f - waveSize, cx + waveSize, cy + r * 0.62f + waveSize);
                        canvas.drawArc(wave, 208f, 62f, false, iconPaint);
                        canvas.drawArc(wave, 270f, 62f, false, iconPaint);
                    }
                }
                case 3 -> {
                    iconPaint.setStrokeWidth(UiUtilsKt.dpToPx(getContext(), 2.0f));
                    // Camera body is a rounded rectangle slightly below centre, with a lens
                    // circle, a small flash bump above the body and a filled indicator dot at the
                    // top right.
                    float camera_height = iconRadius * 0.56f;
                    RectF camera = new RectF(cx - camera_height, cy - camera_height * 0.5f, cx + camera_height, cy + camera_height * 0.78f);
                    float radius = camera_height * 0.28f;
                    canvas.drawRoundRect(camera, radius, radius, iconPaint);
                    canvas.drawCircle(cx - camera_height * 0.08f, cy + camera_height * 0.14f, camera_height * 0.34f, iconPaint);
                    RectF flash = new RectF(cx - camera_height * 0.36f, cy - camera_height * 0.88f, cx + camera_height * 0.18f, cy - camera_height * 0.5f);
                    canvas.drawRoundRect(flash, camera_height * 0.14f, camera_height * 0.14f, iconPaint);
                    iconFill.setColor(iconPaint.getColor());
                    canvas.drawCircle(cx + camera_height * 0.62f, cy - camera_height * 0.24f, camera_height * 0.09f, iconFill);
                }
            }

            // Labels use the bright colour for tiles that are on and for the camera, and a muted
            // grey otherwise.
            int labelColor = enabled[i] || i == 3 ? 0xFFEDF2FF : 0xFF9AA8BF;
            labelPaint.setColor(labelColor);
            String label = labels[i];
            // The label's bottom is placed labelHeight below the gap under the icon; subtracting
            // the font descent moves the baseline up so descenders stay inside that band.
            float baselineY = cy + iconRadius + labelGap + labelHeight - labelPaint.getFontMetrics().descent;
            canvas.drawText(label, cx - labelPaint.measureText(label) / 2f, baselineY, labelPaint);
        }
    }

    /** 通过非公开 API 检测热点状态。 */
    public final boolean isHotspotEnabled() {
        // Looks up the public isWifiApEnabled method at runtime; any failure, a missing manager,
        // or a non-Boolean result yields false.
        try {
            Method method = wifiManager != null
                    ? wifiManager.getClass().getMethod("isWifiApEnabled")
                    : null;
            Object result = method != null ? method.invoke(wifiManager) : null;
            return (result instanceof Boolean flag ? flag : null) != null && (Boolean) result;
        } catch (Throwable e) {
            return false;
        }
    }

    /** 反射调用 setWifiApEnabled 切换热点状态。 */
    public final boolean enableHotspot() {
        try {
            // Calls setWifiApEnabled by reflection with the opposite of the current hotspot state
            // and no configuration, so the hotspot keeps the name and key saved in the system.
            if (wifiManager == null) return false;
            Class<?> wifiConfigClass = Class.forName("android.net.wifi.WifiConfiguration");
            Method setter = wifiManager.getClass().getMethod("setWifiApEnabled", wifiConfigClass, boolean.class);
            // True only when setWifiApEnabled itself reports that the toggle was accepted.
            return Boolean.TRUE.equals(setter.invoke(wifiManager, null, !isHotspotEnabled()));
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        LyricHelper.checkParameterNotNull(event, "ev");
        // Every event other than ACTION_UP is consumed with true so the view keeps receiving the
        // gesture and sees the final UP.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        for (int i = 0; i < tileBounds.length; i++) {
            RectF bounds = new RectF(tileBounds[i]);
            // A negative inset grows each hit square by 10dp on every side, so a 54px icon at
            // density 1 accepts taps within a 74px square.
            bounds.inset(-UiUtilsKt.dpToPx(getContext(), 10f), -UiUtilsKt.dpToPx(getContext(), 10f));
            // Only the first tile whose grown square contains the point is handled, because the
            // loop breaks after acting on it.
            if (!bounds.contains(event.getX(), event.getY())) continue;
            try {
                switch (i) {
                    case 0 -> {
                        if (wifiManager != null) wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
                    }
                    case 1 -> {
                        if (bluetoothAdapter != null) {
                            if (bluetoothAdapter.isEnabled()) bluetoothAdapter.disable();
                            else bluetoothAdapter.enable();
                        }
                    }
                    case 2 -> {
                        // When the reflective toggle reports failure, the system wireless settings
                        // screen is opened in a new task instead.
                        if (!enableHotspot()) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    }
                    default -> {
                        // Tries the still-image camera intent first; if starting it throws, the
                        // failure is recorded and the image-capture intent is tried as a fallback.
                        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Object result;
                        try {
                            getContext().startActivity(intent);
                            result = ShellChannel.UNIT;
                        } catch (Throwable e) {
                            result = new Failure(e);
                        }
                        // Any exception from the fallback launch, or from the other branches,
                        // lands in the outer catch and is ignored, so a tap never crashes the
                        // view.
                        if (Result2.exceptionOrNull(result) != null) {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    }
                }
            } catch (Throwable e) {
            }
            // Redraws so drawContent re-reads the radio states after the tap.
            invalidate();
            break;
        }
        return true;
    }
}
