/*
 * Read-only iterator over an AbstractList that walks positions from 0 upward and calls get for
 * each one.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IndexedIterator implements Iterator {
  public final kotlin.collections.AbstractList source;
  public int index;

  public IndexedIterator(kotlin.collections.AbstractList source) {
    this.source = source;
  }

  public final boolean hasNext() {
    // The size is read again on every call, so a source that grows or shrinks during iteration
    // changes where the iteration stops.
    return index < source.getSize();
  }

  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    int current = index++;
    return source.get(current);
  }

  public final void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }
}
