/*
 * Abstract base that adds nothing to EntryBase; subclasses extend it directly.
 */
package app.core;

public abstract class BaseLauncherEntry extends EntryBase {}
