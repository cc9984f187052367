/*
 * Iterator of a MatchSequence: yields the IntRange2 index ranges of input between the delimiters
 * that transform finds. transform.apply(input, index) returns a Pair (start, length) of the next
 * delimiter at or after index, or null when there is none; endIndex, when above 0, limits the
 * number of ranges, the last one running to the end of the input.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MatchIterator implements Iterator {
    public final MatchSequence sequence;
    // -1 not computed yet, 0 no more ranges, 1 nextItem holds the next range.
    public int nextState = -1;
    public int currentStartIndex;
    public int nextSearchIndex;
    public IntRange2 nextItem;
    public int counter;

    public MatchIterator(MatchSequence sequence) {
        this.sequence = sequence;
        int length = sequence.input.length();
        this.currentStartIndex = Math.max(0, Math.min(sequence.startIndex, length));
        this.nextSearchIndex = this.currentStartIndex;
    }

    private void calcNext() {
        CharSequence input = this.sequence.input;
        if (this.nextSearchIndex < 0) {
            this.nextState = 0;
            this.nextItem = null;
            return;
        }
        int limit = this.sequence.endIndex;
        if ((limit > 0 && ++this.counter >= limit) || this.nextSearchIndex > input.length()) {
            this.nextItem = new IntRange2(this.currentStartIndex, input.length() - 1, 1);
            this.nextSearchIndex = -1;
        } else {
            Pair match = (Pair) this.sequence.transform.apply(input, this.nextSearchIndex);
            if (match == null) {
                this.nextItem = new IntRange2(this.currentStartIndex, input.length() - 1, 1);
                this.nextSearchIndex = -1;
            } else {
                int index = ((Number) match.first).intValue();
                int length = ((Number) match.second).intValue();
                this.nextItem = new IntRange2(this.currentStartIndex, index - 1, 1);
                this.currentStartIndex = index + length;
                this.nextSearchIndex = this.currentStartIndex + (length == 0 ? 1 : 0);
            }
        }
        this.nextState = 1;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextState == -1) {
            calcNext();
        }
        return this.nextState == 1;
    }

    @Override
    public final Object next() {
        if (this.nextState == -1) {
            calcNext();
        }
        if (this.nextState == 0) {
            throw new NoSuchElementException();
        }
        IntRange2 result = this.nextItem;
        this.nextItem = null;
        this.nextState = -1;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
