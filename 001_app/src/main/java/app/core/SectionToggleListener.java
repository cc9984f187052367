/*
 * Handles a click on a settings section by toggling it open or closed and saving the new state.
 * There are two variants, chosen by the constructor used. Kind 0 has
 * SettingsActivity.setSectionExpanded update the header and body, while kind 1 shows or hides the
 * body itself and swaps the arrow label. Both then write the flag to the activity's preferences
 * under key.
 */
package app.core;

import android.content.SharedPreferences;
import kotlin.jvm.internal.Ref.BooleanRef;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class SectionToggleListener implements View.OnClickListener {
    public final int kind;
    /**
     * onClick flips its element in place, so any holder of the same reference sees the new state.
     */
    public final BooleanRef expanded;
    /** The section header, or the arrow label for the second kind. */
    public final View toggleView;
    public final LinearLayout body;
    public final SettingsActivity activity;
    public final String key;

    public SectionToggleListener(BooleanRef expanded, View toggleView, LinearLayout body, SettingsActivity activity, String key) {
        kind = 0;
        this.expanded = expanded;
        this.toggleView = toggleView;
        this.body = body;
        this.activity = activity;
        this.key = key;
    }

    public SectionToggleListener(BooleanRef expanded, SettingsActivity activity, String key, LinearLayout body, TextView arrow) {
        kind = 1;
        this.expanded = expanded;
        this.activity = activity;
        this.key = key;
        this.body = body;
        this.toggleView = arrow;
    }

    @Override
    public final void onClick(View view) {
        View toggleView = this.toggleView;
        LinearLayout body = this.body;
        String key = this.key;
        SettingsActivity activity = this.activity;
        BooleanRef expanded = this.expanded;
        switch (kind) {
            case 0:
                {
                    LyricHelper.checkParameterNotNull(expanded, "$expanded");
                    LyricHelper.checkParameterNotNull(toggleView, "$h");
                    LyricHelper.checkParameterNotNull(body, "$b");
                    LyricHelper.checkParameterNotNull(activity, "this$0");
                    LyricHelper.checkParameterNotNull(key, "$key");
                    // The toggle and its read happen in one expression, so the view gets the new
                    // state and the same value is saved next; apply() writes asynchronously.
                    SettingsActivity.setSectionExpanded(toggleView, body, expanded.element ^= true);
                    ((SharedPreferences) activity.prefs.getValue()).edit().putBoolean(key, expanded.element).apply();
                    return;
                }
            default:
                {
                    LyricHelper.checkParameterNotNull(expanded, "$expanded");
                    LyricHelper.checkParameterNotNull(activity, "this$0");
                    LyricHelper.checkParameterNotNull(key, "$key");
                    LyricHelper.checkParameterNotNull(body, "$body");
                    // The kind 1 constructor stores a TextView in toggleView, so this cast holds.
                    TextView arrow = (TextView) toggleView;
                    LyricHelper.checkParameterNotNull(arrow, "$arrow");
                    // A collapsed body is GONE and takes no space; the arrow text switches between
                    // two fixed strings to match.
                    body.setVisibility((expanded.element ^= true) ? View.VISIBLE : View.GONE);
                    arrow.setText(expanded.element ? "\u25be" : "\u25b8");
                    ((SharedPreferences) activity.prefs.getValue()).edit().putBoolean(key, expanded.element).apply();
                    return;
                }
        }
    }
}
