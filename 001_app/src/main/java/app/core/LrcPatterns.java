/*
 * Regular expressions of the LRC lyric format, used by LyricHelper.parseLrc: metadata tags such as
 * [ti:Title] (group 1 key, group 2 value), time tags [mm:ss], [mm:ss.x], [mm:ss.xx] or [mm:ss.xxx]
 * (group 1 minutes, 2 seconds, 3 the optional fraction), and word timing tags <offset,duration>
 * (group 1 offset in ms from the line start, group 2 duration in ms). STRIP_TAGS matches the word
 * tags so they can be removed from a line's text.
 */
package app.core;

import kotlin.text.Regex;

public final class LrcPatterns {
    public static final Regex META_TAG = new Regex("\\[([A-Za-z]+):([^\\]]*)\\]");
    public static final Regex TIME_TAG = new Regex("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    public static final Regex WORD_TAG = new Regex("<(\\d+),(\\d+)(?:,\\d+)?>");
    public static final Regex STRIP_TAGS = new Regex("<\\d+,\\d+(?:,\\d+)?>");

    private LrcPatterns() {
    }
}
