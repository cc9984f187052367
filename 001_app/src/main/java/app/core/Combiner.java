/*
 * Untyped two-argument function; callers must cast both the inputs and the result.
 */
package app.core;

public interface Combiner {
    Object apply(Object first, Object second);
}
