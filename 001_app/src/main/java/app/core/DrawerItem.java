/*
 * Base of the entries in the app drawer list: an app (AppEntry) or a shortcut (ShortcutItem).
 */
package app.core;

public abstract class DrawerItem {
}
