/*
 * Immutable record of a text with its height and vertical center, compared on all three fields.
 * The constructor takes (height, centerY, text), which is not the order used by the fields and
 * toString, so check argument order at call sites.
 */
package app.core;

public final class Candidate {
    public final String text;
    public final int height;
    public final int centerY;

    public Candidate(int height, int centerY, String text) {
        LyricHelper.checkParameterNotNull(text, "text");
        this.text = text;
        this.height = height;
        this.centerY = centerY;
    }

    @Override
    public final String toString() {
        return "Candidate(text=" + this.text + ", height=" + this.height + ", centerY=" + this.centerY + ")";
    }

    @Override
    public final int hashCode() {
        return (((this.text.hashCode() * 31) + Integer.hashCode(this.height)) * 31) + Integer.hashCode(this.centerY);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Candidate)) {
            return false;
        }
        Candidate candidate = (Candidate) other;
        return LyricHelper.areEqual(this.text, candidate.text) && this.height == candidate.height && this.centerY == candidate.centerY;
    }
}
