/*
 * Empty base of the small callback classes; it has no members.
 */
package app.core;

public abstract class AbstractAction {
}
