/*
 * Read-only list view over an array of enum constants. Membership and position are found in
 * constant time by using the element's ordinal as an index and checking that the entry there is
 * the same constant. This assumes the entries are ordered by ordinal, as an enum's values() array
 * is.
 */
package app.core;

import java.io.Serializable;

public final class EnumEntriesList extends kotlin.collections.AbstractList implements Serializable {
    public final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        this.entries = entries;
    }

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) obj;
        LyricHelper.checkParameterNotNull(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        LyricHelper.checkParameterNotNull(entries, "<this>");
        // An ordinal outside the array yields null, and a constant of another enum type fails the
        // identity check, so both are reported absent.
        return (ordinal >= 0 && ordinal <= entries.length - 1 ? entries[ordinal] : null) == element;
    }

    @Override
    public final Object get(int i) {
        int length = this.entries.length;
        if (i < 0 || i >= length) {
            // For example, get(5) on three entries throws "index: 5, size: 3".
            throw new IndexOutOfBoundsException("index: " + i + ", size: " + length);
        }
        return this.entries[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        LyricHelper.checkParameterNotNull(element, "element");
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        LyricHelper.checkParameterNotNull(entries, "<this>");
        if ((ordinal >= 0 && ordinal <= entries.length - 1 ? entries[ordinal] : null) == element) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        LyricHelper.checkParameterNotNull(element, "element");
        // Each constant occurs at most once at its ordinal, so the last index equals the first.
        return indexOf(element);
    }
}
