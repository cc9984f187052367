/*
 * Runnable that AutomationManager posts for a delayed task rule: when it runs, it hands each of the
 * rule's actions, in list order, to the manager's runAction.
 */
package app.core;

public final class TaskRuleRunnable implements Runnable {
    public final TaskRule task;
    public final AutomationManager manager;

    public TaskRuleRunnable(TaskRule task, AutomationManager manager) {
        this.task = task;
        this.manager = manager;
    }

    @Override
    public final void run() {
        for (Object act : task.actions) manager.runAction((AutomationAction) act);
    }
}
