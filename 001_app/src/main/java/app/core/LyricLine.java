/*
 * Immutable value for one timed lyric line: start and end times in milliseconds, its text, a list
 * of words and a flag for word-by-word timing. Equality, hashing and toString all cover the same
 * five fields, so two lines with matching timing, text, words and flag are equal and hash alike.
 */
package app.core;

import java.util.List;

public final class LyricLine {
    public final long endMs;
    public final boolean isWordByWord;
    public final String text;
    public final List words;
    public final long startMs;

    /**
     * Builds a plain line with no word timing, where words is the shared empty list and
     * isWordByWord is false.
     */
    public LyricLine(long startMs, long endMs, String text) {
        this(startMs, endMs, text, java.util.Collections.emptyList(), false);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LyricLine)) {
            return false;
        }
        LyricLine lyricLine = (LyricLine) obj;
        return this.startMs == lyricLine.startMs && this.endMs == lyricLine.endMs && LyricHelper.equalsNullable(this.text, lyricLine.text) && LyricHelper.equalsNullable(this.words, lyricLine.words) && this.isWordByWord == lyricLine.isWordByWord;
    }

    public final int hashCode() {
        // Folds each field in with a multiplier of 31, over the same fields that equals compares,
        // so equal lines always give equal hashes.
        int result = Long.hashCode(this.startMs) * 31;
        result = (Long.hashCode(this.endMs) + result) * 31;
        result = (this.text.hashCode() + result) * 31;
        result = (this.words.hashCode() + result) * 31;
        return Boolean.hashCode(this.isWordByWord) + result;
    }

    public final String toString() {
        long start = this.startMs;
        long end = this.endMs;
        String lineText = this.text;
        List lineWords = this.words;
        boolean wordByWord = this.isWordByWord;
        StringBuilder sb = new StringBuilder("LyricLine(startMs=");
        sb.append(start);
        sb.append(", endMs=");
        sb.append(end);
        sb.append(", text=");
        sb.append(lineText);
        sb.append(", words=");
        sb.append(lineWords);
        sb.append(", isWordByWord=");
        sb.append(wordByWord);
        sb.append(")");
        return sb.toString();
    }

    public LyricLine(long startMs, long endMs, String text, List words, boolean isWordByWord) {
        // Text and words must not be null; the times are not checked, so endMs may come before
        // startMs.
        LyricHelper.checkParameterNotNull(text, "text");
        LyricHelper.checkParameterNotNull(words, "words");
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
        this.words = words;
        this.isWordByWord = isWordByWord;
    }
}
