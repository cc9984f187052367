package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.text.StringsKt;

public final class DockBar extends LinearLayout {
    public Action onLeafClick;
    public Action onLeafLongClick;
    public Action onFocusMode;
    public Action onLayoutSwitch;
    public LineAccessor onOpenEntry;
    public LineAccessor onRemoveApp;
    public LineAccessor onAddAppAt;
    public Action onAddApp;
    public final ArrayList itemViews;
    public String lastLayoutKey;
    public String lastSpecKey;
    public final int maxSlots;
    public LineAccessor onDockAction;
    public Action onBeforeRefresh;
    public DockSpec spec;

    public DockBar(Context ctx) {
        super(ctx);
        maxSlots = 6;
        spec = new DockSpec(null, 0.0F, null, 15);
        lastLayoutKey = "";
        new Handler(Looper.getMainLooper());
        itemViews = new ArrayList<>();
    }

    public final void setSpec(DockSpec specArg) {
        spec = specArg;
        setOrientation(specArg.edge == DockSide.BOTTOM ? HORIZONTAL : VERTICAL);
        setGravity(specArg.edge == DockSide.BOTTOM ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        var items = getItems();
        // 注意：把 showLabels 也纳入布局键，切换时立刻重建
        var sb = new StringBuilder();
        sb.append(specArg.edge).append('|')
                .append(specArg.widthPct).append('|')
                .append(specArg.showLabels).append('|');
        Object slots;
        try {
            slots = LyricHelper.clampInt(LyricHelper.requireSelsaNorApp().getConfig().prefs.getInt("dock_slots", 6), 4, 6);
        } catch (Throwable e) {
            slots = new Failure(e);
        }
        Integer fallbackSlots = maxSlots;
        sb.append(((Number) (slots instanceof Failure ? fallbackSlots : slots)).intValue()).append('|');
        Object iconSize;
        try {
            iconSize = LyricHelper.requireSelsaNorApp().getConfig().getDockIconDp();
        } catch (Throwable e) {
            iconSize = new Failure(e);
        }
        Integer fallbackIconSize = 46;
        sb.append(((Number) (iconSize instanceof Failure ? fallbackIconSize : iconSize)).intValue());
        for (DockEntry it : (List<DockEntry>) items) {
            sb.append('\n').append(it.packageName).append('\u0001').append(it.label).append(hidesSplitEntry(it));
        }
        var key = sb.toString();
        boolean isSame = key.equals(lastSpecKey);
        if (!isSame || getChildCount() <= 0) {
            lastSpecKey = key;
            rebuildChildren(items);
        }
    }

    public final void rebuildChildren(List entries) {
        lastLayoutKey = LyricHelper.getGlassArgb() + "/" + LyricHelper.contrastTextColor(128);
        removeAllViews();
        itemViews.clear();
        Object iconResult;
        try {
            iconResult = LyricHelper.requireSelsaNorApp().getConfig().getDockIconDp();
        } catch (Throwable e) {
            iconResult = new Failure(e);
        }
        Integer fallbackIconSize = 46;
        var iconSize = ((Number) (iconResult instanceof Failure ? fallbackIconSize : iconResult)).intValue();
        if (getOrientation() == VERTICAL) {
            Object slotsResult;
            try {
                slotsResult = LyricHelper.clampInt(LyricHelper.requireSelsaNorApp().getConfig().prefs.getInt("dock_slots", 6), 4, 6);
            } catch (Throwable e) {
                slotsResult = new Failure(e);
            }
            int slotLimit = maxSlots;
            Integer fallbackSlots = slotLimit;
            var dockSlots = LyricHelper.clampInt(((Number) (slotsResult instanceof Failure ? fallbackSlots : slotsResult)).intValue(), 4, slotLimit);
            // Pad the entry list to the slot limit with empty entries
            IntRange2 range = LyricHelper.indicesRange(0, slotLimit);
            ArrayList slotEntries = new ArrayList<>(CollectionUtils.sizeOrDefault(range, 10));
            Iterator iterator = range.iterator();
            while (((IntRangeIterator) iterator).active) {
                DockEntry slotEntry = (DockEntry) kotlin.collections.CollectionsKt.getOrNull(entries, ((IntRangeIterator) iterator).nextInt());
                if (slotEntry == null) {
                    slotEntry = new DockEntry("", "");
                }
                slotEntries.add(slotEntry);
            }
            var maxItems = LyricHelper.clampInt(dockSlots - 1, 3, 5);
            for (int i = 0; i < maxItems; i++) {
                var entry = (DockEntry) slotEntries.get(i);
                if (hidesSplitEntry(entry)) continue;
                if (entry.packageName.length() == 0) {
                    View plus = new PlusIconView(getContext());
                    plus.setClickable(true);
                    plus.setOnClickListener(new ClickHandler4(i, this));
                    addView(plus, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                } else {
                    var v = createItemView(entry, (int) UiUtilsKt.dpToPx(getContext(), iconSize));
                    addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                }
            }
            // 主圆按钮（放底部）
            var btn = new LinearLayout(getContext());
            btn.setGravity(Gravity.CENTER);
            var boxSize = (int) UiUtilsKt.dpToPx(getContext(), 50f);
            View paw = new PawView(this, getContext());
            int glass = LyricHelper.getGlassArgb();
            paw.setBackground(UiUtilsKt.roundedBox(glass, boxSize / 2f, UiUtilsKt.dpToPx(getContext(), 1.2f), LyricHelper.contrastTextColor(179)));
            paw.setOnClickListener(new ClickHandler3(0, this));
            paw.setOnLongClickListener(new LongClickHandler(this, 2));
            LayoutParams lp = new LayoutParams(boxSize, boxSize);
            lp.topMargin = (int) UiUtilsKt.dpToPx(getContext(), 10f);
            paw.setLayoutParams(lp);
            btn.addView(paw);
            addView(btn, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                DockEntry entry = (DockEntry) it.next();
                if (!hidesSplitEntry(entry)) addView(createItemView(entry, (int) UiUtilsKt.dpToPx(getContext(), iconSize)));
            }
        }
    }

    /** 分屏按钮 off (settings split_chips_shown) leaves the dock's split-screen cells (DUAL, SINGLE, LAYOUT) out. */
    public static boolean hidesSplitEntry(DockEntry entry) {
        PrefsStore s = LyricHelper.getSettingsOrNull();
        return s != null && !s.prefs.getBoolean("split_chips_shown", true) && entry.packageName.matches("act:(DUAL|SINGLE|LAYOUT)");
    }

    public final List getItems() {
        if (!spec.entries.isEmpty()) {
            return kotlin.collections.CollectionsKt.take(spec.entries, 6);
        }
        return java.util.Collections.emptyList();
    }

    public final void attachTouchHandler(final LinearLayout v, final Action onTap) {
        final FloatRef downX = new FloatRef();
        final FloatRef downY = new FloatRef();
        final BooleanHolder longDone = new BooleanHolder();
        final TaskRunnable longRun = new TaskRunnable(longDone, v, onTap, 3);
        
        final Handler handler = new Handler(android.os.Looper.getMainLooper());
        v.setOnTouchListener(new TouchGestureListener(downX, downY, longDone, handler, longRun, this));
    }

    public final Action getOnAddApp() {
        return this.onAddApp;
    }

    public final LineAccessor getOnAddAppAt() {
        return this.onAddAppAt;
    }

    public final LineAccessor getOnDockAction() {
        return this.onDockAction;
    }

    public final Action getOnFocusMode() {
        return this.onFocusMode;
    }

    public final Action getOnLayoutSwitch() {
        return this.onLayoutSwitch;
    }

    public final Action getOnLeafClick() {
        return this.onLeafClick;
    }

    public final Action getOnLeafLongClick() {
        return this.onLeafLongClick;
    }

    public final LineAccessor getOnOpenEntry() {
        return this.onOpenEntry;
    }

    public final LineAccessor getOnRemoveApp() {
        return this.onRemoveApp;
    }

    public final LinearLayout createItemView(DockEntry entry, int size) {
        var context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding((int) UiUtilsKt.dpToPx(linearLayout.getContext(), 3f), (int) UiUtilsKt.dpToPx(linearLayout.getContext(), 4f), (int) UiUtilsKt.dpToPx(linearLayout.getContext(), 3f), (int) UiUtilsKt.dpToPx(linearLayout.getContext(), 4f));
        linearLayout.setBackground(UiUtilsKt.solidRoundedBox(0.0f, Color.TRANSPARENT));
        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new LayoutParams(size, size));
        var isAct = StringsKt.startsWith(entry.packageName, "act:", false);
        var packageName = entry.packageName;
        Drawable drawable;
        if (isAct) {
            Object result;
            try {
                // Action entries get a generated badge icon instead of an app icon
                int badgePx = (int) UiUtilsKt.dpToPx(getContext(), 46.0F);
                float s = badgePx;
                Bitmap bitmap = Bitmap.createBitmap(badgePx, badgePx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int bgColor;
                if (kotlin.text.StringsKt.contains(packageName, "DUAL", false)) {
                    bgColor = -14108498;
                } else if (kotlin.text.StringsKt.contains(packageName, "LAYOUT", false)) {
                    bgColor = -13668400;
                } else if (!kotlin.text.StringsKt.contains(packageName, "SINGLE", false)) {
                    if (kotlin.text.StringsKt.contains(packageName, "SETTINGS", false)) {
                        bgColor = -11760830;
                    } else if (kotlin.text.StringsKt.contains(packageName, "RESTART", false)) {
                        bgColor = -8754594;
                    } else if (kotlin.text.StringsKt.contains(packageName, "HOME", false)) {
                        bgColor = -10585461;
                    } else {
                        bgColor = -550098;
                    }
                } else {
                    bgColor = -550098;
                }
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setColor(bgColor);
                float cornerRadius = s * 0.3F;
                canvas.drawRoundRect(0.0F, 0.0F, s, s, cornerRadius, cornerRadius, bgPaint);
                Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
                stroke.setColor(Color.WHITE);
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setStrokeWidth(0.072F * s);
                stroke.setStrokeCap(Paint.Cap.ROUND);
                stroke.setStrokeJoin(Paint.Join.ROUND);
                Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
                fill.setColor(Color.WHITE);
                fill.setStyle(Paint.Style.FILL);
                if (kotlin.text.StringsKt.contains(packageName, "DUAL", false)) {
                    float at38 = 0.38F * s;
                    float at62 = 0.62F * s;
                    float radius = 0.05F * s;
                    canvas.drawRoundRect(s * 0.1F, s * 0.28F, at38, at62, radius, radius, stroke);
                    canvas.drawRoundRect(at62, at38, s * 0.9F, s * 0.72F, radius, radius, stroke);
                    float arrowLeft = 0.4F * s;
                    float upperY = s * 0.44F;
                    float arrowRight = 0.6F * s;
                    canvas.drawLine(arrowLeft, upperY, arrowRight, upperY, stroke);
                    float lowerY = s * 0.56F;
                    canvas.drawLine(arrowRight, lowerY, arrowLeft, lowerY, stroke);
                } else if (kotlin.text.StringsKt.contains(packageName, "LAYOUT", false)) {
                    float colWidth = 0.135F * s;
                    float gap = 0.055F * s;
                    float startX = (s - (3 * gap + 4 * colWidth)) / 2.0F;
                    for (int col = 0; col < 4; col++) {
                        float colX = (colWidth + gap) * col + startX;
                        RectF rect = new RectF(colX, s * 0.28F, colX + colWidth, s * 0.72F);
                        float radius = s * 0.03F;
                        canvas.drawRoundRect(rect, radius, radius, col == 0 ? fill : stroke);
                    }
                } else if (kotlin.text.StringsKt.contains(packageName, "SINGLE", false)) {
                    float innerMin = 0.36F * s;
                    float innerMax = 0.64F * s;
                    RectF box = new RectF(innerMin, innerMin, innerMax, innerMax);
                    float radius = 0.04F * s;
                    canvas.drawRoundRect(box, radius, radius, stroke);
                    float center = s / 2.0F;
                    for (int k = 0; k < 4; k++) {
                        int parity = k % 2;
                        float dirY = -1.0F;
                        float dirX = parity == 0 ? -1.0F : 1.0F;
                        if (k >= 2) {
                            dirY = 1.0F;
                        }
                        float dx = dirX * s;
                        float tipX = dx * 0.3F + center;
                        float dy = dirY * s;
                        float tipY = dy * 0.3F + center;
                        canvas.drawLine(dx * 0.15F + center, 0.15F * dy + center, tipX, tipY, stroke);
                        canvas.drawLine(tipX, tipY, tipX - dx * 0.085F, tipY, stroke);
                        canvas.drawLine(tipX, tipY, tipX, tipY - dy * 0.085F, stroke);
                    }
                } else if (kotlin.text.StringsKt.contains(packageName, "SETTINGS", false)) {
                    float center = s / 2.0F;
                    float radius = s * 0.17F;
                    for (int k = 0; k < 8; k++) {
                        double angle = Math.toRadians(k * 45.0);
                        float cos = (float) Math.cos(angle);
                        float sin = (float) Math.sin(angle);
                        float dx = cos * radius;
                        float dy = sin * radius;
                        canvas.drawLine(dx * 1.05F + center, 1.05F * dy + center, dx * 1.55F + center, dy * 1.55F + center, stroke);
                    }
                    canvas.drawCircle(center, center, radius, stroke);
                } else if (kotlin.text.StringsKt.contains(packageName, "RESTART", false)) {
                    float arcMin = 0.26F * s;
                    float arcMax = 0.74F * s;
                    canvas.drawArc(new RectF(arcMin, arcMin, arcMax, arcMax), 40.0F, 280.0F, false, stroke);
                    float center = s / 2.0F;
                    float arcRadius = 0.24F * s;
                    double angle = Math.toRadians(40.0);
                    float headX = (float) Math.cos(angle) * arcRadius + center;
                    float headY = arcRadius * (float) Math.sin(angle) + center;
                    Path path = new Path();
                    path.moveTo(s * 0.03F + headX, headY);
                    float baseX = headX - s * 0.1F;
                    float halfBase = s * 0.08F;
                    path.lineTo(baseX, headY - halfBase);
                    path.lineTo(baseX, headY + halfBase);
                    path.close();
                    canvas.drawPath(path, fill);
                } else if (kotlin.text.StringsKt.contains(packageName, "HOME", false)) {
                    Path path = new Path();
                    float mid = 0.5F * s;
                    path.moveTo(0.22F * s, mid);
                    path.lineTo(mid, 0.24F * s);
                    float right = 0.78F * s;
                    path.lineTo(right, mid);
                    canvas.drawPath(path, stroke);
                    float radius = s * 0.04F;
                    canvas.drawRoundRect(cornerRadius, mid, s * 0.7F, right, radius, radius, stroke);
                } else {
                    float radius = s * 0.06F;
                    canvas.drawRoundRect(cornerRadius, s * 0.28F, s * 0.7F, s * 0.72F, radius, radius, stroke);
                }
                Resources resources = getContext().getResources();
                result = new BitmapDrawable(resources, bitmap);
            } catch (Throwable e) {
                result = new Failure(e);
            }
            drawable = (Drawable) (result instanceof Failure ? null : result);
        } else {
            Object applicationIcon;
            try {
                applicationIcon = getContext().getPackageManager().getApplicationIcon(packageName);
            } catch (Throwable e) {
                applicationIcon = new Failure(e);
            }
            drawable = (Drawable) (applicationIcon instanceof Failure ? null : applicationIcon);
        }
        icon.setImageDrawable(drawable);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        var radiusPx = UiUtilsKt.dpToPx(getContext(), 15f);
        var strokePx = UiUtilsKt.dpToPx(getContext(), 1f);
        icon.setBackground(UiUtilsKt.roundedBox(-871689696, radiusPx, strokePx, 1090519039));
        var padPx = (int) (size * 0.17f);
        var minPad = (int) UiUtilsKt.dpToPx(getContext(), 3f);
        padPx = padPx < minPad ? minPad : padPx;
        icon.setPadding(padPx, padPx, padPx, padPx);
        itemViews.add(icon);
        linearLayout.addView(icon);
        if (spec.showLabels) {
            var label = new TextView(getContext());
            label.setText(entry.label);
            label.setTextSize(9f);
            label.setTextColor(LyricHelper.getPanelColor());
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            var maxW = (int) UiUtilsKt.dpToPx(getContext(), 56f);
            LayoutParams labelLp = new LayoutParams(maxW, LayoutParams.WRAP_CONTENT);
            linearLayout.addView(label, labelLp);
        }
        linearLayout.setTag(packageName);
        if (StringsKt.startsWith(packageName, "act:", false)) {
            linearLayout.setOnClickListener(new DockClickListener(entry, this, 0));
            linearLayout.setLongClickable(false);
            attachTouchHandler(linearLayout, new DockLongPressAction(this, entry));
            return linearLayout;
        }
        linearLayout.setOnClickListener(new DockClickListener(entry, this, 1));
        linearLayout.setLongClickable(false);
        attachTouchHandler(linearLayout, new DockLongPressAction(entry, this));
        return linearLayout;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        var heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        var childCount = getChildCount();
        if (childCount > 0 && getOrientation() == VERTICAL && heightSize > 0) {
            var slotHeight = heightSize / childCount;
            Object iconResult;
            try {
                iconResult = LyricHelper.requireSelsaNorApp().getConfig().getDockIconDp();
            } catch (Throwable e) {
                iconResult = new Failure(e);
            }
            Integer fallbackIconSize = 46;
            var desiredSize = ((Number) (iconResult instanceof Failure ? fallbackIconSize : iconResult)).intValue();
            var sizePx = (int) UiUtilsKt.dpToPx(getContext(), desiredSize);
            var maxSize = (int) (slotHeight * 0.78f);
            var finalSize = Math.min(sizePx, maxSize);
            var desired = (int) UiUtilsKt.dpToPx(getContext(), 24f);
            finalSize = finalSize < desired ? desired : finalSize;
            Iterator it = itemViews.iterator();
            while (it.hasNext()) {
                View view = (ImageView) it.next();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp.width != finalSize || lp.height != finalSize) {
                    lp.width = finalSize;
                    lp.height = finalSize;
                    view.setLayoutParams(lp);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // A tap on the bar itself goes to the visible child whose center along the bar is nearest
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            View target = null;
            var bestY = Float.MAX_VALUE;
            var horizontal = getOrientation() == HORIZONTAL;
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (c.getVisibility() == VISIBLE) {
                    var top = horizontal ? c.getLeft() : c.getTop();
                    var bottom = horizontal ? c.getRight() : c.getBottom();
                    var cy = (top + bottom) / 2f;
                    var dy = Math.abs((horizontal ? ev.getX() : ev.getY()) - cy);
                    if (dy < bestY) {
                        bestY = dy;
                        target = c;
                    }
                }
            }
            if (target != null) {
                Log.i("TOUCHDBG", "dock fallback tap -> child tag=" + target.getTag());
                target.performClick();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public final void refresh() {
        try {
            Action callback = this.onBeforeRefresh;
            if (callback != null) {
                callback.execute();
            }
        } catch (Throwable e) {}
        var newKey = LyricHelper.getGlassArgb() + "/" + LyricHelper.contrastTextColor(128);
        if (!LyricHelper.areEqual(newKey, lastLayoutKey)) {
            lastLayoutKey = newKey;
            try {
                rebuildChildren(getItems());
            } catch (Throwable e) {}
        }
        invalidate();
    }

    public final void setOnAddApp(Action action) {
        onAddApp = action;
    }

    public final void setOnAddAppAt(LineAccessor lineAccessor) {
        onAddAppAt = lineAccessor;
    }

    public final void setOnDockAction(LineAccessor lineAccessor) {
        onDockAction = lineAccessor;
    }

    public final void setOnFocusMode(Action action) {
        onFocusMode = action;
    }

    public final void setOnLayoutSwitch(Action action) {
        onLayoutSwitch = action;
    }

    public final void setOnLeafClick(Action action) {
        onLeafClick = action;
    }

    public final void setOnLeafLongClick(Action action) {
        onLeafLongClick = action;
    }

    public final void setOnOpenEntry(LineAccessor lineAccessor) {
        onOpenEntry = lineAccessor;
    }

    public final void setOnRemoveApp(LineAccessor lineAccessor) {
        onRemoveApp = lineAccessor;
    }
}
