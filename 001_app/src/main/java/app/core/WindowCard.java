/*
 * A slot card with three modes chosen by `setContent`. A Widget embeds the view from
 * `WidgetGateway`, falling back to the add prompt when creation fails or returns null. An AppInfo
 * builds either the failure overlay or the icon, name and hint column, depending on `failed`. The
 * empty content shows the add prompt. `failed`, `restoring` and `pipHint` are read only while that
 * AppInfo view is built, so their setters tear the children down and rebuild them. `onDraw` paints
 * the card's shadow, gradient and strokes behind the children, reading the colours and corner
 * style from `LyricHelper` on every frame.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 槽位卡片：空卡显示虚线框与“＋”，应用卡显示图标与名称（失败时显示失败覆层），组件卡嵌入组件视图。
 */
public final class WindowCard extends FrameLayout {

    /**
     * This is fixed at construction and exposed through `getIndex`. Nothing else in this class
     * reads it.
     */
    public final int index;
    /**
     * Only `onDraw` reads this flag. A non-empty active card gets the accent stroke instead of the
     * border and top highlight. An empty card ignores it.
     */
    public boolean active;
    public boolean failed; // true 时应用卡显示失败覆层
    public boolean getFailed() { return failed; }
    // 状态变化时按新状态重建应用卡视图
    public void setFailed(boolean v) {
        // Skipping an unchanged value avoids a needless rebuild. Only AppInfo cards are rebuilt,
        // because only `buildAppView` reads `failed`. Widget and empty cards just store the
        // flag, which still makes taps on the card itself do nothing.
        if (failed == v) return;
        failed = v;
        if (content instanceof AppInfo) {
            removeAllViews(); overlayView = null; buildAppView((AppInfo) content); invalidate();
        }
    }
    public boolean getActive() { return active; }
    public void setActive(boolean v) { active = v; invalidate(); }

    /**
     * The card starts with this value but has no child until `setContent` is called. A first
     * `setContent(EmptyContent.INSTANCE)` still builds the add prompt, because `overlayView` is
     * still null.
     */
    public SlotContent content = EmptyContent.INSTANCE;
    public Combiner onOpen;
    public void setOnOpen(Combiner v) { onOpen = v; }
    public Combiner getOnOpen() { return onOpen; }
    // 窗口恢复中：应用卡提示文字随之变化
    public boolean restoring;
    public boolean getRestoring() { return restoring; }
    /**
     * This follows the same rebuild pattern as `setFailed`, because the hint text is fixed when
     * the column is built.
     */
    public void setRestoring(boolean v) { if (restoring != v) { restoring = v; if (content instanceof AppInfo) { removeAllViews(); overlayView = null; buildAppView((AppInfo) content); invalidate(); } } }
    // 小窗提示：应用卡提示文字随之变化
    public boolean pipHint;
    public boolean getPipHint() { return pipHint; }
    public void setPipHint(boolean v) {
        if (pipHint == v) return;
        pipHint = v;
        if (content instanceof AppInfo) { removeAllViews(); overlayView = null; buildAppView((AppInfo) content); invalidate(); }
    }
    public LineAccessor getOnEdit() { return onEdit; }
    public void setOnEdit(LineAccessor v) { onEdit = v; }
    public LineAccessor getOnReload() { return onReload; }
    public void setOnReload(LineAccessor v) { onReload = v; }
    public LineAccessor getOnFullscreen() { return onFullscreen; }
    public void setOnFullscreen(LineAccessor v) { onFullscreen = v; }
    // 被上层卡覆盖时 onDraw 不画任何卡片样式
    public boolean covered;
    public boolean getCovered() { return covered; }
    /**
     * Only the card background and strokes in `onDraw` are skipped. Children are still drawn by
     * the normal child drawing pass.
     */
    public void setCovered(boolean v) {
        if (covered == v) return;
        covered = v;
        invalidate();
    }

    public int getIndex() { return index; }

