/*
 * Walks the integers from start to end inclusive by a fixed step, and stops once the value it
 * returns equals end; hasNext reports the active flag, and next boxes the result of nextInt.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator {
    public boolean active;
    public final int end;
    public int next;
    public final int step;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean z = true;
        // With a non-positive step the range is empty when start is below end, otherwise when
        // start is above end; an empty range starts inactive with next parked at end.
        if (step <= 0 ? start < end : start > end) {
            z = false;
        }
        this.active = z;
        this.next = z ? start : end;
    }

    public final int nextInt() {
        int value = this.next;
        // The value equal to end is returned once and clears active, so a further call throws;
        // e.g. start 1, end 3, step 1 yields 1, 2, 3.
        if (value == this.end) {
            if (!this.active) {
                throw new NoSuchElementException();
            }
            this.active = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.active;
    }

    @Override // java.util.Iterator
    public final Object next() {
        return nextInt();
    }
}
