/*
 * An immutable holder of two ints, the first passed in as a tag.
 */
package app.core;

public final class IntPair {
    public final int first;
    public final int second;
    public IntPair(int tag, int value) {
        this.first = tag;
        this.second = value;
    }
}
