/*
 * Empty abstract base class that adds no members of its own.
 */
package app.core;

public abstract class ContentBase {
}
