/*
 * Declares one accessor that reports a Class object for whatever implements it.
 */
package app.core;

public interface ClassProvider {
    Class getType();
}
