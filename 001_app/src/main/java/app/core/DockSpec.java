/*
 * Immutable value describing a dock: the edge it sits on, its widthPct, whether labels show, and
 * its list of entries. A mask constructor and a static copy let callers supply only some values.
 * Equality and hashing cover all four fields.
 */
package app.core;

import java.util.List;

public final class DockSpec {

    public final DockSide edge;
    public final float widthPct;
    public final boolean showLabels;
    public final List entries;

    public DockSpec(DockSide edge, float widthPct, boolean showLabels, List entries) {
        LyricHelper.checkParameterNotNull(edge, "edge");
        LyricHelper.checkParameterNotNull(entries, "entries");
        this.edge = edge;
        this.widthPct = widthPct;
        this.showLabels = showLabels;
        this.entries = entries;
    }

    // Set bits in mask select the default value for the corresponding argument.
    public DockSpec(DockSide edge, float widthPct, List entries, int mask) {
        // Bit 4 is never tested and showLabels is always false here. Mask 11 gives a LEFT dock at
        // widthPct 0.085 with no entries.
        this(
                (mask & 1) != 0 ? DockSide.LEFT : edge,
                (mask & 2) != 0 ? 0.085f : widthPct,
                false,
                (mask & 8) != 0 ? java.util.Collections.emptyList() : entries
        );
    }

    public static DockSpec copy(DockSpec spec, DockSide edge, float widthPct, List entries, int mask) {
        DockSide newEdge = (mask & 1) != 0 ? spec.edge : edge;
        float newWidthPct = (mask & 2) != 0 ? spec.widthPct : widthPct;
        // showLabels is always carried over from spec, so copy can never change it.
        boolean showLabels = spec.showLabels;
        List newEntries = (mask & 8) != 0 ? spec.entries : entries;
        LyricHelper.checkParameterNotNull(newEdge, "edge");
        LyricHelper.checkParameterNotNull(newEntries, "entries");
        return new DockSpec(newEdge, newWidthPct, showLabels, newEntries);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DockSpec)) {
            return false;
        }
        DockSpec that = (DockSpec) other;
        return edge == that.edge
                && Float.compare(widthPct, that.widthPct) == 0
                && showLabels == that.showLabels
                && LyricHelper.areEqual(entries, that.entries);
    }

    @Override
    public final int hashCode() {
        int result = edge.hashCode();
        result = result * 31 + Float.hashCode(widthPct);
        result = result * 31 + Boolean.hashCode(showLabels);
        result = result * 31 + entries.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "DockSpec(edge=" + edge + ", widthPct=" + widthPct + ", showLabels=" + showLabels + ", entries=" + entries + ")";
    }
}
