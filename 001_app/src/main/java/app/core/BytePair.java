/*
 * Holds two byte arrays in final fields, storing the passed references unchanged.
 */
package app.core;

public final class BytePair {
    public final byte[] first, second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
