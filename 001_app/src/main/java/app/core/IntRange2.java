/*
 * Integer range from a to b whose emptiness, equality and hash use only the endpoints; the step is
 * passed to IntProgression but not read here.
 */
package app.core;

public final class IntRange2 extends IntProgression {
    public static final IntRange2 EMPTY = new IntRange2(1, 0, 1);

    public IntRange2(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntRange2)) {
            return false;
        }
        // All empty ranges are equal to one another; for example, 5..3 equals EMPTY (1..0).
        if (isEmpty() && ((IntRange2) obj).isEmpty()) {
            return true;
        }
        IntRange2 other = (IntRange2) obj;
        if (this.a != other.a) {
            return false;
        }
        return this.b == other.b;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67, and every empty range hashes to -1 to match
        // equals.
        return (this.a * 31) + this.b;
    }

    @Override
    public final boolean isEmpty() {
        return this.a > this.b;
    }

    @Override
    public final String toString() {
        return this.a + ".." + this.b;
    }
}
