/*
 * Outcomes of an app launch attempt: success, unsupported, no launch intent, or failure.
 */
package app.core;

public enum LaunchResult {
    OK,
    UNSUPPORTED,
    NO_LAUNCH_INTENT,
    FAILED
}
