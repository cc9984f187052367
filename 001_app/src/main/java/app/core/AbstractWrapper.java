/*
 * An empty abstract class that only extends ViewUtilsBase and adds no members.
 */
package app.core;

public abstract class AbstractWrapper extends ViewUtilsBase {
}
