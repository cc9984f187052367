/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread gets its own generator without
 * contention; the returned instance should stay on that thread.
 */
package app.core;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public final Random random() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        LyricHelper.requireNonNullMessage(current, "current(...)");
        return current;
    }
}
