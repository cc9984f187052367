/*
 * Builds the arithmetic of a binary finite field of the given size, reduced by the primitive
 * polynomial. The constructor fills an exponent table by repeated doubling and then inverts it
 * into a log table, and multiply relies on both tables. Only the 256-element field with primitive
 * 285 is kept in a static field, for use by GaloisPolynomial.
 */
package app.core;

public final class GaloisField {
    public final int firstConsecutive;
    public final int[] expTable;
    public final int[] logTable;
    public final int primitive;
    public final GaloisPolynomial zeroPoly;
    public final int size;

    public static final GaloisField GF256;

    static {
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        GF256 = new GaloisField(285, 256, 0);
        new GaloisField(301, 256, 1);
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Nonzero elements multiply by adding their logs, and the sum wraps modulo size-1 because
        // the exponents cycle with that period.
        var idx = ((logTable[a] + logTable[b]) % (size - 1));
        return expTable[idx];
    }

    @Override
    public final String toString() {
        return "GF(0x" + java.lang.Integer.toHexString(primitive) + "," + size + ")";
    }

    public GaloisField(int primitive, int size, int firstConsecutive) {
        this.primitive = primitive;
        this.size = size;
        this.firstConsecutive = firstConsecutive;
        expTable = new int[size];
        logTable = new int[size];

        var x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            // Doubling multiplies by x. Once the value overflows the field, XOR with the primitive
            // reduces it. For example, in GF(16) with primitive 19: 8 doubles to 16, and 16^19 =
            // 3, masked with 15 gives 3.
            x = x * 2;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // Zero never appears as a power, so logTable[0] is left at 0. This is why multiply must
        // return early for a zero operand.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zeroPoly = new GaloisPolynomial(this, new int[]{0});
    }
}
