/*
 * Automation step that goes to the home screen; one shared instance.
 */
package app.core;

public final class HomeAction extends AutomationAction {
    public static final HomeAction INSTANCE = new HomeAction();

    private HomeAction() {
    }

    @Override
    public final String toString() {
        return "Home";
    }
}
