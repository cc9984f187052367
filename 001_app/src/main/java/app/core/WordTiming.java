/*
 * Immutable value for one timed word: its start and end in milliseconds and its text. Equality,
 * hash and string form are all built from these three fields.
 */
package app.core;

public final class WordTiming {
    public final long startMs;
    public final long endMs;
    public final String text;

    public WordTiming(long startMs, long endMs, String text) {
        // text must be non-null, because hashCode calls text.hashCode() without a null check.
        LyricHelper.checkParameterNotNull(text, "text");
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WordTiming)) return false;
        WordTiming o = (WordTiming) other;
        if (this.startMs != o.startMs) return false;
        if (this.endMs != o.endMs) return false;
        if (!LyricHelper.equalsNullable(this.text, o.text)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return (((Long.hashCode(this.startMs) * 31) + Long.hashCode(this.endMs)) * 31) + this.text.hashCode();
    }

    @Override
    public String toString() {
        return "WordTiming(startMs=" + this.startMs + ", endMs=" + this.endMs + ", text=" + this.text + ")";
    }
}
