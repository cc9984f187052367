/*
 * Immutable rectangle of float position and size with value equality. Fields are compared with
 * Float.compare, so NaN equals NaN and 0.0 differs from -0.0, which matches the Float.hashCode
 * used in hashCode.
 */
package app.core;

public final class Frame {
    public Frame(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Frame)) return false;
        Frame o = (Frame) other;
        if (Float.compare(this.x, o.x) != 0) return false;
        if (Float.compare(this.y, o.y) != 0) return false;
        if (Float.compare(this.w, o.w) != 0) return false;
        if (Float.compare(this.h, o.h) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return (((((Float.hashCode(this.x) * 31) + Float.hashCode(this.y)) * 31) + Float.hashCode(this.w)) * 31)
                + Float.hashCode(this.h);
    }

    @Override
    public String toString() {
        return "Frame(x=" + this.x + ", y=" + this.y + ", w=" + this.w + ", h=" + this.h + ")";
    }

    /**
     * A shared all-zero frame at the origin.
     */
    public static final Frame ZERO = new Frame(0.0f, 0.0f, 0.0f, 0.0f);
    public final float x;
    public final float y;
    public final float w;
    public final float h;
}
