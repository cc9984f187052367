/*
 * Routes a view click to one of three actions chosen by mode, with owner, target and item holding
 * differently typed objects in each mode. Mode 0 launches a drawer entry: it flashes the row,
 * records the package when the entry is an app, closes the panel and hands the entry to the
 * drawer's actions. Mode 1 clears a search field and reloads the app list. Any other mode asks the
 * settings screen to download an update and report progress into a text view.
 */
package app.core;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object item;
    public final KeyEvent.Callback target;

    /**
     * This constructor fixes mode 1, so the edit text goes into target and the text view into
     * item, unlike the order of the general constructor.
     */
    public ClickHandler(final EditText et, final TextView tv, final AppDrawer owner) {
        this.mode = 1;
        this.target = et;
        this.item = tv;
        this.owner = owner;
    }

    public ClickHandler(final Object owner, final KeyEvent.Callback target, final Object item, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onClick(final View view) {
        final Object item = this.item;
        final Object owner = this.owner;
        final KeyEvent.Callback target = this.target;
        switch (this.mode) {
            case 0: {
                final AppDrawer drawer = (AppDrawer) owner;
                final LinearLayout layout = (LinearLayout) target;
                final DrawerItem entry = (DrawerItem) item;
                // Clicks that arrive under 120 ms after the drawer opened are dropped. For
                // example, opened at 1000 ms and clicked at 1100 ms gives 100 ms, so nothing
                // happens.
                if (SystemClock.uptimeMillis() - drawer.openTimeMillis >= 120L) {
                    drawer.flashItem(layout);
                    final AppEntry appItem;
                    if (entry instanceof AppEntry) {
                        appItem = (AppEntry) entry;
                    } else {
                        appItem = null;
                    }
                    if (appItem != null) {
                        drawer.saveRecentApp(appItem.pkg);
                    }
                    drawer.dismissPanel();
                    // Runs for every entry type after the panel is dismissed; only app entries are
                    // saved as recent.
                    drawer.actions.apply2(entry);
                }
                return;
            }
            case 1: {
                final TextView editText = (EditText) target;
                final AppDrawer drawer = (AppDrawer) owner;
                editText.setText("");
                try {
                    drawer.refreshAppList();
                } catch (Throwable e) {
                    // refresh failures are ignored
                }
                return;
            }
            default: {
                final SettingsActivity activity = (SettingsActivity) target;
                final TextView textView = (TextView) owner;
                // In the default mode the text view sits in owner and the activity in target; a
                // null view skips the download without any message.
                if (textView != null) {
                    activity.downloadUpdate((String) item, textView);
                }
                return;
            }
        }
    }
}
