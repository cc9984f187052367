/*
 * Adapts a DesktopView to the Action interface, with mode choosing what execute does. Mode 0
 * refreshes the view. Modes 1 to 5 each forward to one optional callback of the view, skip it when
 * unset, and return the shared unit value. Mode 6 creates a hidden floating label, adds it to the
 * view and returns it. Every other mode returns the "pet_state" preferences.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

import android.content.Context;

public final class PanelActionCallback extends AbstractAction implements Action {
    public final int mode;
    public final DesktopView panel;

    public PanelActionCallback(final DesktopView panel, final int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final Object execute() {
        switch (this.mode) {
            case 0: {
                this.panel.refresh();
                return ShellChannel.UNIT;
            }
            case 1: {
                final Action onOpenDrawer = this.panel.getOnOpenDrawer();
                if (onOpenDrawer != null) {
                    onOpenDrawer.execute();
                }
                return ShellChannel.UNIT;
            }
            case 2: {
                final Action onWakeAssistant = this.panel.getOnWakeAssistant();
                if (onWakeAssistant != null) {
                    onWakeAssistant.execute();
                }
                return ShellChannel.UNIT;
            }
            case 3: {
                final Action onDockFocus = this.panel.getOnDockFocus();
                if (onDockFocus != null) {
                    onDockFocus.execute();
                }
                return ShellChannel.UNIT;
            }
            case 4: {
                final Action onDockLayout = this.panel.getOnDockLayout();
                if (onDockLayout != null) {
                    onDockLayout.execute();
                }
                return ShellChannel.UNIT;
            }
            case 5: {
                final Action onDockAdd = this.panel.getOnDockAdd();
                if (onDockAdd != null) {
                    onDockAdd.execute();
                }
                return ShellChannel.UNIT;
            }
            case 6: {
                final DesktopView panel = this.panel;
                final Context context = panel.getContext();
                final FloatingLabelView floatingLabelView = new FloatingLabelView(context);
                // 8 is View.GONE, so the label takes no layout space until it is made visible.
                floatingLabelView.setVisibility(8);
                panel.addView(floatingLabelView);
                return floatingLabelView;
            }
            default: {
                // Mode 0 is Context.MODE_PRIVATE, so only this app can read the preferences file.
                return this.panel.getContext().getSharedPreferences("pet_state", 0);
            }
        }
    }
}
