/*
 * Mutable box for one object that a callback can read and replace.
 */
package app.core;

public final class ObjectHolder {
    public Object value;
}
