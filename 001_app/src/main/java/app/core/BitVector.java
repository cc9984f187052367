/*
 * Stores a growable bit sequence in int words, with bit i in word i/32 at position i%32 counted
 * from the least significant bit. Bits are added by appending, one at a time or as the top-first
 * low bits of an int. ensureCapacity grows the word array ahead of each append.
 */
package app.core;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 */
public final class BitVector implements Cloneable {
    /**
     * Shared zero-length array for new vectors; the first growing append replaces it, so it is
     * never written.
     */
    public static final int[] EMPTY_WORDS = new int[0];
    /**
     * Number of bits appended; positions at or above it stay zero because grown arrays start
     * zeroed.
     */
    public int size;
    public int[] bits;

    public BitVector() {
        size = 0;
        bits = EMPTY_WORDS;
    }

    public final void appendBit(boolean bit) {
        ensureCapacity(this.size + 1);
        if (bit) {
            int[] bits = this.bits;
            int size = this.size;
            int index = size / 32;
            // For example, size 37 sets bit 5 of word 1. A false bit needs no write because the
            // new position is already zero.
            bits[index] = 1 << (size & 0x1f) | bits[index];
        }
        this.size++;
    }

    /** Appends the lowest {@code numBits} bits of {@code value}, most significant first. */
    public final void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        int size = this.size;
        ensureCapacity(size + numBits);
        // For example, value 0b101 with numBits 3 appends 1, 0, 1. Bits of value at or above
        // numBits are ignored, and numBits 0 appends nothing.
        for (int i = numBits - 1; i >= 0; i--) {
            if ((1 << i & value) != 0) {
                bits[size / 32] |= 1 << (size & 0x1f);
            }
            size++;
        }
        this.size = size;
    }

    public final void ensureCapacity(int newSize) {
        if (newSize > this.bits.length * 32) {
            // Grows to about a third more than needed, rounded up to whole words: newSize 33 gives
            // ceil(44) = 44 bits, so (44 + 31) / 32 = 2 words.
            int[] newBits = new int[((int) Math.ceil(newSize / 0.75F) + 31) / 32];
            int[] bits = this.bits;
            System.arraycopy(bits, 0, newBits, 0, bits.length);
            this.bits = newBits;
        }
    }

    @Override
    public final Object clone() {
        int[] words = (int[]) bits.clone();
        int size = this.size;
        BitVector copy = new BitVector(0);
        copy.bits = words;
        copy.size = size;
        return copy;
    }

    public final boolean getBit(int i) {
        return (1 << (i & 0x1f) & bits[i / 32]) != 0;
    }

    public final int getByteSize() {
        // Rounds up to whole bytes, so 9 bits need 2.
        return (size + 7) / 8;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof BitVector)) {
            return false;
        }
        BitVector other = (BitVector) o;
        return size == other.size && Arrays.equals(bits, other.bits);
    }

    @Override
    public final int hashCode() {
        int i = size * 31;
        return Arrays.hashCode(bits) + i;
    }

    @Override
    public final String toString() {
        int size;
        // Starts each group of eight bits with a space, so ten set bits print as " XXXXXXXX XX".
        StringBuilder builder = new StringBuilder((size = this.size) / 8 + size + 1);
        for (int i = 0; i < this.size; i++) {
            if ((i & 7) == 0) {
                builder.append(' ');
            }
            builder.append(getBit(i) ? 'X' : '.');
        }
        return builder.toString();
    }

    /** Leaves both fields unset; used by {@link #clone()}. */
    public BitVector(int unused) {}
}
