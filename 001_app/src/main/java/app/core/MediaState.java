/*
 * What the media player is doing: package, title, artist, media id, whether it plays, position and
 * duration in ms, and the cover bitmap (may be null). The no-argument constructor gives empty
 * strings, not playing, 0 and no bitmap. copy keeps the old field i when mask bit i is set
 * (0 packageName, 1 title, 2 artist, 3 mediaId, 4 playing, 5 position, 6 duration, 7 bitmap);
 * mediaId and duration have no argument and are always kept.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.Objects;

public final class MediaState {
    public final String packageName;
    public final String title;
    public final String artist;
    public final String mediaId;
    public final boolean playing;
    public final long position;
    public final long duration;
    public final Bitmap bitmap;

    public MediaState(String packageName, String title, String artist, String mediaId, boolean playing, long position, long duration, Bitmap bitmap) {
        this.packageName = packageName;
        this.title = title;
        this.artist = artist;
        this.mediaId = mediaId;
        this.playing = playing;
        this.position = position;
        this.duration = duration;
        this.bitmap = bitmap;
    }

    public MediaState() {
        this("", "", "", "", false, 0L, 0L, null);
    }

    public static MediaState copy(MediaState old, String packageName, String title, String artist, boolean playing, long position, Bitmap bitmap, int mask) {
        return new MediaState(
                (mask & 1) != 0 ? old.packageName : packageName,
                (mask & 2) != 0 ? old.title : title,
                (mask & 4) != 0 ? old.artist : artist,
                old.mediaId,
                (mask & 16) != 0 ? old.playing : playing,
                (mask & 32) != 0 ? old.position : position,
                old.duration,
                (mask & 128) != 0 ? old.bitmap : bitmap);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaState)) {
            return false;
        }
        MediaState m = (MediaState) other;
        return Objects.equals(this.packageName, m.packageName) && Objects.equals(this.title, m.title)
                && Objects.equals(this.artist, m.artist) && Objects.equals(this.mediaId, m.mediaId)
                && this.playing == m.playing && this.position == m.position && this.duration == m.duration
                && Objects.equals(this.bitmap, m.bitmap);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.packageName, this.title, this.artist, this.mediaId, this.playing, this.position,
                this.duration, this.bitmap);
    }

    @Override
    public final String toString() {
        return "MediaState(packageName=" + this.packageName + ", title=" + this.title + ", artist=" + this.artist
                + ", mediaId=" + this.mediaId + ", playing=" + this.playing + ", position=" + this.position
                + ", duration=" + this.duration + ", bitmap=" + this.bitmap + ")";
    }
}
