/*
 * Single-method command interface: execute runs the action and returns a result object.
 */
package app.core;

public interface Action {
  Object execute();
}
