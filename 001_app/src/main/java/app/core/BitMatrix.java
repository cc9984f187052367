/*
 * Holds a grid of booleans packed 32 per int, row by row, with rowStride ints reserved for each
 * row. get reads one bit, clone gives a copy with its own bit array, equals and hashCode compare
 * the dimensions plus every packed word, and toString draws the grid as text.
 */
package app.core;

import java.util.Arrays;

public final class BitMatrix implements Cloneable {
   public int width;
   public int height;
   public int rowStride;
   public int[] bits;

   /**
    * Row y starts at word y*rowStride, and column x lives in word x/32 at bit x&31; for example
    * x=37, y=2, rowStride=3 reads bit 5 of word 7.
    */
   public final boolean get(int x, int y) {
      int offset = y * this.rowStride + (x / 32);
      return ((this.bits[offset] >>> (x & 0x1f)) & 1) != 0;
   }

   @Override
   public final Object clone() {
      int[] bitsCopy = this.bits.clone();
      BitMatrix copy = new BitMatrix();
      copy.width = this.width;
      copy.height = this.height;
      copy.rowStride = this.rowStride;
      copy.bits = bitsCopy;
      return copy;
   }

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof BitMatrix)) {
         return false;
      } else {
         BitMatrix other = (BitMatrix)obj;
         return this.width == other.width
            && this.height == other.height
            && this.rowStride == other.rowStride
            && Arrays.equals(this.bits, other.bits);
      }
   }

   @Override
   public final int hashCode() {
      int result = this.width;
      result = 31 * result + this.width;
      result = 31 * result + this.height;
      result = 31 * result + this.rowStride;
      return 31 * result + Arrays.hashCode(this.bits);
   }

   @Override
   public final String toString() {
      int width = this.width;
      int height = this.height;
      StringBuilder result = new StringBuilder((width + 1) * height);

      for (int row = 0; row < height; row++) {
         for (int column = 0; column < width; column++) {
            result.append(this.get(column, row) ? "X " : "  ");
         }

         result.append("\n");
      }

      return result.toString();
   }
}
