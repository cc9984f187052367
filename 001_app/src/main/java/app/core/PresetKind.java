/*
 * Preset arrangements for the PRESET split mode: how many slots each has, whether slot 0 is the
 * clock and whether the last slot is media.
 */
package app.core;

public enum PresetKind {
    PRIMARY_SUB(2, false, true),
    STAGE_4(4, false, false),
    FOCUS(1, false, false);

    public static final EnumEntriesList ENTRIES = new EnumEntriesList(values());

    private final int slots;
    public final boolean clockFirst;
    public final boolean mediaLast;

    PresetKind(int slots, boolean clockFirst, boolean mediaLast) {
        this.slots = slots;
        this.clockFirst = clockFirst;
        this.mediaLast = mediaLast;
    }

    public final int slotCount() {
        return this.slots;
    }
}
