/*
 * Mutable float box that several callbacks can share and update.
 */
package app.core;

import java.io.Serializable;

public final class FloatRef implements Serializable {
    public float value;

    public final String toString() {
        return String.valueOf(value);
    }
}
