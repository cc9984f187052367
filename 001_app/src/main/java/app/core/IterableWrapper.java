/*
 * Exposes a MatchSequence as an Iterable, delegating each iterator() call to it.
 */
package app.core;

import java.util.Iterator;

public final class IterableWrapper implements Iterable {
    public final Walkable source;

    @Override
    public final Iterator iterator() {
        return this.source.iterator();
    }

    public IterableWrapper(MatchSequence matchSequence) {
        this.source = matchSequence;
    }
}
