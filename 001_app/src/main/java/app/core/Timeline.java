/*
 * Holds one track's timed lyric lines with a title, an artist and a millisecond offset, and maps a
 * playback position to the current line and to the fraction of that line already played. Both
 * lookups add offsetMs to the position before comparing it with line times (LRC: a positive offset shows lines sooner).
 */
package app.core;

import java.util.List;

public final class Timeline {
    public final List lines;
    public final String title;
    public final String artist;
    public final long offsetMs;

    public static final Timeline EMPTY = new Timeline(java.util.Collections.emptyList(), "", "", 0L);

    public Timeline(List lines, String title, String artist, long offsetMs) {
        LyricHelper.checkParameterNotNull(title, "title");
        LyricHelper.checkParameterNotNull(artist, "artist");
        this.lines = lines;
        this.title = title;
        this.artist = artist;
        this.offsetMs = offsetMs;
    }

    /** Index of the last line starting at or before the position, or -1. */
    public final int indexAt(long positionMs) {
        // Binary search that assumes lines are sorted by startMs: for starts [0, 1000, 2500],
        // offset -200 and position 1300, p = 1100 and the result is 1. An empty list, or p before
        // the first start, gives -1.
        long p = positionMs + offsetMs;
        int lo = 0, hi = lines.size() - 1, ans = -1;
        while (lo <= hi) {
            // The unsigned shift halves the sum without the sign error that overflow would cause.
            int mid = (lo + hi) >>> 1;
            if (((LyricLine) lines.get(mid)).startMs <= p) { ans = mid; lo = mid + 1; }
            else hi = mid - 1;
        }
        return ans;
    }

    public final float progressOf(LyricLine line, long positionMs) {
        long p = positionMs + offsetMs;
        // The span is at least 1ms, so a zero-length or inverted line cannot divide by zero; for
        // start 1000, end 3000 and p 2000, the result is 0.5.
        long span = LyricHelper.maxLong(line.endMs - line.startMs, 1L);
        return LyricHelper.clampFloat((float)(p - line.startMs) / span, 0f, 1f);
    }
}
