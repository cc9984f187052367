/*
 * Enumerates two window modes, each constant carrying a fixed integer in value.
 */
package app.core;

public enum WindowMode {PIP(2), FREEFORM(5);

    public final int value;

    WindowMode(int value) {
        this.value = value;
    }
}
