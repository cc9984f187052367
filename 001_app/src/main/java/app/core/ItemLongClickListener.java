/*
 * Long-press handler for a drawer row: it flashes the row and passes the row's item to the
 * drawer's optional listener.
 */
package app.core;

import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final AppDrawer panel;
    public final LinearLayout layout;
    public final DrawerItem item;

    public ItemLongClickListener(final AppDrawer panel, final LinearLayout layout, final DrawerItem item) {
        this.panel = panel;
        this.layout = layout;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final AppDrawer panel = this.panel;
        final LinearLayout layout = this.layout;
        final DrawerItem item = this.item;
        // Returning true even when the press is ignored still consumes it, so a press within 120
        // ms of the drawer opening runs neither this action nor a click.
        if (SystemClock.uptimeMillis() - panel.openTimeMillis < 120L) {
            return true;
        }
        panel.flashItem(layout);
        final LineAccessor l = panel.listener;
        if (l != null) {
            l.apply2(item);
        }
        return true;
    }
}
