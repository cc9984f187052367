/*
 * Holds the fixed table of QR code versions 1 to 40 together with the total codeword count of
 * each. The static block builds every entry once when the class loads. Each constructor call sums
 * the first block group to get totalCodewords. forNumber maps a version number onto that array.
 * The entries are read through public final fields and never change after construction.
 */
package app.core;

/**
 * The table entries are listed in ascending number, so VERSIONS[n - 1] holds version n, and
 * forNumber relies on that order.
 */
public final class QrVersion {
    public static final QrVersion[] VERSIONS;
    /**
     * Version number, 1 to 40 in the table; toString returns it.
     */
    public final int number;
    /**
     * Each table entry has four block groups, one per error-correction level. A group's tag is a
     * per-block codeword count shared by all its pairs. Each IntPair gives a block count (first)
     * and a per-block codeword count (second). For example, version 5's third group, tag 18 with
     * pairs (2,15) and (2,16), describes two blocks of 15 and two of 16, each with 18 more.
     */
    public final IntPairGroup[] ecBlocks;
    /**
     * Codeword capacity of the whole symbol, taken from the first group; version 1 gives 1 × (19 +
     * 7) = 26.
     */
    public final int totalCodewords;

    static {
        // Every group in an entry sums to the same total, which is why the constructor may read
        // only the first. Version 3 gives 1 × (55 + 15) = 70 from its first group and 2 × (17 +
        // 18) = 70 from its third. Edits to the table must keep that equality, since nothing here
        // checks it.
        VERSIONS = new QrVersion[]{
                new QrVersion(1, new IntPairGroup(7, new IntPair(1, 19)), new IntPairGroup(10, new IntPair(1, 16)), new IntPairGroup(13, new IntPair(1, 13)), new IntPairGroup(17, new IntPair(1, 9))),
                new QrVersion(2, new IntPairGroup(10, new IntPair(1, 34)), new IntPairGroup(16, new IntPair(1, 28)), new IntPairGroup(22, new IntPair(1, 22)), new IntPairGroup(28, new IntPair(1, 16))),
                new QrVersion(3, new IntPairGroup(15, new IntPair(1, 55)), new IntPairGroup(26, new IntPair(1, 44)), new IntPairGroup(18, new IntPair(2, 17)), new IntPairGroup(22, new IntPair(2, 13))),
                new QrVersion(4, new IntPairGroup(20, new IntPair(1, 80)), new IntPairGroup(18, new IntPair(2, 32)), new IntPairGroup(26, new IntPair(2, 24)), new IntPairGroup(16, new IntPair(4, 9))),
                new QrVersion(5, new IntPairGroup(26, new IntPair(1, 108)), new IntPairGroup(24, new IntPair(2, 43)), new IntPairGroup(18, new IntPair(2, 15), new IntPair(2, 16)), new IntPairGroup(22, new IntPair(2, 11), new IntPair(2, 12))),
                new QrVersion(6, new IntPairGroup(18, new IntPair(2, 68)), new IntPairGroup(16, new IntPair(4, 27)), new IntPairGroup(24, new IntPair(4, 19)), new IntPairGroup(28, new IntPair(4, 15))),
                new QrVersion(7, new IntPairGroup(20, new IntPair(2, 78)), new IntPairGroup(18, new IntPair(4, 31)), new IntPairGroup(18, new IntPair(2, 14), new IntPair(4, 15)), new IntPairGroup(26, new IntPair(4, 13), new IntPair(1, 14))),
                new QrVersion(8, new IntPairGroup(24, new IntPair(2, 97)), new IntPairGroup(22, new IntPair(2, 38), new IntPair(2, 39)), new IntPairGroup(22, new IntPair(4, 18), new IntPair(2, 19)), new IntPairGroup(26, new IntPair(4, 14), new IntPair(2, 15))),
                new QrVersion(9, new IntPairGroup(30, new IntPair(2, 116)), new IntPairGroup(22, new IntPair(3, 36), new IntPair(2, 37)), new IntPairGroup(20, new IntPair(4, 16), new IntPair(4, 17)), new IntPairGroup(24, new IntPair(4, 12), new IntPair(4, 13))),
                new QrVersion(10, new IntPairGroup(18, new IntPair(2, 68), new IntPair(2, 69)), new IntPairGroup(26, new IntPair(4, 43), new IntPair(1, 44)), new IntPairGroup(24, new IntPair(6, 19), new IntPair(2, 20)), new IntPairGroup(28, new IntPair(6, 15), new IntPair(2, 16))),
                new QrVersion(11, new IntPairGroup(20, new IntPair(4, 81)), new IntPairGroup(30, new IntPair(1, 50), new IntPair(4, 51)), new IntPairGroup(28, new IntPair(4, 22), new IntPair(4, 23)), new IntPairGroup(24, new IntPair(3, 12), new IntPair(8, 13))),
                new QrVersion(12, new IntPairGroup(24, new IntPair(2, 92), new IntPair(2, 93)), new IntPairGroup(22, new IntPair(6, 36), new IntPair(2, 37)), new IntPairGroup(26, new IntPair(4, 20), new IntPair(6, 21)), new IntPairGroup(28, new IntPair(7, 14), new IntPair(4, 15))),
                new QrVersion(13, new IntPairGroup(26, new IntPair(4, 107)), new IntPairGroup(22, new IntPair(8, 37), new IntPair(1, 38)), new IntPairGroup(24, new IntPair(8, 20), new IntPair(4, 21)), new IntPairGroup(22, new IntPair(12, 11), new IntPair(4, 12))),
                new QrVersion(14, new IntPairGroup(30, new IntPair(3, 115), new IntPair(1, 116)), new IntPairGroup(24, new IntPair(4, 40), new IntPair(5, 41)), new IntPairGroup(20, new IntPair(11, 16), new IntPair(5, 17)), new IntPairGroup(24, new IntPair(11, 12), new IntPair(5, 13))),
                new QrVersion(15, new IntPairGroup(22, new IntPair(5, 87), new IntPair(1, 88)), new IntPairGroup(24, new IntPair(5, 41), new IntPair(5, 42)), new IntPairGroup(30, new IntPair(5, 24), new IntPair(7, 25)), new IntPairGroup(24, new IntPair(11, 12), new IntPair(7, 13))),
                new QrVersion(16, new IntPairGroup(24, new IntPair(5, 98), new IntPair(1, 99)), new IntPairGroup(28, new IntPair(7, 45), new IntPair(3, 46)), new IntPairGroup(24, new IntPair(15, 19), new IntPair(2, 20)), new IntPairGroup(30, new IntPair(3, 15), new IntPair(13, 16))),
                new QrVersion(17, new IntPairGroup(28, new IntPair(1, 107), new IntPair(5, 108)), new IntPairGroup(28, new IntPair(10, 46), new IntPair(1, 47)), new IntPairGroup(28, new IntPair(1, 22), new IntPair(15, 23)), new IntPairGroup(28, new IntPair(2, 14), new IntPair(17, 15))),
                new QrVersion(18, new IntPairGroup(30, new IntPair(5, 120), new IntPair(1, 121)), new IntPairGroup(26, new IntPair(9, 43), new IntPair(4, 44)), new IntPairGroup(28, new IntPair(17, 22), new IntPair(1, 23)), new IntPairGroup(28, new IntPair(2, 14), new IntPair(19, 15))),
                new QrVersion(19, new IntPairGroup(28, new IntPair(3, 113), new IntPair(4, 114)), new IntPairGroup(26, new IntPair(3, 44), new IntPair(11, 45)), new IntPairGroup(26, new IntPair(17, 21), new IntPair(4, 22)), new IntPairGroup(26, new IntPair(9, 13), new IntPair(16, 14))),
                new QrVersion(20, new IntPairGroup(28, new IntPair(3, 107), new IntPair(5, 108)), new IntPairGroup(26, new IntPair(3, 41), new IntPair(13, 42)), new IntPairGroup(30, new IntPair(15, 24), new IntPair(5, 25)), new IntPairGroup(28, new IntPair(15, 15), new IntPair(10, 16))),
                new QrVersion(21, new IntPairGroup(28, new IntPair(4, 116), new IntPair(4, 117)), new IntPairGroup(26, new IntPair(17, 42)), new IntPairGroup(28, new IntPair(17, 22), new IntPair(6, 23)), new IntPairGroup(30, new IntPair(19, 16), new IntPair(6, 17))),
                new QrVersion(22, new IntPairGroup(28, new IntPair(2, 111), new IntPair(7, 112)), new IntPairGroup(28, new IntPair(17, 46)), new IntPairGroup(30, new IntPair(7, 24), new IntPair(16, 25)), new IntPairGroup(24, new IntPair(34, 13))),
                new QrVersion(23, new IntPairGroup(30, new IntPair(4, 121), new IntPair(5, 122)), new IntPairGroup(28, new IntPair(4, 47), new IntPair(14, 48)), new IntPairGroup(30, new IntPair(11, 24), new IntPair(14, 25)), new IntPairGroup(30, new IntPair(16, 15), new IntPair(14, 16))),
                new QrVersion(24, new IntPairGroup(30, new IntPair(6, 117), new IntPair(4, 118)), new IntPairGroup(28, new IntPair(6, 45), new IntPair(14, 46)), new IntPairGroup(30, new IntPair(11, 24), new IntPair(16, 25)), new IntPairGroup(30, new IntPair(30, 16), new IntPair(2, 17))),
                new QrVersion(25, new IntPairGroup(26, new IntPair(8, 106), new IntPair(4, 107)), new IntPairGroup(28, new IntPair(8, 47), new IntPair(13, 48)), new IntPairGroup(30, new IntPair(7, 24), new IntPair(22, 25)), new IntPairGroup(30, new IntPair(22, 15), new IntPair(13, 16))),
                new QrVersion(26, new IntPairGroup(28, new IntPair(10, 114), new IntPair(2, 115)), new IntPairGroup(28, new IntPair(19, 46), new IntPair(4, 47)), new IntPairGroup(28, new IntPair(28, 22), new IntPair(6, 23)), new IntPairGroup(30, new IntPair(33, 16), new IntPair(4, 17))),
                new QrVersion(27, new IntPairGroup(30, new IntPair(8, 122), new IntPair(4, 123)), new IntPairGroup(28, new IntPair(22, 45), new IntPair(3, 46)), new IntPairGroup(30, new IntPair(8, 23), new IntPair(26, 24)), new IntPairGroup(30, new IntPair(12, 15), new IntPair(28, 16))),
                new QrVersion(28, new IntPairGroup(30, new IntPair(3, 117), new IntPair(10, 118)), new IntPairGroup(28, new IntPair(3, 45), new IntPair(23, 46)), new IntPairGroup(30, new IntPair(4, 24), new IntPair(31, 25)), new IntPairGroup(30, new IntPair(11, 15), new IntPair(31, 16))),
                new QrVersion(29, new IntPairGroup(30, new IntPair(7, 116), new IntPair(7, 117)), new IntPairGroup(28, new IntPair(21, 45), new IntPair(7, 46)), new IntPairGroup(30, new IntPair(1, 23), new IntPair(37, 24)), new IntPairGroup(30, new IntPair(19, 15), new IntPair(26, 16))),
                new QrVersion(30, new IntPairGroup(30, new IntPair(5, 115), new IntPair(10, 116)), new IntPairGroup(28, new IntPair(19, 47), new IntPair(10, 48)), new IntPairGroup(30, new IntPair(15, 24), new IntPair(25, 25)), new IntPairGroup(30, new IntPair(23, 15), new IntPair(25, 16))),
                new QrVersion(31, new IntPairGroup(30, new IntPair(13, 115), new IntPair(3, 116)), new IntPairGroup(28, new IntPair(2, 46), new IntPair(29, 47)), new IntPairGroup(30, new IntPair(42, 24), new IntPair(1, 25)), new IntPairGroup(30, new IntPair(23, 15), new IntPair(28, 16))),
                new QrVersion(32, new IntPairGroup(30, new IntPair(17, 115)), new IntPairGroup(28, new IntPair(10, 46), new IntPair(23, 47)), new IntPairGroup(30, new IntPair(10, 24), new IntPair(35, 25)), new IntPairGroup(30, new IntPair(19, 15), new IntPair(35, 16))),
                new QrVersion(33, new IntPairGroup(30, new IntPair(17, 115), new IntPair(1, 116)), new IntPairGroup(28, new IntPair(14, 46), new IntPair(21, 47)), new IntPairGroup(30, new IntPair(29, 24), new IntPair(19, 25)), new IntPairGroup(30, new IntPair(11, 15), new IntPair(46, 16))),
                new QrVersion(34, new IntPairGroup(30, new IntPair(13, 115), new IntPair(6, 116)), new IntPairGroup(28, new IntPair(14, 46), new IntPair(23, 47)), new IntPairGroup(30, new IntPair(44, 24), new IntPair(7, 25)), new IntPairGroup(30, new IntPair(59, 16), new IntPair(1, 17))),
                new QrVersion(35, new IntPairGroup(30, new IntPair(12, 121), new IntPair(7, 122)), new IntPairGroup(28, new IntPair(12, 47), new IntPair(26, 48)), new IntPairGroup(30, new IntPair(39, 24), new IntPair(14, 25)), new IntPairGroup(30, new IntPair(22, 15), new IntPair(41, 16))),
                new QrVersion(36, new IntPairGroup(30, new IntPair(6, 121), new IntPair(14, 122)), new IntPairGroup(28, new IntPair(6, 47), new IntPair(34, 48)), new IntPairGroup(30, new IntPair(46, 24), new IntPair(10, 25)), new IntPairGroup(30, new IntPair(2, 15), new IntPair(64, 16))),
                new QrVersion(37, new IntPairGroup(30, new IntPair(17, 122), new IntPair(4, 123)), new IntPairGroup(28, new IntPair(29, 46), new IntPair(14, 47)), new IntPairGroup(30, new IntPair(49, 24), new IntPair(10, 25)), new IntPairGroup(30, new IntPair(24, 15), new IntPair(46, 16))),
                new QrVersion(38, new IntPairGroup(30, new IntPair(4, 122), new IntPair(18, 123)), new IntPairGroup(28, new IntPair(13, 46), new IntPair(32, 47)), new IntPairGroup(30, new IntPair(48, 24), new IntPair(14, 25)), new IntPairGroup(30, new IntPair(42, 15), new IntPair(32, 16))),
                new QrVersion(39, new IntPairGroup(30, new IntPair(20, 117), new IntPair(4, 118)), new IntPairGroup(28, new IntPair(40, 47), new IntPair(7, 48)), new IntPairGroup(30, new IntPair(43, 24), new IntPair(22, 25)), new IntPairGroup(30, new IntPair(10, 15), new IntPair(67, 16))),
                new QrVersion(40, new IntPairGroup(30, new IntPair(19, 118), new IntPair(6, 119)), new IntPairGroup(28, new IntPair(18, 47), new IntPair(31, 48)), new IntPairGroup(30, new IntPair(34, 24), new IntPair(34, 25)), new IntPairGroup(30, new IntPair(20, 15), new IntPair(61, 16)))
        };
    }

