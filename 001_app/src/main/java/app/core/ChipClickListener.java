/*
 * Each instance is bound to one chip's text. On click it makes that text the drawer's
 * selectedCategory, restyles every chip in chipViews and then rebuilds the app list.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

// 分类 chip 点击：记录选中项，刷新 chip 样式和应用列表
public final class ChipClickListener implements View.OnClickListener {
    public final AppDrawer owner;
    public final ArrayList chipViews;
    public final String chipText;
    public final TextView chipLabel;
    public ChipClickListener(AppDrawer owner, String chipText, TextView chipLabel, ArrayList chipViews) {
        this.owner = owner; this.chipText = chipText; this.chipLabel = chipLabel; this.chipViews = chipViews;
    }
    @Override public final void onClick(View view) {
        AppDrawer drawer = this.owner;
        LyricHelper.checkParameterNotNull(drawer, "this$0");
        String category = this.chipText;
        LyricHelper.checkParameterNotNull(category, "$c");
        TextView label = this.chipLabel;
        LyricHelper.checkParameterNotNull(label, "$this_apply");
        ArrayList chipViews = this.chipViews;
        LyricHelper.checkParameterNotNull(chipViews, "$chipViews");
        // Set before restyling, so refreshTabStyles works against the newly chosen category.
        drawer.selectedCategory = category;
        AppDrawer.refreshTabStyles(chipViews, drawer);
        // A failing list refresh is swallowed, so the new selection and chip styles stay in place
        // even if the list is stale.
        try {
            drawer.refreshAppList();
        } catch (Throwable ignored) {
            return;
        }
    }
}
