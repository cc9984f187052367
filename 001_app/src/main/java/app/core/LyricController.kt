/*
 * Drives the lyric display from two inputs: lines pushed by a player through pushLine, and a
 * parsed LRC timeline positioned by seekTo. Each entry point updates the shared fields (current
 * line, history, position, timeline) and then calls refresh. refresh throttles updates, picks the
 * pushed line or the timed line, and writes LyricState and MediaState into AppState. seekTo and
 * loadSample queue tickTask on the main-thread handler, and setTrack and seekTo cancel a tick left
 * pending by loadSample. While AppState.active is set, refresh does nothing; loadLyrics clears
 * that flag before it refreshes.
 */
package app.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import dev.selsanor.launcher.SelsaNorApp
import kotlin.math.abs

class LyricController(val context: Context) {
    @JvmField var live = false
    var lyrics = Timeline(emptyList<Any>(), "", "", 0)
    @JvmField var positionMs = 0L
    var lastUpdateRealtime = 0L
    @JvmField var startedAt = 0L
    var emptyHint = "联网匹配"
    var loading = false
    /**
     * Holds at most three recent pushed lines, oldest first, with no two equal neighbours; refresh
     * reads its second-last and third-last entries as the previous lines.
     */
    val history = ArrayDeque<String>()
    var currentLine: String = ""
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var lastPositionMs = 0L
    @JvmField var scheduledAt = 0L
    val tickTask = PeriodicTask(1, this)
    var lastLine = ""
    /**
     * Starts at -1, so the first progress value always differs from it by at least 0.015 and is
     * never throttled.
     */
    var lastProgress = -1f
    var lastUpdateUptime = 0L

    fun loadLyrics(content: String, sourceHint: String) {
        loading = false
        emptyHint = sourceHint
        lyrics = LyricHelper.parseLrc(content)
        Log.i("LyricLoad", "parsed lines=" + lyrics.lines.size + " src=" + sourceHint + " live=" + AppState.active)
        AppState.active = false
        refresh()
    }

    fun pushLine(line: String) {
        // Blank or whitespace-only input is ignored entirely and does not refresh the freshness
        // timestamp.
        val text = line.trim()
        if (text.isEmpty()) return
        if (text != currentLine) {
            if (history.lastOrNull() != text) {
                history.add(text)
                while (history.size > 3) history.removeFirst()
            }
            currentLine = text
        }
        // Stamped even when the text repeats, so a player that re-sends the same line keeps it
        // inside the 15-second window that refresh uses.
        lastUpdateRealtime = SystemClock.elapsedRealtime()
        refresh()
    }

    fun setTrack(title: String, artist: String, hasSession: Boolean) {
        if (loading) {
            loading = false
            handler.removeCallbacks(tickTask)
            scheduledAt = 0L
        }
        live = hasSession
        // Drops the previous track's timeline and position, so old lines do not show until new
        // lyrics arrive.
        lyrics = Timeline(emptyList<Any>(), "", "", 0)
        positionMs = 0L
        refresh()
    }

    fun seekTo(posMs: Long) {
        // Any failure while reading the preference falls back to no offset.
        val offset = try {
            (context.applicationContext as SelsaNorApp).config.prefs.getInt("lyric_offset_ms", 0)
        } catch (e: Throwable) {
            0
        }
        // Example: posMs 5000 with offset 300 gives 4700, while posMs 200 with offset 500 would be
        // negative and is clamped to 0.
        val p = posMs - offset
        positionMs = if (p < 0L) 0L else p
        if (loading) {
            loading = false
            handler.removeCallbacks(tickTask)
            scheduledAt = 0L
        }
        lastPositionMs = positionMs
        startedAt = SystemClock.elapsedRealtime()
        scheduledAt = startedAt
        if (live) {
            // Removing the runnable before posting it leaves exactly one tick queued, however
            // often seekTo is called.
            handler.removeCallbacks(tickTask)
            handler.post(tickTask)
        }
        refresh()
    }

    fun loadSample() {
        loading = true
        live = true
        positionMs = 0L
        // If the asset cannot be opened or parsed, a single 60-second placeholder line is shown
        // instead.
        lyrics = runCatching {
            context.assets.open("sample.lrc").bufferedReader().use { reader -> LyricHelper.parseLrc(reader.readText()) }
        }.getOrElse {
            Timeline(
                listOf(LyricLine(0, 60_000, "把 sample.lrc 放进 assets 就能看到逐字歌词", emptyList<Any>(), false)),
                "",
                "",
                0
            )
        }
        scheduledAt = SystemClock.elapsedRealtime()
        handler.removeCallbacks(tickTask)
        handler.post(tickTask)
        refresh()
    }

