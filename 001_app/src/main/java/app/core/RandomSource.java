/*
 * Supplies adapt(i) from an abstract Random; nextInt gives a value in 0 to i − 1, and throws if i
 * is not positive.
 */
package app.core;

import java.util.Random;

public abstract class RandomSource extends WindowCompat {
    @Override
    public final int adapt(int i) {
        return random().nextInt(i);
    }

    public abstract Random random();
}
