/*
 * Abstract subclass of Dimens that adds no members.
 */
package app.core;

public abstract class ViewUtilsBase extends Dimens {
}
