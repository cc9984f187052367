/*
 * Base of the steps an automation task runs: LaunchApp, SetVolume, HomeAction or SleepAction.
 */
package app.core;

public abstract class AutomationAction {
}