    fun refresh() {
        if (AppState.active) return
        // Joins the pushed line and the timed line only to detect changes; a change in either one
        // bypasses the throttle.
        val shownText = currentLine + "\n" + (runCatching {
            (lyrics.lines.getOrNull(lyrics.indexAt(positionMs)) as LyricLine?)?.text
        }.getOrNull() ?: "")
        val duration = AppState.state.media.duration
        // Example: position 30000 ms with duration 120000 ms gives 0.25. A zero or negative
        // duration gives 0.
        val progress = if (duration > 0L) (positionMs.toFloat() / duration).coerceIn(0f, 1f) else 0f
        val now = SystemClock.uptimeMillis()
        // Skip updates that change neither the pushed or timed line nor the progress noticeably.
        if (shownText == lastLine && abs(progress - lastProgress) < 0.015f && now - lastUpdateUptime < 120L) return
        lastLine = shownText
        lastProgress = progress
        lastUpdateUptime = now

        // Lines pushed by the player win while they are fresh (or while nothing is playing).
        if (currentLine.isNotEmpty() && (!live || SystemClock.elapsedRealtime() - lastUpdateRealtime < 15000L)) {
            AppState.statusText = "播放器歌词"
            val recent = history.toList()
            // With history [a, b, c], prev is b and prev2 is a, because c is normally the line
            // that was just pushed.
            val prev = recent.getOrNull(recent.size - 2) ?: ""
            val prev2 = recent.getOrNull(recent.size - 3) ?: ""
            val lineProgress = if (AppState.state.media.duration > 0L)
                (positionMs.toFloat() / AppState.state.media.duration).coerceIn(0f, 1f) else 0f
            val lyric = LyricState(true, currentLine, "", prev, prev2, "", lineProgress, 0, false)
            // Lyric and media are published in two separate AppState updates, lyric first.
            AppState.INSTANCE.update { Snapshot.copy(it as Snapshot, it.nowMillis, null, lyric, null, 10) }
            val nowPlaying = MediaState.copy(AppState.state.media, null, null, null, live, positionMs, null, 135)
            AppState.INSTANCE.update { Snapshot.copy(it as Snapshot, it.nowMillis, nowPlaying, null, null, 12) }
            return
        }

        // Shows the source hint when a timeline exists, and a fixed no-lyrics message otherwise.
        AppState.statusText = if (lyrics.lines.isNotEmpty()) emptyHint else "暂无歌词"
        val line = lyrics.lines.getOrNull(lyrics.indexAt(positionMs)) as LyricLine?
        val lyric = if (line == null) {
            val first = lyrics.lines.firstOrNull() as LyricLine?
            if (first == null) {
                LyricState(false, "", "", "", "", "", 0f, 0, false)
            } else {
                LyricState(true, first.text, (lyrics.lines.getOrNull(1) as LyricLine?)?.text ?: "", "", "", "", 0f, 0, false)
            }
        } else {
            val index = lyrics.lines.indexOf(line)
            // next is found from indexAt, while prev, prev2 and next2 come from the line's
            // position found by indexOf.
            val next = (lyrics.lines.getOrNull(lyrics.indexAt(positionMs) + 1) as LyricLine?)?.text ?: ""
            val prev = if (index >= 1) (lyrics.lines[index - 1] as LyricLine).text else ""
            val prev2 = if (index >= 2) (lyrics.lines[index - 2] as LyricLine).text else ""
            val next2 = if (index >= 0 && index + 2 < lyrics.lines.size) (lyrics.lines[index + 2] as LyricLine).text else ""
            val lineProgress = lyrics.progressOf(line, positionMs)
            val text = line.text
            val charIndex = if (text.isEmpty()) {
                0
            } else if (line.isWordByWord && line.words.isNotEmpty()) {
                // Count the characters of every word that has already started.
                val elapsed = positionMs + lyrics.offsetMs
                var count = 0
                for (word in line.words as List<WordTiming>) {
                    // Assumes the words are in start order. Example: words "he" at 0 and "llo" at
                    // 500 with elapsed 600 give a count of 5.
                    if (elapsed < word.startMs) break
                    count += word.text.length
                }
                count.coerceIn(0, text.length)
            } else {
                (text.length * lyrics.progressOf(line, positionMs)).toInt().coerceIn(0, text.length)
            }
            LyricState(true, line.text, next, prev, prev2, next2, lineProgress, charIndex, line.isWordByWord)
        }
        AppState.INSTANCE.update { Snapshot.copy(it as Snapshot, it.nowMillis, null, lyric, null, 10) }
        val nowPlaying = AppState.state.media
        val title = AppState.state.media.title
        val artist = AppState.state.media.artist
        // Blank player title or artist is filled from the LRC title or artist tags.
        val updated = MediaState.copy(nowPlaying, null,
            if (title.isBlank()) lyrics.title else title,
            if (artist.isBlank()) lyrics.artist else artist,
            live,
            positionMs, null, 129
        )
        AppState.INSTANCE.update { Snapshot.copy(it as Snapshot, it.nowMillis, updated, null, null, 12) }
    }

    companion object {
        /**
         * Reads the same offset preference through the application instance, and returns 0 on any
         * failure.
         */
        fun getLyricOffsetMs(): Long =
            try { SelsaNorApp.instance.config.prefs.getInt("lyric_offset_ms", 0).toLong() } catch (e: Throwable) { 0L }
    }
}
