/*
 * Maps an integer widget type to a key, a title, a view factory and a snapshot binder. Types 0 to
 * 7 are listed explicitly; any other value, including negatives, falls to weather in every switch.
 * bindSnapshot casts the view to the class that createView built for the same type, so the
 * switches must stay aligned. Composite types 0 and 7 build horizontal rows of child widgets
 * through ViewFactory and tag each child with its key, and bindSnapshot later uses those tags to
 * bind each child.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 小组件类型。每个类型编号对应一种可放到桌面上的组件。
 * 组件数据模型：{@link Snapshot}。
 */
public final class WidgetKind {

    public final int type;

    public WidgetKind(int type) {
        this.type = type;
    }

    /** 每种组件的标识键。 */
    public final String getKey() {
        switch (type) {
            case 0:  return "barbundle";
            case 1:  return "clock";
            case 2:  return "empty";
            case 3:  return "lyrics";
            case 4:  return "media";
            case 5:  return "player";
            case 6:  return "toggles";
            case 7:  return "triplebar";
            default: return "weather";
        }
    }

    /** 用户可见的标题。 */
    public final String getTitle() {
        switch (type) {
            case 0:  return "三连组件";
            case 1:  return "时钟";
            case 2:  return "空";
            case 3:  return "歌词";
            case 4:  return "媒体卡片";
            case 5:  return "音乐播放器";
            case 6:  return "开关组件";
            case 7:  return "底栏三连";
            default: return "天气";
        }
    }

    /** 创建该类型的组件 View。 */
    public final View createView(Context ctx) {
        switch (type) {
            case 0:  return createDesk(ctx);
            case 1:  return new ClockWidget(ctx);
            case 2:  return createEmpty(ctx);
            case 3:  return new LyricsView(ctx);
            case 4:  return new ClockStatusView(ctx);
            case 5:  return new NowPlayingCard(ctx);
            case 6:  return new ConnectivityTiles(ctx);
            case 7:  return createTriple(ctx);
            default: return new WeatherWidget(ctx);
        }
    }

