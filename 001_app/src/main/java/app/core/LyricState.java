/*
 * Immutable view of the lyric display: whether a lyric exists, the current line with up to two
 * lines before and after it, a progress value, a count of sung characters and a word-by-word flag.
 * All five strings must be non-null, so absent lines are empty strings, which the mask constructor
 * supplies. Equality, hashing and toString cover every field.
 */
package app.core;

public final class LyricState {

    public final boolean hasLyric;
    public final String current;
    public final String next;
    public final String prev1;
    public final String prev2;
    public final String next2;
    public final float progress;
    public final int sungChars;
    public final boolean wordByWord;

    public LyricState(boolean hasLyric, String current, String next, String prev1, String prev2, String nextLine2, float progress, int sungChars, boolean wordByWord) {
        // The null check for nextLine2 reports the name next2, matching the field rather than the
        // parameter.
        LyricHelper.checkParameterNotNull(current, "current");
        LyricHelper.checkParameterNotNull(next, "next");
        LyricHelper.checkParameterNotNull(prev1, "prev1");
        LyricHelper.checkParameterNotNull(prev2, "prev2");
        LyricHelper.checkParameterNotNull(nextLine2, "next2");
        this.hasLyric = hasLyric;
        this.current = current;
        this.next = next;
        this.prev1 = prev1;
        this.prev2 = prev2;
        this.next2 = nextLine2;
        this.progress = progress;
        this.sungChars = sungChars;
        this.wordByWord = wordByWord;
    }

    // Set bits in mask select the default value for the corresponding argument.
    public LyricState(boolean hasLyric, String current, String next, String prev1, String prev2, float progress, int mask) {
        // Bits 1, 2, 4, 8, 16 and 64 select defaults for hasLyric, current, next, prev1, prev2 and
        // progress. Bit 32 is never tested, and next2, sungChars and wordByWord always get "", 0
        // and false. Mask 511, as used by Snapshot, gives an empty state with no lyric even when
        // null strings are passed.
        this(
                (mask & 1) != 0 ? false : hasLyric,
                (mask & 2) != 0 ? "" : current,
                (mask & 4) != 0 ? "" : next,
                (mask & 8) != 0 ? "" : prev1,
                (mask & 16) != 0 ? "" : prev2,
                "",
                (mask & 64) != 0 ? 0.0f : progress,
                0,
                false
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LyricState)) {
            return false;
        }
        LyricState that = (LyricState) other;
        return hasLyric == that.hasLyric
                && LyricHelper.areEqual(current, that.current)
                && LyricHelper.areEqual(next, that.next)
                && LyricHelper.areEqual(prev1, that.prev1)
                && LyricHelper.areEqual(prev2, that.prev2)
                && LyricHelper.areEqual(next2, that.next2)
                && Float.compare(progress, that.progress) == 0
                && sungChars == that.sungChars
                && wordByWord == that.wordByWord;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(hasLyric);
        result = result * 31 + current.hashCode();
        result = result * 31 + next.hashCode();
        result = result * 31 + prev1.hashCode();
        result = result * 31 + prev2.hashCode();
        result = result * 31 + next2.hashCode();
        result = result * 31 + Float.hashCode(progress);
        result = result * 31 + Integer.hashCode(sungChars);
        result = result * 31 + Boolean.hashCode(wordByWord);
        return result;
    }

    @Override
    public final String toString() {
        return "LyricState(hasLyric=" + hasLyric + ", current=" + current + ", next=" + next + ", prev1=" + prev1
                + ", prev2=" + prev2 + ", next2=" + next2 + ", progress=" + progress + ", sungChars=" + sungChars
                + ", wordByWord=" + wordByWord + ")";
    }
}
