/*
 * Dispatches a no-argument action on a DesktopView by kind. Kind 0 refreshes the layout; kinds 1
 * to 5 forward to the view's optional drawer, assistant, dock-focus, dock-layout and dock-add
 * callbacks; kind 6 creates a PlaceholderView; any other kind returns the "pet_state" preferences.
 * Only kinds 0 to 5 return AppRuntime.UNIT.
 */
package app.desktop;

import android.content.Context;
import android.view.View;

public final class DesktopActions2 extends BaseLambda implements NoArgAction {
    public final int kind;
    public final DesktopView desktopView;

    public DesktopActions2(DesktopView desktopView, int i) {
        super();
        this.kind = i;
        this.desktopView = desktopView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.desktopView.refreshLayout();
                return AppRuntime.UNIT;
            case 1:
                NoArgAction onOpenDrawer = this.desktopView.getOnOpenDrawer();
                // A callback that has not been set makes the action a no-op rather than an error;
                // kinds 2 to 5 follow the same rule.
                if (onOpenDrawer != null) {
                    onOpenDrawer.invoke();
                }
                return AppRuntime.UNIT;
            case 2:
                NoArgAction onWakeAssistant = this.desktopView.getOnWakeAssistant();
                if (onWakeAssistant != null) {
                    onWakeAssistant.invoke();
                }
                return AppRuntime.UNIT;
            case 3:
                NoArgAction onDockFocus = this.desktopView.getOnDockFocus();
                if (onDockFocus != null) {
                    onDockFocus.invoke();
                }
                return AppRuntime.UNIT;
            case 4:
                NoArgAction onDockLayout = this.desktopView.getOnDockLayout();
                if (onDockLayout != null) {
                    onDockLayout.invoke();
                }
                return AppRuntime.UNIT;
            case 5:
                NoArgAction onDockAdd = this.desktopView.getOnDockAdd();
                if (onDockAdd != null) {
                    onDockAdd.invoke();
                }
                return AppRuntime.UNIT;
            case 6:
                DesktopView desktopView = this.desktopView;
                Context context = desktopView.getContext();
                Checks.checkNotNullValue(context, "getContext(...)");
                // Each call attaches another placeholder to desktopView and returns that same
                // instance, so the caller gets a view already in the hierarchy.
                View placeholderView = new PlaceholderView(context);
                placeholderView.setVisibility(8);
                desktopView.addView(placeholderView);
                return placeholderView;
            default:
                // Returns the SharedPreferences object itself, so callers must cast the result
                // instead of expecting UNIT.
                return this.desktopView.getContext().getSharedPreferences("pet_state", 0);
        }
    }
}
