/*
 * A base card view that holds a Snapshot. Setting a new non-null snapshot replaces the old one and
 * calls invalidate, so the view redraws with the new data.
 */
package app.core;

public abstract class SnapshotView extends RoundedCardView {
    public Snapshot snapshot = new Snapshot();

    public SnapshotView(android.content.Context ctx) {
        super(ctx);
    }

    public final Snapshot getSnapshot() {
        return this.snapshot;
    }

    public final void setSnapshot(Snapshot value) {
        LyricHelper.checkParameterNotNull(value, "s");
        this.snapshot = value;
        invalidate();
    }
}
