/*
 * Result of opening an item that succeeded; one shared instance.
 */
package app.core;

public final class OkResult extends TileBase {
    public static final OkResult INSTANCE = new OkResult();

    private OkResult() {
    }

    @Override
    public final String toString() {
        return "Ok";
    }
}
