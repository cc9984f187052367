/*
 * Hides the soft keyboard through AppDrawer whenever the text field reports any editor action. It
 * returns true so the action counts as handled and the default handling does not run.
 */
package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final AppDrawer owner;
    public EditorActionListener(AppDrawer owner) { this.owner = owner; }
    @Override public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        AppDrawer drawer = this.owner;
        LyricHelper.checkParameterNotNull(drawer, "this$0");
        LyricHelper.checkNotNull(view);
        drawer.hideKeyboard(view);
        return true;
    }
}
