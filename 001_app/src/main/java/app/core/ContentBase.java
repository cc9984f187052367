/*
 * Empty abstract subclass of LyricHelper that adds no members of its own.
 */
package app.core;

public abstract class ContentBase extends LyricHelper {
}
