/*
 * Adapts the iterator obtained from the environment's source so that each element is passed
 * through the environment's cache function as next is called, transforming elements lazily one at
 * a time.
 */
package app.core;

import java.util.Iterator;

public final class MappingIterator implements Iterator {
    public final VirtualWindowSource env;
    public final Iterator iterator;

    public MappingIterator(final VirtualWindowSource mappingEnvironment) {
        this.env = mappingEnvironment;
        this.iterator = ((IteratorSource) mappingEnvironment.env).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        // The mapping function is read from env.cache on every call rather than captured at
        // construction, so each element uses whatever cache the environment holds at that moment.
        return ((LineAccessor) this.env.cache).apply2(this.iterator.next());
    }

    @Override
    public final void remove() {
        // Always throws, so elements can never be removed through this iterator.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