    /**
     * Created once in the constructor. `activeStroke` gets a new colour and a 2dp width on every
     * active draw, and `borderPaint` is recoloured whenever a border colour is set.
     */
    public final Paint shadowPaint, borderPaint, topHighlightPaint, activeStroke, dashedStroke;
    public final RectF bounds = new RectF();
    public final RectF shadowRect = new RectF();

    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * `lastHeight` and `lastKey` cache the inputs of the current gradient shader. Their initial 0
     * and "" force the shader to be built on the first draw.
     */
    public float lastHeight;
    public String lastKey = "";
    /**
     * This is set to the widget type only when its view was created, and reset to "" on every
     * content change.
     */
    public String widgetType = ""; // 嵌入组件的类型标识

    /**
     * `setContent` uses null here to mean "no child built yet". It is the second condition of its
     * early-return check.
     */
    public View overlayView;  // 当前显示的子视图
    /**
     * This is set only for a created widget view, and then it is the same object as `overlayView`.
     */
    public View contentView;  // 嵌入的组件视图

    public LineAccessor onEdit, onReload, onFullscreen;

    public WindowCard(Context context, int index) {
        super(context);
        this.index = index;

        shadowPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0x140B1B3A);
        shadowPaint.setStyle(Paint.Style.FILL);

        // 整卡描边，颜色由设置给出
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth((int)UiUtilsKt.dpToPx(context, 1.2f));
        borderPaint.setColor(0x99FFFFFF);

        // 顶部高光
        topHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topHighlightPaint.setStyle(Paint.Style.STROKE);
        topHighlightPaint.setStrokeWidth((int)UiUtilsKt.dpToPx(context, 1f));
        topHighlightPaint.setColor(0xCCFFFFFF);

        activeStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeStroke.setStyle(Paint.Style.STROKE);
        activeStroke.setStrokeWidth((int)UiUtilsKt.dpToPx(context, 1.5f));
        activeStroke.setColor(0xFFDDE3D8);

        dashedStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedStroke.setStyle(Paint.Style.STROKE);
        dashedStroke.setStrokeWidth((int)UiUtilsKt.dpToPx(context, 1.5f));
        dashedStroke.setColor(0xFF9DB08E);
        // The pattern is 6dp of dash and 5dp of gap. Each converted value is truncated to whole
        // pixels by the int cast, for example 16.5 becomes 16.
        dashedStroke.setPathEffect(new DashPathEffect(new float[]{(int)UiUtilsKt.dpToPx(context, 6f), (int)UiUtilsKt.dpToPx(context, 5f)}, 0f));