    /**
     * 绑定数据快照。每次数据更新时调用。
     *
     * 对于容器组件（类型 0/7），遍历子 View，按 tag 中的键调用 ViewFactory.bind，
     * 单个子组件绑定失败时忽略异常，不影响其他子组件。
     */
    public final void bindSnapshot(View v, Snapshot snap) {
        // v must come from createView with the same type, or the casts below throw
        // ClassCastException.
        switch (type) {
            case 0:
                // A view that is not a ViewGroup is ignored, children without a String tag are
                // skipped, and a failure in one child does not stop the rest.
                if (v instanceof android.view.ViewGroup) {
                    android.view.ViewGroup vg = (android.view.ViewGroup) v;
                    int childCount = vg.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        android.view.View child = vg.getChildAt(i);
                        Object tag = child.getTag();
                        String tagStr = tag instanceof String ? (String) tag : null;
                        if (tagStr != null) {
                            try { ViewFactory.bind(child, tagStr, snap); } catch (Throwable ignored) { }
                        }
                    }
                }
                return;
            case 1:
                ((ClockWidget) v).setSnapshot(snap);
                return;
            // The placeholder shows fixed text and takes no data.
            case 2:
                return;
            case 3:
                ((LyricsView) v).setSnapshot(snap);
                return;
            case 4:
                ((ClockStatusView) v).setSnapshot(snap);
                return;
            case 5:
                ((NowPlayingCard) v).setSnapshot(snap);
                return;
            case 6:
                ((ConnectivityTiles) v).setSnapshot(snap);
                return;
            case 7:
                if (v instanceof android.view.ViewGroup) {
                    android.view.ViewGroup vg = (android.view.ViewGroup) v;
                    int childCount = vg.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        android.view.View child = vg.getChildAt(i);
                        Object tag = child.getTag();
                        String tagStr = tag instanceof String ? (String) tag : null;
                        if (tagStr != null) {
                            try { ViewFactory.bind(child, tagStr, snap); } catch (Throwable ignored) { }
                        }
                    }
                }
                return;
            default:
                ((WeatherWidget) v).setSnapshot(snap);
        }
    }

    // ================================================================
    // 私有工厂方法 — 由 createView 调用
    // ================================================================

    /** 空占位组件：TextView，显示 "放入应用或组件"。 */
    private static final View createEmpty(Context ctx) {
        TextView tv = new TextView(ctx);
        tv.setText("＋\n放入应用或组件");
        tv.setGravity(Gravity.CENTER);
        // Keeps the theme color's RGB and sets alpha to 0x99, about 60 percent: 0xFF2040FF becomes
        // 0x992040FF.
        tv.setTextColor((LyricHelper.getThemeColor() & 0xFFFFFF) | 0x99000000);
        tv.setTextSize(14f);
        return tv;
    }

    /** 三连组件：播放器+开关+天气 横向排列，圆角背景 + 6dp 内边距。 */
    private static final View createDesk(Context ctx) {
        LinearLayout desk = new LinearLayout(ctx);
        desk.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(UiUtilsKt.dpToPx(ctx, 14f));
        bg.setColor(0xE60E1526);
        bg.setStroke((int) UiUtilsKt.dpToPx(ctx, 1f), 0x26FFFFFF);
        desk.setBackground(bg);
        // Clipping to the outline makes the rounded background also round off the children's
        // corners.
        desk.setClipToOutline(true);
        desk.setPadding(
                (int) UiUtilsKt.dpToPx(ctx, 6f),
                (int) UiUtilsKt.dpToPx(ctx, 6f),
                (int) UiUtilsKt.dpToPx(ctx, 6f),
                (int) UiUtilsKt.dpToPx(ctx, 6f));
        // Weights 2.2 : 1.5 : 1.4 sum to 5.1, so the player gets about 43 percent of the width
        // left after padding.
        addCard(ctx, desk, "player", 2.2f);
        addCard(ctx, desk, "toggles", 1.5f);
        addCard(ctx, desk, "weather", 1.4f);
        return desk;
    }

    /** 创建指定 key 的组件并添加为子 View（隐藏卡片背景），带 weight 比例。 */
    public static final void addCard(Context ctx, LinearLayout parent, String key, float weight) {
        View child = ViewFactory.create(ctx, key);
        // The key tag is what bindSnapshot later reads to rebind this child.
        child.setTag(key);
        RoundedCardView card = null;
        if (child instanceof RoundedCardView) {
            card = (RoundedCardView) child;
        }
        if (card != null) {
            // Children that are not TileCards keep their own background.
            card.setCardVisible(false);
        }
        // Width 0 with a weight makes the width come only from the weight share.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        parent.addView(child, lp);
    }

    /** 底栏三连组件：天气+媒体+开关，深色卡片 + 左右 margin。 */
    private static final View createTriple(Context ctx) {
        LinearLayout bar = new LinearLayout(ctx);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Weights 0.9 : 1.5 : 0.9 sum to 3.3, giving media about 45 percent of the row.
        addDarkCard(ctx, bar, "weather", 0.9f);
        addDarkCard(ctx, bar, "media", 1.5f);
        addDarkCard(ctx, bar, "toggles", 0.9f);
        return bar;
    }

    /** 创建指定 key 的组件并添加为子 View，深色卡片，带左右 6dp margin + weight。 */
    public static final void addDarkCard(Context ctx, LinearLayout parent, String key, float weight) {
        View child = ViewFactory.create(ctx, key);
        child.setTag(key);
        android.content.res.Resources r = ctx.getResources();
        float density = r.getDisplayMetrics().density;
        // Each side gets half of 12dp, so adjacent cards sit about 12dp apart. At density 2.75,
        // (int) 33.0 / 2 = 16 px per side.
        int halfMargin = (int) (12 * density) / 2;
        RoundedCardView card = null;
        if (child instanceof RoundedCardView) {
            card = (RoundedCardView) child;
        }
        if (card != null) {
            card.setDarkCard(true);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        lp.setMargins(halfMargin, 0, halfMargin, 0);
        parent.addView(child, lp);
    }
}
