/*
 * An immutable, serializable triple with value equality. Slots are compared one by one, the hash
 * is (first * 31 + second) * 31 + third with a null slot counting as 0, and toString renders
 * (first, second, third).
 */
package app.core;

// 三元组 data class
public final class Triple implements java.io.Serializable {
    public final
    Object first;
    public final
    Object second;
    public final
    Object third;

    /**
     * Only a String can be passed as the first slot, even though the field is typed Object.
     */
    public Triple(
            String
                    first,
            Object
                    second,
            Object
                    third
    ) {
        this.first = first;
        this.second = second;
        this.third = third;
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
                        Triple))
            return false;
        Triple cmp = (Triple)other;
        // Slots are compared in order, and the first unequal slot returns false.
        if (!LyricHelper.equalsNullable(first, cmp.first))
            return false;
        if (!LyricHelper.equalsNullable(second, cmp.second))
            return false;
        if (!LyricHelper.equalsNullable(third, cmp.third))
            return false;
        return true;
    }

    @Override
    public final
    int
    hashCode(
    ) {
        Object e0 = first;
        int h0 = (e0 !=
                null
                ? e0.hashCode(
        ) : 0);
        Object e1 = second;
        int h1 = (e1 !=
                null
                ? e1.hashCode(
        ) : 0);
        Object e2 = third;
        int h2 = (e2 !=
                null
                ? e2.hashCode(
        ) : 0);
        // Example: slot hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026; larger values wrap
        // around as int overflow.
        return ((h0 *
                31 +
                h1) *
                31 +
                h2);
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
        // A null slot prints as "null", so a triple of "a", null and 3 renders as (a, null, 3).
        sb.append(
                first);
        sb.append(
                ", ");
        sb.append(
                second);
        sb.append(
                ", ");
        sb.append(
                third);
        sb.append(
                ")");
        return sb.toString(
        );
    }
}
