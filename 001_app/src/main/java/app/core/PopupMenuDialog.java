/*
 * Builds a modal menu as views inside a given parent: a dimmed full-screen overlay holding a
 * centred rounded card with a title row and a scrollable list of option rows. show creates
 * everything once and records the overlay in container; dismiss clears container, fades the
 * overlay out and hands removal to a TaskRunnable. Because container is the guard, show is a no-op
 * while a menu is open and becomes possible again right after dismiss starts. Row taps go to
 * ClickRouter with this dialog and the tapped option; overlay taps go to ClickAction.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 自定义弹出式菜单。 */
public final class PopupMenuDialog {

    public final Context context;
    public final String title;
    /**
     * Displayed in order; consecutive items are expected to be grouped by their enabled flag,
     * since a separator is drawn at each change of that flag.
     */
    public final List<LabeledOption> items;
    /**
     * Always null; the constructor never receives a callback.
     */
    public final Action callback;
    /**
     * Non-null exactly while a menu is shown; used by show and dismiss to avoid double adds or
     * double removals.
     */
    public FrameLayout container;

    public PopupMenuDialog(Context context, String title, ArrayList<LabeledOption> items) {
        LyricHelper.checkParameterNotNull(context, "ctx");
        LyricHelper.checkParameterNotNull(title, "title");
        this.context = context;
        this.title = title;
        this.items = items;
        callback = null;
    }

    public final void show(ViewGroup parent) {
        // Prevents stacking a second overlay over an open one.
        if (container != null) return;
        Context ctx = context;

        FrameLayout overlay = new FrameLayout(ctx);
        overlay.setBackgroundColor(0x66000000);
        // Making the overlay clickable stops taps from reaching views underneath the dim layer.
        overlay.setClickable(true);
        overlay.setOnClickListener(new ClickHandler3(1, this));
        container = overlay;

        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = UiUtilsKt.roundedBox(
                0xF7FFF4F8, UiUtilsKt.dpToPx(ctx, 30f), UiUtilsKt.dpToPx(ctx, 1.6f), 0xFFFFC2DC);
        card.setBackground(bg);
        card.setPadding(
                (int) UiUtilsKt.dpToPx(ctx, 14f),
                (int) UiUtilsKt.dpToPx(ctx, 20f),
                (int) UiUtilsKt.dpToPx(ctx, 14f),
                (int) UiUtilsKt.dpToPx(ctx, 16f));
        card.setElevation(UiUtilsKt.dpToPx(ctx, 10f));

        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(
                (int) UiUtilsKt.dpToPx(ctx, 14f), 0, (int) UiUtilsKt.dpToPx(ctx, 14f), (int) UiUtilsKt.dpToPx(ctx, 12f));

        View dot = new View(ctx);
        dot.setBackground(UiUtilsKt.solidRoundedBox(UiUtilsKt.dpToPx(ctx, 5f), 0xFFF0508C));
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(
                (int) UiUtilsKt.dpToPx(ctx, 10f), (int) UiUtilsKt.dpToPx(ctx, 10f));
        dotLp.rightMargin = (int) UiUtilsKt.dpToPx(ctx, 10f);
        header.addView(dot, dotLp);

        TextView headerText = new TextView(ctx);
        headerText.setText(title);
        headerText.setTextColor(0xFF2A2230);
        headerText.setTextSize(20f);
        headerText.setTypeface(headerText.getTypeface(), android.graphics.Typeface.BOLD);
        header.addView(headerText);

        card.addView(header);

        LinearLayout list = new LinearLayout(ctx);
        list.setOrientation(LinearLayout.VERTICAL);
        // The list sits in a LimitedScrollView so long menus scroll inside the card instead of
        // growing past the screen.
        LimitedScrollView scroll = new LimitedScrollView(ctx);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setFillViewport(false);
        scroll.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int index = 0;
        for (Object itemObj : items) {
            LabeledOption item = (LabeledOption) itemObj;
            // 两组之间加分隔线
            if (index > 0 && items.get(index - 1).enabled != item.enabled) {
                View separator = new View(ctx);
                separator.setBackgroundColor(0x1FFF7FB0);
                LinearLayout.LayoutParams sepLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) UiUtilsKt.dpToPx(ctx, 1f));
                sepLp.topMargin = (int) UiUtilsKt.dpToPx(ctx, 8f);
                sepLp.bottomMargin = (int) UiUtilsKt.dpToPx(ctx, 8f);
                sepLp.leftMargin = (int) UiUtilsKt.dpToPx(ctx, 14f);
                sepLp.rightMargin = (int) UiUtilsKt.dpToPx(ctx, 14f);
                list.addView(separator, sepLp);
            }

            TextView row = new TextView(ctx);
            row.setText(item.label);
            row.setTextSize(17f);
            // Enabled items get red text and a faint red rounded background; others get dark text
            // on a transparent background.
            row.setTextColor(item.enabled ? 0xFFE0455A : 0xFF3A3340);
            row.setPadding(
                    (int) UiUtilsKt.dpToPx(ctx, 20f),
                    (int) UiUtilsKt.dpToPx(ctx, 15f),
                    (int) UiUtilsKt.dpToPx(ctx, 20f),
                    (int) UiUtilsKt.dpToPx(ctx, 15f));
            row.setClickable(true);
            int bgColor = item.enabled ? 0x14E0455A : 0x00000000;
            row.setBackground(UiUtilsKt.solidRoundedBox(UiUtilsKt.dpToPx(ctx, 18f), bgColor));
            row.setOnClickListener(new ClickRouter(this, item, 1));
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.bottomMargin = (int) UiUtilsKt.dpToPx(ctx, 2f);
            list.addView(row, rowLp);
            index++;
        }

        // 窄菜单：占屏幕 40%，居中
        int cardW = (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.40f);
        overlay.addView(card, new FrameLayout.LayoutParams(
                cardW, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The overlay fills the whole parent so the dim layer and tap capture cover everything
        // beneath it.
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 入场动画
        card.setScaleX(0.92f);
        // The card starts at 92% size and invisible, then grows and fades in over 150ms.
        card.setScaleY(0.92f);
        card.setAlpha(0f);
        card.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).start();
    }

    public final void dismiss() {
        if (container == null) return;
        View overlay = container;
        // container is cleared before the animation starts, so a second dismiss during the fade
        // does nothing and show can build a new menu at once.
        container = null;
        // Parent is null if the overlay is not attached to a ViewGroup; the end action receives
        // whatever was found.
        ViewGroup parent = (overlay.getParent() instanceof ViewGroup) ? (ViewGroup) overlay.getParent() : null;
        overlay.animate().alpha(0f).setDuration(110).withEndAction(new TaskRunnable(this, parent, overlay, 4)).start();
    }
}
