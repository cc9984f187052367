/*
 * Holds the private "tool_panel" preferences, opened from the application context so that no
 * activity context is kept.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class ToolPanelPrefs {
    public final SharedPreferences prefs;

    public ToolPanelPrefs(Context ctx) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        prefs = ctx.getApplicationContext().getSharedPreferences("tool_panel", Context.MODE_PRIVATE);
    }
}
