/*
 * How the desktop is split into slots. Layouts are saved by name(), and ShellChannel.defaultSlots
 * picks the default slots by ordinal: 0 two slots, 1 three slots, 2 a nine-slot grid, 3 free
 * fractional frames, 4 a row of columns, 5 a preset.
 */
package app.core;

public enum SplitMode {
    SPLIT_2,
    SPLIT_3,
    GRID_9,
    FREE,
    COLUMNS,
    PRESET;

    public static final EnumEntriesList ENTRIES = new EnumEntriesList(values());
}
