/*
 * Automation step that turns the screen off; one shared instance.
 */
package app.core;

public final class SleepAction extends AutomationAction {
    public static final SleepAction INSTANCE = new SleepAction();

    private SleepAction() {
    }

    @Override
    public final String toString() {
        return "Sleep";
    }
}
