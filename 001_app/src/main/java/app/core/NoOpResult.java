/*
 * Result of opening an item when there was nothing to do; one shared instance.
 */
package app.core;

public final class NoOpResult extends TileBase {
    public static final NoOpResult INSTANCE = new NoOpResult();

    private NoOpResult() {
    }

    @Override
    public final String toString() {
        return "NoOp";
    }
}
