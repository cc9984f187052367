/*
 * Slot content of an empty slot; one shared instance.
 */
package app.core;

public final class EmptyContent extends SlotContent {
    public static final EmptyContent INSTANCE = new EmptyContent();

    private EmptyContent() {
    }

    @Override
    public final String toString() {
        return "Empty";
    }
}
