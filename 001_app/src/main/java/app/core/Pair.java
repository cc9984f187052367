/*
 * An immutable, serializable pair of two objects with value equality. Two pairs are equal when
 * both slots match. The hash is first * 31 + second, with a null slot counting as 0, and toString
 * renders (first, second).
 */
package app.core;

// Pair 二元组 data class
public final class Pair implements java.io.Serializable {
    public final
    Object first;
    public final
    Object second;

    public Pair(
            Object
                    first,
            Object
                    second
    ) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final
    boolean
    equals(
            Object
                    other
    ) {
        if (this
                == other)
            return true;
        if (!(other
                        instanceof
                        Pair))
            return false;
        Pair cmp = (Pair)other;
        // Slots are compared in order, and the first mismatch returns false.
        if (!LyricHelper.equalsNullable(first, cmp.first))
            return false;
        if (!LyricHelper.equalsNullable(second, cmp.second))
            return false;
        return true;
    }

    @Override
    public final
    int
    hashCode(
    ) {
        Object first0 = first;
        int h0 = (first0 !=
                null
                ? first0.hashCode(
        ) : 0);
        Object second0 = second;
        int h1 = (second0 !=
                null
                ? second0.hashCode(
        ) : 0);
        // Example: slot hashes 2 and 5 give 2 * 31 + 5 = 67; a sum too large for an int wraps
        // around.
        return (h0 *
                31 +
                h1);
    }

    @Override
    public final
    String
    toString(
    ) {
        StringBuilder sb = new StringBuilder(
        );
        sb.append(
                "(");
        // StringBuilder.append writes "null" for a null slot, so a pair of null and "x" prints as
        // (null, x).
        sb.append(
                first);
        sb.append(
                ", ");
        sb.append(
                second);
        sb.append(
                ")");
        return sb.toString(
        );
    }
}
