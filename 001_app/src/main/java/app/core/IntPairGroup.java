/*
 * An immutable tag plus a varargs array of IntPair, kept as passed.
 */
package app.core;

public final class IntPairGroup {
    public final int tag;
    public final IntPair[] pairs;
    public IntPairGroup(int tag, IntPair... pairs) {
        this.tag = tag;
        this.pairs = pairs;
    }
}
