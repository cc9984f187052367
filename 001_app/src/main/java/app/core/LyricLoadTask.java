/*
 * Background job that finds lyrics for the current track and then hands the result to the UI
 * thread. It tries three sources in turn and stops at the first hit: lyrics inside the Luna
 * player, a local LRC file, and then an online search by title, artist and duration. Lyrics found
 * online are also cached as an .lrc file. Each outcome is logged, and a mode-0 UiActionTask is
 * posted with the text and its source label; a null text there makes the UI fall back to setting
 * the track instead.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.io.File;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LyricLoadTask implements Runnable {

    public final String pkgNow;

    public final String idNow;

    public final DesktopActivity activity;

    public final String title;

    public final String artist;

    public final long durationMs;

    public final boolean playing;

    public LyricLoadTask(String pkgNow, String idNow, DesktopActivity activity, String title, String artist, long durationMs, boolean playing) {
        this.pkgNow = pkgNow;
        this.idNow = idNow;
        this.activity = activity;
        this.title = title;
        this.artist = artist;
        this.durationMs = durationMs;
        this.playing = playing;
    }

    @Override
    public final void run() {
        long durationMs = this.durationMs;
        DesktopActivity instance = DesktopActivity.instance;
        String pkgNow = this.pkgNow;
        LyricHelper.checkParameterNotNull(pkgNow, "$pkgNow");
        String idNow = this.idNow;
        LyricHelper.checkParameterNotNull(idNow, "$idNow");
        Activity activity = this.activity;
        LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
        String title = this.title;
        LyricHelper.checkParameterNotNull(title, "$t");
        String artist = this.artist;
        LyricHelper.checkParameterNotNull(artist, "$a");
        // The in-app source is only tried for that player's package and only when the track id is
        // not blank.
        boolean isLuna = pkgNow.equals("com.luna.music");
        // found is never changed, so the logged found value is true exactly when text is non-null.
        boolean found = true;
        Object online = null;
        String label = "";
        Object lyrics;
        // Source order: in-app lyrics for the Luna player, then a local LRC file, then an online match
        if (isLuna && !StringsKt.isBlank(idNow)) {
            try {
                lyrics = LyricHelper.fetchLunaLyrics(idNow);
            } catch (Throwable e1) {
                lyrics = new Failure(e1);
            }
            // Any exception from a source counts the same as finding nothing, so the next source
            // is still tried.
            if (lyrics instanceof Failure) {
                lyrics = null;
            }
            if (lyrics != null) {
                label = "汽水歌词";
            }
        } else {
            lyrics = null;
        }
        if (lyrics == null) {
            try {
                lyrics = LyricsFinder.findLyricsFile(activity, title, artist);
            } catch (Throwable e1) {
                lyrics = new Failure(e1);
            }
            if (lyrics instanceof Failure) {
                lyrics = null;
            }
            // The label names whichever source succeeded; it stays empty if none did.
            if (lyrics != null) {
                label = "本地 LRC";
            }
        }
        if (lyrics == null) {
            Object fetched;
            try {
                fetched = LyricHelper.fetchOnlineLyrics(title, artist, durationMs);
            } catch (Throwable e1) {
                fetched = new Failure(e1);
            }
            if (!(fetched instanceof Failure)) {
                online = fetched;
            }
            if (online != null) {
                label = "联网匹配";
            }
            if (online != null) {
                try {
                    // Online results are written to the cache directory, named after the title
                    // with "/" replaced by "_". For example, the title "A/B" becomes "A_B.lrc".
                    // Any error from creating the directory or writing the file is swallowed so it
                    // cannot block display.
                    File file = new File("/sdcard/SelsaNor/lyrics_cache");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    LyricHelper.writeTextFile(new File(file, StringsKt.replace(title, "/", "_", false).concat(".lrc")), (String) online, Charsets.UTF_8);
                } catch (Throwable e1) {
                }
            }
            lyrics = online;
        }
        String text = (String) lyrics;
        Log.i("LyricLoad",
                "title=" + title + " artist=" + artist + " found=" + (text == null ? false : found) + " label=" + label + " len="
                + (text != null ? text.length() : 0));
        // UI work has to happen on the main thread, so the result is posted there rather than
        // applied here.
        activity.runOnUiThread(new UiActionTask(activity, text, label, title, artist, this.playing, 0));
    }
}