    /**
     * Takes the groups as varargs and keeps the array it is given without copying it. At least one
     * group is required; with none, ecBlocks[0] throws ArrayIndexOutOfBoundsException.
     */
    public QrVersion(int number, IntPairGroup... ecBlocks) {
        this.number = number;
        this.ecBlocks = ecBlocks;
        IntPairGroup group = ecBlocks[0];
        // The tag applies to every pair in the group, so it is read once, outside the loop.
        int tag = group.tag;
        IntPair[] pairs = group.pairs;
        int total = 0;
        // total codewords, counted from the first block group
        for (IntPair intPair : pairs) {
            // Each pair adds its block count times (per-block codewords plus tag). Version 40's
            // first group gives 19 × (118 + 30) + 6 × (119 + 30) = 2812 + 894 = 3706.
            total += (intPair.first * (intPair.second + tag));
        }
        // Computed once here; later reads are plain field access with no recount.
        this.totalCodewords = total;
    }

    /**
     * Looks up a version by number. Valid inputs are 1 through 40; anything else, including 0,
     * throws IllegalArgumentException with no message before the array is touched.
     */
    public static QrVersion forNumber(int i) {
        if (i < 1 || i > 40) {
            throw new IllegalArgumentException();
        }
        // Array indexes start at 0 while version numbers start at 1, so forNumber(1) returns
        // VERSIONS[0] and forNumber(40) returns VERSIONS[39].
        return VERSIONS[i - 1];
    }

    /**
     * Returns just the number, for example "7" for version 7, with no prefix or level information.
     */
    @Override
    public final String toString() {
        return String.valueOf(this.number);
    }
}
