/*
 * Static helpers for edge-to-edge windows: one lets content extend behind the system bars, and the
 * other makes hidden bars reappear transiently on a swipe.
 */
package app.core;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowUtils {

    public static void disableFitSystemWindows(Window w) {
        w.setDecorFitsSystemWindows(false);
    }

    public static void setBarsBehavior(WindowInsetsController c) {
        c.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
