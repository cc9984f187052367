/*
 * A fixed-size grid of bytes, addressed as x then y but stored row by row, so bytes[y] is one row
 * of width cells.
 */
package app.core;

/** 按 [y][x] 存储的字节矩阵。 */
public final class ByteMatrix {
    public final int width;
    public final int height;
    public final byte[][] bytes;

    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public final byte get(int x, int y) { return bytes[y][x]; }
    /**
     * The int is cast to byte, so only its low 8 bits are kept; 256 stores 0 and 257 stores 1.
     */
    public final void set(int x, int y, int bit) { bytes[y][x] = (byte) bit; }

    /** 每格两个字符：" 0"、" 1"，其他值为空白；每行以 '\n' 结尾。 */
    @Override
    public final String toString() {
        // Example: a 2x1 matrix holding 1 then 0 renders as " 1 0" followed by a newline.
        StringBuilder sb = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; y++) {
            byte[] row = bytes[y];
            for (int x = 0; x < width; x++) {
                byte v = row[x];
                if (v == 0) {
                    sb.append(" 0");
                } else if (v != 1) {
                    sb.append("  ");
                } else {
                    sb.append(" 1");
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
