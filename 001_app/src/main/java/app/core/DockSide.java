/*
 * Where the dock sits: one of three screen edges, or hidden.
 */
package app.core;

public enum DockSide {
    LEFT,
    RIGHT,
    BOTTOM,
    HIDDEN
}
