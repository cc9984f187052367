/*
 * Built-in shortcut kinds shown in the app drawer, in a fixed order that callers index by ordinal.
 */
package app.core;

public enum ShortcutAction {
    SETTINGS,
    HOME,
    RESTART,
    LAYOUT,
    SINGLE,
    DUAL
}
