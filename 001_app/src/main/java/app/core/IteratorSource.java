/*
 * Declares one method that returns a raw, untyped Iterator over the source's elements.
 */
package app.core;

import java.util.Iterator;

public interface IteratorSource {
    Iterator iterator();
}
