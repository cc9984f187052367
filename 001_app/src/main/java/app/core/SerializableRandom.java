/*
 * Implements adapt by delegating to WindowCompat.DEFAULT, adding Serializable so instances can be
 * serialized.
 */
package app.core;

import java.io.Serializable;

public final class SerializableRandom extends WindowCompat implements Serializable {
    @Override
    public final int adapt(int i) {
        return WindowCompat.DEFAULT.adapt(i);
    }
}
