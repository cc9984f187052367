/*
 * Holds an input text with start and end indexes and a transform, and hands itself to a new
 * MatchIterator on each iterator call, so every pass over the sequence starts afresh.
 */
package app.core;

import java.util.Iterator;

public final class MatchSequence implements IteratorSource {

    public final Combiner transform;

    public final CharSequence input;

    public final int startIndex;

    public final int endIndex;

    public MatchSequence(CharSequence input, int startIndex, int endIndex, Combiner transform) {
        LyricHelper.checkParameterNotNull(input, "input");
        this.input = input;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.transform = transform;
    }

    @Override // app.core.IteratorSource
    public final Iterator iterator() {
        return new MatchIterator(this);
    }
}
