/*
 * Supplies a Random by reading the per-thread RandomHolder, so each calling thread gets its own
 * instance.
 */
package app.core;

import java.util.Random;

public final class RandomProvider extends RandomSource {
    @Override
    public final Random random() {
        Object value = this.rng.get();
        LyricHelper.requireNonNullMessage(value, "get(...)");
        return (Random)value;
    }

    public final RandomHolder rng = new RandomHolder();
}
