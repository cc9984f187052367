/*
 * Action that shows a single-choice dialog of string options and hands the user's pick to the
 * Applier through a DialogClickListener built with code 4; the cancel button has no listener and
 * only dismisses.
 */
package app.core;

import android.app.AlertDialog;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class SingleChoiceDialog extends AbstractAction implements Action {

    public final SettingsActivity activity;
    public final String title;
    public final String[] options;
    public final int selected;
    public final LineAccessor callback;

    public SingleChoiceDialog(SettingsActivity activity, String title, String[] options, int selected, LineAccessor callback) {
        this.activity = activity;
        this.title = title;
        this.options = options;
        this.selected = selected;
        this.callback = callback;
    }

    @Override
    public final Object execute() {
        SettingsActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(this.title);
        String[] options = this.options;
        int lastIndex = options.length - 1;
        // The preselected index is clamped to 0..length-1, so selected 7 with three options
        // highlights index 2.
        builder.setSingleChoiceItems((CharSequence[]) options, LyricHelper.clampInt(this.selected, 0, lastIndex), new DialogClickListener(this.callback, activity, 4))
           .setNegativeButton("取消", null)
           .show();
        // Returns ShellChannel.UNIT right after show(); the choice arrives later through the
        // listener.
        return ShellChannel.UNIT;
    }
}