        // A ViewGroup skips `onDraw` by default. Without this call, none of the card styling would
        // be painted.
        setWillNotDraw(false);
        // A tap that reaches the card itself is ignored while `failed` is true, whatever the
        // content type. The failure overlay's buttons handle those taps instead.
        setOnClickListener(v -> {
            if (failed) return; // 失败覆层由其按钮处理
            if (onOpen != null) onOpen.apply(index, content);
        });
        // A long click is reported as consumed only when an edit callback exists. Otherwise it
        // falls through to default handling.
        setOnLongClickListener(v -> {
            if (onEdit != null) {
                onEdit.apply2(index);
                return true;
            }
            return false;
        });
    }

    /**
     * This only adds a child, so callers must call `removeAllViews` first. Every caller in this
     * class does, along with resetting `overlayView`.
     */
    public void buildAppView(AppInfo app) {
        if (failed) {
            Context ctx = getContext();
            final LinearLayout col = new LinearLayout(ctx);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER);
            col.setBackground(UiUtilsKt.roundedBox(0xFF1E2A22, (int)UiUtilsKt.dpToPx(col.getContext(), 14f), (int)UiUtilsKt.dpToPx(col.getContext(), 1f), 0x33FFFFFF));
            col.setPadding((int)UiUtilsKt.dpToPx(col.getContext(), 20f), (int)UiUtilsKt.dpToPx(col.getContext(), 18f), (int)UiUtilsKt.dpToPx(col.getContext(), 20f), (int)UiUtilsKt.dpToPx(col.getContext(), 18f));
            TextView msg = new TextView(getContext());
            msg.setText("应用连续 3 次在窗口中退出。点\"重新载入\"再试，或换一个应用。");
            msg.setTextColor(0xFFEDF3EC);
            msg.setTextSize(17f);
            msg.setGravity(Gravity.CENTER);
            msg.setLineSpacing((int)UiUtilsKt.dpToPx(msg.getContext(), 4f), 1f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = (int)UiUtilsKt.dpToPx(getContext(), 16f);
            col.addView(msg, lp);
            LinearLayout btns = new LinearLayout(getContext());
            btns.setOrientation(LinearLayout.HORIZONTAL);
            btns.setGravity(Gravity.CENTER);
            TextView reload = new TextView(getContext());
            reload.setText("重新载入");
            reload.setTextColor(0xFFFFFFFF);
            reload.setTextSize(16f);
            reload.setGravity(Gravity.CENTER);
            reload.setPadding((int)UiUtilsKt.dpToPx(reload.getContext(), 20f), (int)UiUtilsKt.dpToPx(reload.getContext(), 10f), (int)UiUtilsKt.dpToPx(reload.getContext(), 20f), (int)UiUtilsKt.dpToPx(reload.getContext(), 10f));
            reload.setBackground(UiUtilsKt.roundedBox(0x33A8E063, (int)UiUtilsKt.dpToPx(reload.getContext(), 10f), (int)UiUtilsKt.dpToPx(reload.getContext(), 1f), 0x88A8E063));
            // The three buttons route to `onReload`, `onEdit` and `onFullscreen`, each passing
            // this card. A button whose callback is null does nothing when tapped.
            reload.setOnClickListener(v -> { if (onReload != null) onReload.apply2(index); });
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rlp.rightMargin = (int)UiUtilsKt.dpToPx(getContext(), 14f);
            btns.addView(reload, rlp);
            TextView change = new TextView(getContext());
            change.setText("换一个应用");
            change.setTextColor(0xFFEDF3EC);
            change.setTextSize(16f);
            change.setGravity(Gravity.CENTER);
            change.setPadding((int)UiUtilsKt.dpToPx(change.getContext(), 20f), (int)UiUtilsKt.dpToPx(change.getContext(), 10f), (int)UiUtilsKt.dpToPx(change.getContext(), 20f), (int)UiUtilsKt.dpToPx(change.getContext(), 10f));
            change.setBackground(UiUtilsKt.roundedBox(0x33111111, (int)UiUtilsKt.dpToPx(change.getContext(), 10f), (int)UiUtilsKt.dpToPx(change.getContext(), 1f), 0x66FFFFFF));
            change.setOnClickListener(v -> { if (onEdit != null) onEdit.apply2(index); });
            btns.addView(change, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView full = new TextView(getContext());
            full.setText("全屏打开");
            full.setTextColor(0xFFFFFFFF);
            full.setTextSize(16f);
            full.setGravity(Gravity.CENTER);
            full.setPadding((int)UiUtilsKt.dpToPx(full.getContext(), 20f), (int)UiUtilsKt.dpToPx(full.getContext(), 10f), (int)UiUtilsKt.dpToPx(full.getContext(), 20f), (int)UiUtilsKt.dpToPx(full.getContext(), 10f));
            full.setBackground(UiUtilsKt.roundedBox(0x337BE3FF, (int)UiUtilsKt.dpToPx(full.getContext(), 10f), (int)UiUtilsKt.dpToPx(full.getContext(), 1f), 0x887BE3FF));
            full.setOnClickListener(v -> { if (onFullscreen != null) onFullscreen.apply2(index); });
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            flp.leftMargin = (int)UiUtilsKt.dpToPx(getContext(), 14f);
            btns.addView(full, flp);
            col.addView(btns);
            overlayView = col;
            addView(col, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            Context ctx = getContext();
            LinearLayout col = new LinearLayout(ctx);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER);
            col.setBackground(UiUtilsKt.roundedBox(0xFFFFFFFF, (int)UiUtilsKt.dpToPx(col.getContext(), 14f), (int)UiUtilsKt.dpToPx(col.getContext(), 1f), 0xFFDDE3D8));
            col.setPadding((int)UiUtilsKt.dpToPx(col.getContext(), 12f), (int)UiUtilsKt.dpToPx(col.getContext(), 12f), (int)UiUtilsKt.dpToPx(col.getContext(), 12f), (int)UiUtilsKt.dpToPx(col.getContext(), 12f));
            ImageView iconView = new ImageView(getContext());
            Drawable icon = null;
            // Any lookup failure, such as a missing package, is swallowed. The 44dp blank
            // placeholder below keeps the layout the same height as when an icon is shown.
            try { icon = getContext().getPackageManager().getApplicationIcon(app.pkg); } catch (Throwable ignored) {}
            if (icon != null) {
                iconView.setImageDrawable(icon);
                col.addView(iconView, new FrameLayout.LayoutParams((int)UiUtilsKt.dpToPx(getContext(), 44f), (int)UiUtilsKt.dpToPx(getContext(), 44f)));
            } else {
                View placeholder = new View(getContext());
                col.addView(placeholder, new FrameLayout.LayoutParams((int)UiUtilsKt.dpToPx(getContext(), 44f), (int)UiUtilsKt.dpToPx(getContext(), 44f)));
            }
            TextView name = new TextView(getContext());
            name.setText(app.label);
            name.setTextColor(0xFF1A241C);
            name.setTextSize(20f);
            name.setGravity(Gravity.CENTER);
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            col.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            TextView hint = new TextView(getContext());
            // 提示文字：恢复中 / 小窗提示 / 默认
            hint.setText(restoring ? "正在恢复窗口…"
                        : (pipHint ? "点按小窗 · 长按更换" : "点击全屏 · 长按更换"));
            hint.setTextColor(0xFF6E7C70);
            hint.setTextSize(12f);
            hint.setGravity(Gravity.CENTER);
            col.addView(hint);
            // The column fills the card, so it takes the taps. It passes `app`, which is the same
            // AppInfo that `setContent` stored in `content`.
            col.setOnClickListener(v -> {
                if (onOpen != null) onOpen.apply(index, app);
            });
            col.setOnLongClickListener(v -> {
            if (onEdit != null) {
                onEdit.apply2(index);
                return true;
            }
            return false;
        });
            overlayView = col;
            addView(col, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * The prompt is not clickable, so taps reach the card's own listener, which passes the empty
     * content to `onOpen`.
     */
    public void buildAddView() {
        TextView given = new TextView(getContext());
        given.setText("＋\n放入应用或组件");
        given.setTextColor(LyricHelper.getPanelColor());
        given.setTextSize(20f);
        given.setGravity(Gravity.CENTER);
        given.setClickable(false);
        overlayView = given;
        addView(given, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setContent(SlotContent c) {
        // Reassigning equal content is a no-op only once a child exists. Equality comes from the
        // content's own `equals`, so a rebuild is skipped even for a different but equal instance.
        if (c.equals(content) && overlayView != null) return;
        content = c;
        removeAllViews();
        overlayView = null;
        contentView = null;
        widgetType = "";
        if (c instanceof Widget) {
            String type = ((Widget) c).type;
            View view;
            try {
                // A thrown error and a null result are treated the same way. The card shows the
                // add prompt, and `widgetType` and `contentView` stay cleared.
                view = ViewFactory.create(getContext(), type);
            } catch (Throwable e) {
                view = null;
            }
            if (view == null) {
                buildAddView();
            } else {
                widgetType = type;
                contentView = view;
                overlayView = view;
                addView(view, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        } else if (c instanceof AppInfo) {
            buildAppView((AppInfo) c);
        } else if (c.equals(EmptyContent.INSTANCE)) {
            buildAddView();
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 被上层卡覆盖时不画卡片样式
        if (covered) return;
        // 内缩 0.75px，使描边线落在像素中心
        bounds.set(0, 0, getWidth(), getHeight());
        bounds.inset(0.75f, 0.75f);
        Context ctx = getContext();
        // When no settings are available, style 1 is used, which gives 24dp corners.
        int cornerStyle = 1; PrefsStore s = LyricHelper.getSettingsOrNull(); if (s != null) cornerStyle = s.getCornerStyle();
        // 圆角：0 → 16dp，2 → 34dp，其余 → 24dp
        float corner = UiUtilsKt.dpToPx(ctx, cornerStyle != 0 ? (cornerStyle != 2 ? 24f : 34f) : 16f);
        // 投影：下移 5dp 的同形圆角矩形
        shadowRect.set(bounds);
        // The shadow is drawn first with the same shape, so the card body covers it everywhere
        // except a strip about 5px deep along the bottom. The offset is truncated to whole pixels.
        shadowRect.offset(0f, (int) UiUtilsKt.dpToPx(ctx, 5f));
        canvas.drawRoundRect(shadowRect, corner, corner, shadowPaint);
        // 内容区竖向渐变：底色 alpha 加 16（上限 238）；颜色或高度变化时才重建 LinearGradient
        String key = LyricHelper.getGlassArgb() + "/"
                + (LyricHelper.getGlassColor() & 0xFFFFFF | (Math.min(LyricHelper.getGlassAlpha() + 16, 238) << 24));
        if (lastHeight != bounds.height() || !LyricHelper.equalsNullable(lastKey, key)) {
            lastHeight = bounds.height();
            lastKey = key;
            // The gradient runs from the plain glass colour at the top to the more opaque colour
            // at the bottom. The end point one pixel past the bottom keeps the last row inside the
            // gradient span.
            gradientPaint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom + 1f,
                LyricHelper.getGlassArgb(),
                LyricHelper.getGlassColor() & 0xFFFFFF | (Math.min(LyricHelper.getGlassAlpha() + 16, 238) << 24),
                Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(bounds, corner, corner, gradientPaint);

        Integer borderCol = LyricHelper.getBorderColor(); // 有值时画整卡描边，无值时不画
        // Exactly one style branch runs. Empty cards get the dashed frame plus the optional
        // border. Active cards get only the 2dp accent stroke, with no border or highlight. All
        // other cards get the optional border and the top highlight.
        if (content instanceof EmptyContent) {
            // 空卡：虚线框
            canvas.drawRoundRect(bounds, corner, corner, dashedStroke);
            if (borderCol != null) { borderPaint.setColor(borderCol); canvas.drawRoundRect(bounds, corner, corner, borderPaint); }
        } else if (active) {
            activeStroke.setColor(LyricHelper.getAccentColor());
            activeStroke.setStrokeWidth((int) UiUtilsKt.dpToPx(ctx, 2f));
            canvas.drawRoundRect(bounds, corner, corner, activeStroke);
        } else {
            if (borderCol != null) { borderPaint.setColor(borderCol); canvas.drawRoundRect(bounds, corner, corner, borderPaint); }
            // 顶部高光：只画内缩矩形顶端 10dp 的一段
            RectF highlight = new RectF(bounds);
            // The inset is 3dp horizontally and 2.5dp vertically. It is truncated to whole pixels,
            // so the highlight stroke sits just inside the outer border.
            highlight.inset((int) UiUtilsKt.dpToPx(ctx, 3f), (int) UiUtilsKt.dpToPx(ctx, 2.5f));
            float highlightBottom = highlight.top + (int) UiUtilsKt.dpToPx(ctx, 10f);
            canvas.save();
            // Clipping to the first 10dp shows only the upper part of the stroked rounded rect,
            // the top edge and the start of its corners. `save` and `restore` drop the clip again
            // before anything else is drawn.
            canvas.clipRect(highlight.left, highlight.top, highlight.right, highlightBottom);
            canvas.drawRoundRect(highlight, corner, corner, topHighlightPaint);
            canvas.restore();
        }
    }
}
