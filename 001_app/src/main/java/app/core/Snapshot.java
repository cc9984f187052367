/*
 * Holds one immutable picture of the display state: a timestamp plus media, lyric and weather
 * parts, each checked as non-null. The no-argument constructor stamps the current time and fills
 * every part with its defaults. copy takes a fresh time and swaps in only the parts whose mask bit
 * is clear.
 */
package app.core;

public final class Snapshot {

    public final long nowMillis;
    public final MediaState media;
    public final LyricState lyric;
    public final WeatherState weather;

    public Snapshot(long nowMillis, MediaState mediaState, LyricState lyricState, WeatherState weatherState) {
        LyricHelper.checkParameterNotNull(mediaState, "media");
        LyricHelper.checkParameterNotNull(lyricState, "lyric");
        LyricHelper.checkParameterNotNull(weatherState, "weather");
        this.nowMillis = nowMillis;
        this.media = mediaState;
        this.lyric = lyricState;
        this.weather = weatherState;
    }

    /**
     * Mask 511 sets every default bit of the LyricState constructor, so the nulls passed to it are
     * replaced by empty strings before its null checks run.
     */
    public Snapshot() {
        this(
                System.currentTimeMillis(),
                new MediaState(),
                new LyricState(false, null, null, null, null, 0.0f, 511),
                new WeatherState(null, null, null, 0, 0, 127)
        );
    }

    // Set bits in mask keep the corresponding field of the given snapshot.
    public static Snapshot copy(Snapshot snapshot, long nowMillis, MediaState mediaState, LyricState lyricState, WeatherState weatherState, int mask) {
        // nowMillis always comes from the argument because bit 1 is never tested. For example,
        // mask 6 keeps media and lyric and takes weather from the argument.
        MediaState newMedia = (mask & 2) != 0 ? snapshot.media : mediaState;
        LyricState newLyric = (mask & 4) != 0 ? snapshot.lyric : lyricState;
        WeatherState newWeather = (mask & 8) != 0 ? snapshot.weather : weatherState;
        LyricHelper.checkParameterNotNull(newMedia, "media");
        LyricHelper.checkParameterNotNull(newLyric, "lyric");
        LyricHelper.checkParameterNotNull(newWeather, "weather");
        return new Snapshot(nowMillis, newMedia, newLyric, newWeather);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Snapshot)) {
            return false;
        }
        Snapshot that = (Snapshot) other;
        // Equality includes the timestamp, so two snapshots with identical parts but different
        // times are unequal.
        return nowMillis == that.nowMillis
                && LyricHelper.areEqual(media, that.media)
                && LyricHelper.areEqual(lyric, that.lyric)
                && LyricHelper.areEqual(weather, that.weather);
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(nowMillis);
        result = result * 31 + media.hashCode();
        result = result * 31 + lyric.hashCode();
        result = result * 31 + weather.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Snapshot(now=" + nowMillis + ", media=" + media + ", lyric=" + lyric + ", weather=" + weather + ")";
    }
}
