/*
 * Base of IntRange2: the integers from a (first) to b (last) by step. It is iterable through an
 * IntRangeIterator; first and last are the same values as a and b.
 */
package app.core;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
    public final int a;
    public final int b;
    public final int step;
    public final int first;
    public final int last;

    public IntProgression(int first, int last, int step) {
        this.a = first;
        this.b = last;
        this.step = step;
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator iterator() {
        return new IntRangeIterator(this.a, this.b, this.step);
    }

    public boolean isEmpty() {
        return this.step > 0 ? this.a > this.b : this.a < this.b;
    }
}
