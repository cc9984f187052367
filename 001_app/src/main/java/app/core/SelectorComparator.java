/*
 * Orders objects by a series of key extractors, the way a multi-key sort does.
 */
package app.core;

import java.util.Comparator;

/**
 * Compares by each selector in turn; the first non-zero result wins.
 */
public final class SelectorComparator implements Comparator<Object> {
    public final Applier[] selectors;

    public SelectorComparator(final Applier[] selectors) {
        this.selectors = selectors;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        final Applier[] selectors = this.selectors;
        int n = 0;
        for (final Applier function : selectors) {
            // Ties move on to the next selector. An empty array, or equal keys on every selector,
            // returns 0. With keys (name, age), ("a",3) against ("a",5) ties on name, so the age
            // comparison decides.
            final int nullable = util.compareNullable((Comparable) function.apply(o), (Comparable) function.apply(o2));
            if (nullable != 0) {
                n = nullable;
                break;
            }
        }
        return n;
    }
}
