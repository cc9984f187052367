/*
 * Base of what a desktop slot shows: an app (AppInfo), a widget (Widget) or nothing (EmptyContent).
 */
package app.core;

public abstract class SlotContent {
}
