/*
 * Mutable int box shared between callbacks; prints its current value.
 */
package app.core;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int value;

    public final String toString() {
        return String.valueOf(value);
    }
}
