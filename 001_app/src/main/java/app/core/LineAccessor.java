/*
 * Single-method interface that maps one object to another, like a function.
 */
package app.core;

public interface LineAccessor {
    Object apply2(Object obj);
}
