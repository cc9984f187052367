/*
 * Orders LyricLine items by startMs through LyricHelper.compareNullable; any other element type
 * throws ClassCastException.
 */
package app.core;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {
    @Override public final int compare(Object a, Object b) {
        return LyricHelper.compareNullable(((LyricLine) a).startMs, ((LyricLine) b).startMs); } }
