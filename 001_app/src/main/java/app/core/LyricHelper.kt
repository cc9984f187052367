/*
 * Collects process-wide helpers for a car launcher: colors derived from saved settings, lyric
 * detection from media titles and notifications, online lyric search and LRC parsing, launcher
 * list building, brightness and volume restore, signature checks and shell backend selection.
 * Title and notification events go through onTitleChanged or onNotificationText. Those filter
 * candidates with isLyricLine and pass the survivors to publishLyric, which writes AppState. The
 * five vars at the top of the object carry the dedupe and timing state between those calls.
 * fetchOnlineLyrics and fetchLunaLyrics return raw LRC text, which parseLrc turns into a timed
 * Timeline. Network, su and cache-file calls block the calling thread, and the color getters
 * fall back to fixed defaults whenever the application instance or its settings are unavailable.
 */
package app.core

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import dev.selsanor.launcher.SelsaNorApp
import dev.selsanor.launcher.shell.ShellUserService
import org.json.JSONObject
import rikka.shizuku.Shizuku
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Intrinsics
import kotlin.math.abs

/**
 * A singleton, so every var below is shared by all callers for the life of the process.
 */
object LyricHelper {
    /**
     * Last text handed to publishLyric; an identical text is dropped there. It is cleared when
     * lyric mode is left, so the same line can be published again later.
     */
    @JvmField var lastLyricTitle = ""
    /**
     * Last distinct title seen; a title equal to it is ignored entirely, so repeated deliveries of
     * one title neither restart the timer nor bump the counter.
     */
    var lastTrackTitle = ""
    /**
     * Wall-clock millis at which lastTrackTitle was recorded, used to measure the gap to the next
     * distinct title.
     */
    var lastTitleTime = 0L
    /**
     * Count of consecutive title changes that arrived 300 to 20000 ms apart; a title only counts
     * as a lyric once this is at least 1, i.e. from the second quick change onward.
     */
    var titleRepeatCount = 0
    /**
     * Last notification text that was published, so an unchanged text or bigText is not
     * republished on every notification update.
     */
    @JvmField var lastNotifyText = ""

    /**
     * Display names paired index by index with LIGHT_COLORS; both arrays hold 24 entries.
     */
    val LIGHT_COLOR_NAMES = arrayOf(
        "白", "纯白", "米白", "银灰", "中灰", "深灰",
        "浅蓝", "天蓝", "冰蓝", "靛蓝", "紫", "品红",
        "粉", "玫瑰", "红", "橙", "琥珀", "柠檬",
        "青柠", "翡翠", "青", "蓝紫", "香槟", "铜"
    )
    /**
     * Indexed by the settingsTextColor setting in getThemeColor after clamping.
     */
    @JvmField val LIGHT_COLORS = intArrayOf(
        0xFFF2F7FF.toInt(), 0xFFFFFFFF.toInt(), 0xFFFDF6E3.toInt(),
        0xFFD8E0E8.toInt(), 0xFF9AA7B4.toInt(), 0xFF6B7785.toInt(),
        0xFFB8E4FF.toInt(), 0xFF7CC7FF.toInt(), 0xFFCFF4FF.toInt(),
        0xFF9FB4FF.toInt(), 0xFFD3B4FF.toInt(), 0xFFFFB4E1.toInt(),
        0xFFFFC7DA.toInt(), 0xFFFFA7B8.toInt(), 0xFFFF9A9A.toInt(),
        0xFFFFC08A.toInt(), 0xFFFFE9A8.toInt(), 0xFFF6FF9E.toInt(),
        0xFFD8FF9E.toInt(), 0xFFA8F0C8.toInt(), 0xFFA8F0E8.toInt(),
        0xFFC0C8FF.toInt(), 0xFFF5E6C8.toInt(), 0xFFE8C8A8.toInt()
    )
    /**
     * Indexed by the bg_color_idx preference in getBackgroundIndexColor; it has 24 entries, the
     * same count as MOOD_COLOR_NAMES.
     */
    @JvmField val DARK_COLORS = intArrayOf(
        0xFF3A5BFF.toInt(), 0xFF4FA8FF.toInt(), 0xFF35C6E8.toInt(),
        0xFF2FD3B6.toInt(), 0xFF7BE8C8.toInt(), 0xFFC9F26B.toInt(),
        0xFFF6E96B.toInt(), 0xFFFFC46B.toInt(), 0xFFFF8A6B.toInt(),
        0xFFFF6B9A.toInt(), 0xFFC36BFF.toInt(), 0xFF8A6BFF.toInt(),
        0xFFB9A8FF.toInt(), 0xFFFFC9E0.toInt(), 0xFFFFD6E8.toInt(),
        0xFFF6F1E6.toInt(), 0xFFFFF3D6.toInt(), 0xFFE6EAF0.toInt(),
        0xFF2A2F3A.toInt(), 0xFF111827.toInt(), 0xFF1F3D33.toInt(),
        0xFF0E2A47.toInt(), 0xFF3A2C25.toInt(), 0xFF4A3038.toInt()
    )
    /**
     * The index is clamped, so a stored 30 selects entry 23. Any throw, including an uninitialised
     * application, yields the fixed fallback color.
     */
    @JvmStatic fun getThemeColor(): Int = try {
        val idx = requireSelsaNorApp().config.settingsTextColor
        LIGHT_COLORS[idx.coerceIn(0, LIGHT_COLORS.size - 1)]
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { 0xFF1A241C.toInt() }
    /**
     * Keeps the theme RGB and forces alpha to 0xCC (204 of 255) whatever the source alpha was.
     */
    @JvmStatic fun getPanelColor(): Int = (getThemeColor() and 0xFFFFFF) or 0xCC000000.toInt()
    /**
     * glass_color values 1 to 6 select a preset; 0, any other value or missing settings give
     * opaque white.
     */
    @JvmStatic fun getGlassColor(): Int = when (getSettingsOrNull?.prefs?.getInt("glass_color", 0) ?: 0) {
        1 -> 0xFF20242B.toInt(); 2 -> 0xFF8FB8FF.toInt(); 3 -> 0xFF7CC7FF.toInt(); 4 -> 0xFF8FD64F.toInt()
        5 -> 0xFFB36BFF.toInt(); 6 -> 0xFFFFD24A.toInt(); else -> 0xFFFFFFFF.toInt()
    }
    /**
     * glass_strength 0 gives 34 and 2 gives 102; 1, any other value or missing settings give 64.
     */
    @JvmStatic fun getGlassAlpha(): Int = when (getSettingsOrNull?.prefs?.getInt("glass_strength", 1) ?: 1) {
        0 -> 34; 2 -> 102; else -> 64
    }
    /**
     * Raises the strength alpha by 80 and caps it at 0xEE; the three strengths give 114, 144 and
     * 182, so the cap is never reached with the current values. Example: strength 2 gives 102 + 80
     * = 182, an alpha byte of 0xB6.
     */
    @JvmStatic fun getGlassArgb(): Int {
        val color = getGlassColor(); val alpha = getGlassAlpha() + 80
        return (color and 0xFFFFFF) or (alpha.coerceAtMost(0xEE) shl 24)
    }
    /**
     * Takes the glass RGB and, if its Rec. 601 luma is under 110, moves each channel 60% of the
     * way toward 255. Example: 0x20242B has luma about 35.6, so the channels become 165, 167 and
     * 170, i.e. 0xA5A7AA. A light glass keeps its own RGB.
     */
    @JvmStatic fun contrastTextColor(alpha: Int): Int {
        var rgb = getGlassColor()
        val r = android.graphics.Color.red(rgb); val g = android.graphics.Color.green(rgb); val b = android.graphics.Color.blue(rgb)
        val luma = 0.299 * r + 0.587 * g + 0.114 * b
        if (luma < 110) {
            val ratio = 0.60f.coerceIn(0f, 1f)
            fun blend(c: Int, target: Int, ratio: Float): Int =
                (c + (target - c) * ratio).toInt().coerceIn(0, 255)
            rgb = android.graphics.Color.rgb(
                blend(android.graphics.Color.red(rgb), android.graphics.Color.red(0xFFFFFFFF.toInt()), ratio),
                blend(android.graphics.Color.green(rgb), android.graphics.Color.green(0xFFFFFFFF.toInt()), ratio),
                blend(android.graphics.Color.blue(rgb), android.graphics.Color.blue(0xFFFFFFFF.toInt()), ratio)
            )
        }
        // Only the low 8 bits of alpha survive the shift into the top byte, so callers should pass
        // 0..255.
        return (rgb and 0x00FFFFFF) or (alpha shl 24)
    }
    /**
     * Joins every setting that changes the color scheme into one slash-separated string, so
     * comparing two results detects whether any of them changed. It returns "default" when
     * settings are missing or a read throws.
     */
    fun getSettingsSignature(): String = try {
        val s = getSettingsOrNull ?: return "default"
        // Masking with 0xF8F8F8 drops the alpha byte and the low three bits of each channel, so
        // small shifts in the extracted music color do not change the signature; the value is 0
        // when music color following is off.
        val musicTheme = if (s.isFollowMusicColor) AppState.tint and 0xF8F8F8 else 0
        "${s.prefs.getInt("bg_color_idx", 0)}/${s.accentIdx}/" +
                "${s.settingsTextColor}/${s.prefs.getInt("glass_color", 0)}/${s.prefs.getInt("glass_strength", 1)}/${s.cornerStyle}/" +
                "${s.prefs.getInt("border_color", 0)}/${s.prefs.getInt("paw_color", 0)}/" +
                "${s.isFollowMusicColor}/$musicTheme"
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { "default" }
    /**
     * A non-zero music color wins when following is on; otherwise the clamped bg_color_idx picks
     * from DARK_COLORS, and any throw gives DARK_COLORS[0].
     */
    fun getBackgroundIndexColor(): Int = try {
        val s = getSettingsOrNull
        if (s?.isFollowMusicColor == true && AppState.tint != 0) AppState.tint
        else DARK_COLORS[(s?.prefs?.getInt("bg_color_idx", 0) ?: 0).coerceIn(0, DARK_COLORS.size - 1)]
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { DARK_COLORS[0] }
    /**
     * The index is clamped to the 20 accent entries, and any throw gives the first accent.
     */
    @JvmStatic fun getAccentColor(): Int = try {
        ACCENT_COLORS[requireSelsaNorApp().config.accentIdx.coerceIn(0, ACCENT_COLORS.size - 1)]
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { ACCENT_COLORS[0] }
    /**
     * Value 3 returns null, so callers must handle a missing border color. 1 and 2 are presets,
     * and everything else is white, all at 0xCC alpha.
     */
    @JvmStatic fun getBorderColor(): Int? = when (getSettingsOrNull?.prefs?.getInt("border_color", 0) ?: 0) {
        1 -> 0xCCB6C2CE.toInt(); 2 -> 0xCC101010.toInt(); 3 -> null; else -> 0xCCFFFFFF.toInt()
    }
    /**
     * Twenty names paired index by index with the twenty ACCENT_COLORS.
     */
    val ACCENT_COLOR_NAMES = arrayOf(
        "粉", "玫瑰", "珊瑚", "红", "朱红", "橙", "蜜橙",
        "琥珀", "金", "柠檬", "青柠", "草绿", "翡翠", "薄荷",
        "青", "天蓝", "宝蓝", "靛蓝", "紫", "洋紫"
    )
    @JvmField val ACCENT_COLORS = intArrayOf(
        0xFFFF7FB0.toInt(), 0xFFFF5D73.toInt(), 0xFFFF7A5C.toInt(), 0xFFF2495C.toInt(),
        0xFFE8452B.toInt(), 0xFFFF9F45.toInt(), 0xFFFFB347.toInt(), 0xFFFFC94A.toInt(),
        0xFFF5D547.toInt(), 0xFFE8F04A.toInt(), 0xFF8FD64F.toInt(), 0xFF5CC94A.toInt(),
        0xFF34C48B.toInt(), 0xFF3FD6C0.toInt(), 0xFF3FD0E0.toInt(), 0xFF3FA9F5.toInt(),
        0xFF2E7BF6.toInt(), 0xFF6C7BFF.toInt(), 0xFFB36BFF.toInt(), 0xFFE06BFF.toInt(),
    )
    val MOOD_COLOR_NAMES = arrayOf(
        "靛蓝", "天青", "湖蓝", "青碧", "薄荷", "青柠",
        "柠檬", "蜜橙", "珊瑚", "玫红", "洋紫", "罗兰",
        "雾紫", "藕粉", "樱花", "米白", "奶油", "浅灰",
        "石墨", "午夜", "墨绿", "深蓝", "咖啡", "玫瑰灰"
    )
    /**
     * Keeps the span from the first '{' to the last '}' inclusive, dropping any text wrapped
     * around a JSON body. Example: cb({"a":1}); becomes {"a":1}. Without a brace pair the trimmed
     * input comes back unchanged, and parsing it then throws into the caller's catch.
     */
    fun extractJsonObject(raw: String): String {
        val s = raw.trim()
        val a = s.indexOf('{')
        val b = s.lastIndexOf('}')
        return if (a >= 0 && b > a) s.substring(a, b + 1) else s
    }
    /**
     * Only an exact repeat of the previous line is skipped. The pushed LyricState carries just the
     * line, with blank song, artist and album and zero progress.
     */
    fun publishLyric(sourcePkg: String, text: String, reason: String) {
        SystemClock.uptimeMillis()
        if (text == lastLyricTitle) return
        lastLyricTitle = text
        AppState.active = true
        // The status text shows the profile label, or the raw package name when the label is
        // empty.
        val label = MusicAppRules.forPackage(sourcePkg).label
        AppState.statusText = "实时：$reason（${if (label.isEmpty()) sourcePkg else label}）"
        val state = LyricState(true, text, "", "", "", "", 0f, 0, false)
        AppState.INSTANCE.update { Snapshot((it as Snapshot).nowMillis, it.media, state, it.weather) }
        Log.i("LyricHub", "$sourcePkg [$reason] $text")
    }
    /** Whether a text looks like a lyric line rather than a time, placeholder or promo text. */
    fun isLyricLine(text: String): Boolean {
        val trimmed = text.trim()
        // After trimming, accepts only 2 to 60 characters.
        if (trimmed.length < 2 || trimmed.length >= 61) return false
        // Rejects strings made only of digits, colons, spaces and slashes, such as 03:45 or 1/12.
        if (trimmed.all { it.isDigit() || it == ':' || it == ' ' || it == '/' }) return false
        // Matching is by substring, so a real line that happens to contain any listed word is
        // rejected too.
        return !listOf("未知", "无歌词", "暂无歌词", "正在播放", "未知艺术家", "null").any {
            trimmed.contains(it)
        } && !listOf(
            "歌单","连续飙升","最近很火","热歌","推荐","会员","VIP",
            "免费听","新歌","首发","专属","福利","活动","下载",
            "关注","评论","分享","收藏","播放器","直播间","广告",
        ).any {
             trimmed.contains(it)
        }
    }
    /**
     * Outside lyric mode it clears the published lyric once and resets the dedupe state. In lyric
     * mode it only acts for profiles whose mode is "none" and whose sources include "bt_title",
     * and then treats a title as a lyric only when titles keep changing at lyric pace.
     */
    @JvmStatic fun onTitleChanged(pkg: String, title: String, currentArtist: String, isLyricMode: Boolean) {
        if (pkg.isBlank()) return
        if (!isLyricMode) {
            if (AppState.active) {
                AppState.active = false
                AppState.INSTANCE.update { Snapshot((it as Snapshot).nowMillis, it.media, LyricState(false, null, null, null, null, 0f, 511), it.weather) }
                // Runs only when a lyric was active, so repeated calls outside lyric mode do not
                // rewrite AppState.
                AppState.statusText ="联网匹配"
            }
            lastLyricTitle = ""
            lastNotifyText = ""
            return
        }
        if (MusicAppRules.forPackage(pkg).library != "none") return
        if ("bt_title" !in MusicAppRules.forPackage(pkg).modes) return
        if (title.isBlank() || title == currentArtist || title == lastTrackTitle) return
        val elapsed = System.currentTimeMillis() - lastTitleTime
        // A change 300 ms to 20 s after the previous distinct title adds one; a faster burst or a
        // slower ordinary track change resets the count to 0. Example: titles at 0, 5000 and 9000
        // ms give counts 0, 1 and 2, so the second and third can be published.
        titleRepeatCount = if (lastTrackTitle.isNotEmpty() && elapsed in 300..20000)
            titleRepeatCount + 1 else 0
        // Recorded before the lyric checks, so even a rejected title sets the baseline for the
        // next change.
        lastTrackTitle = title
        lastTitleTime = System.currentTimeMillis()
        if (titleRepeatCount < 1) return
        if (!isLyricLine(title)) return
        publishLyric(pkg, title, "标题歌词")
    }
    /**
     * Uses the same title-rhythm test as onTitleChanged, but also rejects a title equal to the
     * current track's title or artist. A published title ends the call before the notification
     * body is examined.
     */
    @JvmStatic fun onNotificationText(pkg: String, title: String, text: String, bigText: String) {
        if (pkg.isBlank()) return
        val profile = MusicAppRules.forPackage(pkg)
        val track = AppState.state.media
        if (profile.library != "none") return
        if ("bt_title" in profile.modes && title.isNotEmpty()
            && title != lastTrackTitle) {
            val elapsed = System.currentTimeMillis() - lastTitleTime
            titleRepeatCount = if (lastTrackTitle.isNotEmpty() && elapsed in 300..20000)
                titleRepeatCount + 1 else 0
            lastTrackTitle = title
            lastTitleTime = System.currentTimeMillis()
            // With the counter rule, the first fast title change after a track start is never
            // published; from the second one onward it can be.
            if (titleRepeatCount >= 1
                && title != track.title && title != track.artist && isLyricLine(title)
            ) {
                publishLyric(pkg, title, "标题歌词")
                return
            }
        }
        // Either source flag enables the body check: text is tried before bigText, and only the
        // first candidate that passes every filter is published.
        if ("meizu_ticker" in profile.modes || "notification_text" in profile.modes) {
            for (candidate in listOf(text, bigText)) {
                if (candidate.isBlank()) continue
                if (candidate == lastNotifyText) continue
                // Skips bodies that merely repeat the track title or artist.
                if (candidate == track.title || candidate == track.artist) continue
                if (!isLyricLine(candidate)) continue
                lastNotifyText = candidate
                publishLyric(pkg, candidate, "通知歌词")
                return
            }
        }
    }
    /**
     * Cleans the title, picks one main artist and tries up to two keywords, the combined "song
     * artist" first and then the song alone. For each keyword three providers are tried in turn.
     * Each provider searches, scores up to ten hits with scoreMatch, needs a best score of at
     * least 55, then fetches lyrics and accepts only text containing "[00:". The first accepted
     * text is returned, otherwise null.
     */
    @JvmStatic fun fetchOnlineLyrics(title: String, artist: String, durationMs: Long): String? {
        if (title.isBlank()) return null
        // Removes hashtags, bracketed parts in ASCII or full-width brackets, a spaced dash suffix,
        // feat/ft credits and live/remix/cover/inst tails, then the listed version words, and
        // finally collapses whitespace. Example: "Song (Live) - Remix feat. X" loses "(Live)",
        // then the " - Remix feat. X" tail, leaving "Song".
        var cleanSong = title
            .replace(Regex("#[^\\s#]+"), " ")
            .replace(Regex("""[（(\[【].*?[)）\]】]"""), " ")
            .replace(Regex("""\s+[-–—]\s+.*$"""), " ")
            .replace(Regex("""(?i)\b(feat\.?|ft\.?)\s+.*$"""), " ")
            .replace(Regex("""(?i)\b(live|remix|cover|inst|instrumental)\b.*$"""), " ")
            .replace(Regex("""(现场版|演唱会|完整版|高音质|无损|纯音乐|伴奏|抖音|热播|DJ版)"""), " ")
            .trim()
            .replace(Regex("\\s+"), " ")
        // Strips bracketed parts and a spaced dash suffix, then keeps the first name in a list
        // split on the listed separators, so "A/B" becomes "A".
        var mainArtist = if (artist.isBlank()) ""
        else artist
            .replace(Regex("""[（(\[【].*?[)）\]】]"""), " ")
            .replace(Regex("""\s+[-–—]\s+.*$"""), " ")
            .split(Regex("""[、,，/&;；|]"""))
            .firstOrNull()
            ?.trim()
            .orEmpty()
        // If that name has more than three space-separated words, only the first word is kept;
        // shorter names stay whole.
        mainArtist = mainArtist.split(Regex("\\s+")).filter { it.isNotBlank() }.let {
            if (it.size > 3) it[0] else mainArtist
        }
        // Cleaning can empty a title that was only brackets or tags, and such a title is not
        // searched.
        if (cleanSong.isBlank()) return null
        // The insertion-ordered set puts the combined keyword first and drops a duplicate; with no
        // artist there is a single keyword.
        val keywords = linkedSetOf<String>().apply {
            if (mainArtist.isNotBlank()) {
                add("$cleanSong $mainArtist")
            }
            add(cleanSong)
        }
        for (keyword in keywords) {
            try {
                // First provider: the search response lists hits under data.info, and the best
                // hit's hash and album_id drive the next request.
                val resp = httpGetWithReferer(
                    "http://mobilecdn.kugou.com/api/v3/search/song?format=json" +
                            "&keyword=${URLEncoder.encode(keyword, "UTF-8")}&page=1&pagesize=10&showtype=1",
                    "http://mobilecdn.kugou.com/"
                )?.let {
                    val songs = org.json.JSONObject(it).optJSONObject("data")
                        ?.optJSONArray("info") ?: return@let null
                    var bestHash = ""
                    var bestAlbum = ""
                    var bestScore = Int.MIN_VALUE
                    for (i in 0 until songs.length()) {
                        val song = songs.getJSONObject(i)
                        val songName = song.optString("songname")
                        val singer = song.optString("singername")
                        // The hit's duration field goes to scoreMatch unchanged as seconds; a
                        // missing field is 0, which disables the duration term.
                        val score = scoreMatch(songName, singer, song.optInt("duration", 0), cleanSong, mainArtist, durationMs)
                        if (score > bestScore) {
                            bestScore = score
                            bestHash = song.optString("hash")
                            bestAlbum = song.optString("album_id")
                        }
                    }
                    // With 55 as the bar, an exact title (60) passes alone, a contained title (42)
                    // needs a duration within 3 s (+25) or an artist match (+30), and an exact
                    // title with a wrong artist (60 - 10 = 50) fails.
                    if (bestScore < 55 || bestHash.isBlank()) return@let null
                    // The second request returns candidates, each carrying an id and an accesskey
                    // used to download its lyrics.
                    httpGetWithReferer(
                        "http://krcs.kugou.com/search?ver=1&man=yes&client=mobi" +
                                "&keyword=${URLEncoder.encode(keyword, "UTF-8")}&duration=" +
                                "&hash=$bestHash&album_audio_id=$bestAlbum",
                        "http://krcs.kugou.com/"
                    )?.let { krcsRaw ->
                        val candidates = org.json.JSONObject(krcsRaw).optJSONArray("candidates")
                            ?: return@let null
                        // The loop label lets a failed download continue straight to the next
                        // candidate from inside the elvis expression.
                        lyricLoop@ for (i in 0 until candidates.length()) {
                            val candidate = candidates.getJSONObject(i)
                            val id = candidate.optString("id")
                            val key = candidate.optString("accesskey")
                            if (id.isBlank() || key.isBlank()) continue
                            val downloadUrl =
                                "http://lyrics.kugou.com/download?ver=1&client=pc" +
                                        "&id=$id&accesskey=$key&fmt=lrc&charset=utf8"
                            // The download's content field is base64 text; below it is decoded as
                            // UTF-8, a leading BOM is removed and CRLF line ends become LF.
                            val content = org.json.JSONObject(
                                httpGetWithReferer(downloadUrl, "http://lyrics.kugou.com/")
                                    ?: continue@lyricLoop
                            ).optString("content")
                            if (content.isBlank()) continue
                            // A candidate whose content is not valid base64 is skipped
                            val lrc = runCatching {
                                android.util.Base64.decode(content, android.util.Base64.DEFAULT)
                                    .toString(Charsets.UTF_8)
                            }.getOrNull()
                                ?.removePrefix("\uFEFF")
                                ?.replace("\r\n", "\n")
                                ?: continue
                            // The first candidate whose decoded text holds a "[00:" tag becomes
                            // this provider's result; if none do, the block yields null.
                            if ("[00:" in lrc) return@let lrc
                        }
                        null
                    }
                }
                // A provider's result returns at once; null falls through to the next provider,
                // then to the next keyword.
                if (resp != null) return resp
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { }
            try {
                // Second provider: its bodies are passed through extractJsonObject before parsing,
                // and all singer names are joined with "/" so scoreMatch's containment test
                // matches any listed singer.
                val resp = httpGetWithReferer(
                    "https://c.y.qq.com/soso/fcgi-bin/client_search_cp" +
                            "?w=${URLEncoder.encode(keyword, "UTF-8")}&format=json&n=10&p=1",
                    "https://y.qq.com/"
                )?.let {
                    val songs = org.json.JSONObject(extractJsonObject(it))
                        .optJSONObject("data")?.optJSONObject("song")?.optJSONArray("list") ?: return@let null
                    var bestId = ""
                    var bestScore = Int.MIN_VALUE
                    for (i in 0 until songs.length()) {
                        val song = songs.getJSONObject(i)
                        val credits = song.optJSONArray("singer")?.let { arr ->
                            (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("name") }.joinToString("/")
                        } ?: ""
                        val songName = song.optString("songname")
                        val score = scoreMatch(songName, credits, song.optInt("interval", 0), cleanSong, mainArtist, durationMs)
                        if (score > bestScore) {
                            bestScore = score
                            bestId = song.optString("songmid")
                        }
                    }
                    if (bestScore < 55 || bestId.isBlank()) return@let null
                    // The lyric request asks for plain text rather than base64, and the result is
                    // accepted only when it holds a "[00:" tag.
                    org.json.JSONObject(extractJsonObject(
                        httpGetWithReferer(
                            "https://c.y.qq.com/lyric/fcgi-bin/fcg_query_lyric_new.fcg" +
                                    "?songmid=$bestId&format=json&nobase64=1&g_tk=5381",
                            "https://y.qq.com/portal/player.html"
                        ) ?: return@let null
                    )).optString("lyric").takeIf { lyric -> "[00:" in lyric }
                }
                if (resp != null) return resp
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { }
            try {
                // Third provider: durations come in milliseconds and are integer-divided to whole
                // seconds before scoring.
                val resp = httpGetWithReferer(
                    "https://music.163.com/api/search/get/web" +
                            "?s=${URLEncoder.encode(keyword, "UTF-8")}&type=1&offset=0&limit=10",
                    "https://music.163.com/"
                )?.let {
                    val songs = org.json.JSONObject(it).optJSONObject("result")
                        ?.optJSONArray("songs") ?: return@let null
                    var bestId = 0L
                    var bestScore = Int.MIN_VALUE
                    for (i in 0 until songs.length()) {
                        val song = songs.getJSONObject(i)
                        val credits = song.optJSONArray("artists")?.let { arr ->
                            (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("name") }.joinToString("/")
                        } ?: ""
                        val songName = song.optString("name")
                        val score = scoreMatch(songName, credits, (song.optLong("duration", 0) / 1000).toInt(),
                            cleanSong, mainArtist, durationMs)
                        if (score > bestScore) {
                            bestScore = score
                            bestId = song.optLong("id")
                        }
                    }
                    // An id of 0, the starting value, means no hit was scored, so nothing is
                    // fetched.
                    if (bestScore < 55 || bestId <= 0L) return@let null
                    org.json.JSONObject(httpGetWithReferer(
                        "https://music.163.com/api/song/lyric?id=$bestId&lv=1&kv=1&tv=-1",
                        "https://music.163.com/"
                    ) ?: return@let null).optJSONObject("lrc")
                        ?.optString("lyric").orEmpty().takeIf { lyric -> "[00:" in lyric }
                }
                if (resp != null) return resp
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { }
        }
        return null
    }
    /**
     * Ranks a search hit: exact normalized title 60, containment either way 42, distinct-character
     * overlap of at least 0.8 gives 30 and of at least 0.6 gives 14, and anything weaker returns
     * -100 at once. Artist and duration terms are then added, giving a maximum of 60 + 30 + 25 =
     * 115.
     */
    fun scoreMatch(title: String, singer: String, durationSec: Int, wantTitle: String, wantArtist: String, wantDurationMs: Long): Int {
        val got = normalizeForMatch(title)
        val want = normalizeForMatch(wantTitle)
        // A title that normalizes to empty, such as one made only of punctuation, can never match.
        if (got.isEmpty() || want.isEmpty()) return -100
        var score = -100
        if (got == want) {
            score = 60
        } else if (got.contains(want) || want.contains(got)) {
            score = 42
        } else {
            // Share of the wanted title's distinct characters that appear in the candidate
            val hits = want.toSet().count { got.indexOf(it) >= 0 }
            // Example: a wanted title with 5 distinct characters, 4 of them found in the hit,
            // gives a ratio of 0.8 and 30 points.
            val ratio = hits.toFloat() / want.toSet().size.coerceAtLeast(1)
            if (ratio >= 0.8f) {
                score = 30
            } else if (ratio >= 0.6f) {
                score = 14
            }
        }
        // The early return keeps artist and duration bonuses from lifting a non-matching title
        // over the acceptance bar.
        if (score < 0) return score
        // The artist term applies only when both normalized artists are non-blank: containment
        // either way adds 30, a hit containing the wanted artist's first two characters adds 8,
        // and otherwise 10 is taken off.
        if (!wantArtist.isBlank()) {
            val gotArtist = normalizeForMatch(singer)
            val wantedArtist = normalizeForMatch(wantArtist)
            if (!gotArtist.isBlank() && !wantedArtist.isBlank()) {
                score += if (gotArtist.contains(wantedArtist) || wantedArtist.contains(gotArtist)) 30
                else if (wantedArtist.firstOrNull() != null && gotArtist.contains(wantedArtist.take(2))) 8
                else -10
            }
        }
        // Skipped when either duration is unknown (zero). Example: wanting 200000 ms against a 204
        // s hit gives a 4000 ms difference and +12; a 30 s difference costs 30.
        if (wantDurationMs > 0L && durationSec > 0) {
            // Multiplying by 1000L does the arithmetic in Long, so large second values cannot
            // overflow Int.
            val diff = abs(durationSec * 1000L - wantDurationMs)
            score += when {
                diff <= 3000L -> 25
                diff <= 8000L -> 12
                diff > 25000L -> -30
                else -> 0
            }
        }
        return score
    }
    /**
     * Lowercases with the root locale and deletes whitespace, ASCII punctuation and the listed
     * full-width brackets, CJK punctuation, quotes, dashes and tildes, so "Hello, World!" becomes
     * "helloworld".
     */
    fun normalizeForMatch(s: String): String =
        s.lowercase(Locale.ROOT)
            .replace(Regex("[\\s\\p{Punct}\uff08\uff09()\u3010\u3011\\[\\]\u00b7\u3001,\uff0c\u3002!\uff01?\uff1f~\uff5e\u2014\\-\u201c\u201d\"']"), "")
    /**
     * Returns the body read as UTF-8 for a 2xx status, and null for any other status or any
     * exception. The early return leaves the whole function, and finally disconnects on every
     * path.
     */
    fun httpGet(url: String): String? {
        return runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 8000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120 Mobile Safari/537.36")
            connection.setRequestProperty("Accept", "*/*")
            try {
                if (connection.responseCode !in 200..299) return null
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }
    /**
     * Same contract as httpGet, with shorter connect and read timeouts and a Referer header; every
     * provider request in fetchOnlineLyrics goes through it.
     */
    fun httpGetWithReferer(url: String, referer: String): String? {
        return runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 4000
            connection.readTimeout = 5000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120 Mobile Safari/537.36")
            connection.setRequestProperty("Referer", referer)
            connection.setRequestProperty("Accept", "*/*")
            try {
                if (connection.responseCode !in 200..299) return null
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }
    /**
     * Form encoding in UTF-8, so a space becomes '+'.
     */
    fun urlEncode(s: String): String = URLEncoder.encode(s, "UTF-8")
    /**
     * Exceptions thrown by the QR writer reach the caller unchanged.
     */
    @JvmStatic fun encodeQr(contents: String, width: Int, height: Int, hints: Map<EncodeHintType, *>?): BitMatrix =
        QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints)
    /**
     * One cache file per track id, under a fixed directory, with the id used verbatim in the file
     * name.
     */
    fun lyricCacheFile(trackId: String): File = File("/sdcard/SelsaNor/lyrics_cache", "luna_$trackId.lrc")
    /**
     * A non-blank cached file is returned without any network call. Otherwise it downloads the
     * share page, cuts out the lyrics object, rewrites its sentences as LRC lines, and writes the
     * result to the cache before returning it. Any failure before the cache write gives null.
     */
    @JvmStatic fun fetchLunaLyrics(trackId: String): String? {
        if (trackId.isBlank()) return null
        val cacheFile = lyricCacheFile(trackId)
        if (cacheFile.exists()) {
            val cached = runCatching { cacheFile.readText(Charsets.UTF_8) }.getOrNull()
            if (cached != null && !cached.isBlank()) return cached
        }
        val lyrics = runCatching {
            if (trackId.isBlank()) return@runCatching null
            val page = httpGet("https://music.douyin.com/qishui/share/track?track_id=$trackId")
                ?: return@runCatching null
            // Cut the JSON object following "lyrics": by matching braces outside string literals
            var lyricsJson: String? = null
            // keyAt + 9 steps past the nine characters of "lyrics": so the search starts after the
            // key.
            val keyAt = page.indexOf("\"lyrics\":")
            if (keyAt >= 0) {
                val open = page.indexOf('{', keyAt + 9)
                if (open >= 0) {
                    // Tracking string state and backslash escapes keeps braces inside string
                    // values from counting. Example: {"t":"a}b"} ends at its final brace, not at
                    // the quoted one.
                    var inString = false
                    var escaped = false
                    var depth = 0
                    for (idx in open until page.length) {
                        val ch = page[idx]
                        if (inString) {
                            if (escaped) {
                                escaped = false
                            } else if (ch == '\\') {
                                escaped = true
                            } else if (ch == '"') {
                                inString = false
                            }
                        } else if (ch == '"') {
                            inString = true
                        } else if (ch == '{') {
                            depth++
                        } else if (ch == '}' && --depth == 0) {
                            lyricsJson = page.substring(open, idx + 1)
                            break
                        }
                    }
                }
            }
            val sentences = JSONObject(lyricsJson ?: return@runCatching null).optJSONArray("sentences")
            if (sentences == null || sentences.length() == 0) return@runCatching null
            val builder = StringBuilder(sentences.length() * 32)
            for (i in 0 until sentences.length()) {
                val sentence = sentences.optJSONObject(i) ?: continue
                // Embedded line breaks become spaces, so each sentence stays on one LRC line.
                val line = sentence.optString("text").replace("\r", " ").replace("\n", " ").trim()
                if (line.isEmpty()) continue
                // Fractional start times are truncated and negative ones clamped to 0.
                val startMs = sentence.optDouble("startMs", 0.0).toLong().coerceAtLeast(0L)
                // Example: 83456 ms gives 1 minute, 23 seconds and 456 ms, written as [01:23.456].
                builder.append(String.format("[%02d:%02d.%03d]", startMs / 60000, startMs % 60000 / 1000, startMs % 1000))
                builder.append(line)
                builder.append('\n')
            }
            val lrc = builder.toString()
            // Requires at least one line stamped within the first minute, the same acceptance test
            // used for online lyrics.
            if ("[00:" in lrc) lrc else null
        }.getOrNull() ?: return null
        // Caching is best effort: a failed mkdirs or write is ignored and the lyrics are still
        // returned.
        try {
            val dir = File("/sdcard/SelsaNor/lyrics_cache")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            lyricCacheFile(trackId).writeText(lyrics, Charsets.UTF_8)
        } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { }
        return lyrics
    }
    /**
     * Turns LRC text into lines sorted by start time. Metadata tags set title, artist and offset;
     * each time tag yields a line, with per-word timing when word tags are present. Noise lines
     * and a leading header line are then dropped, and end times are filled in. The offset is
     * returned as read and is not applied to any time.
     */
    fun parseLrc(raw: String): Timeline {
        // Breaking at "][" puts back-to-back tags, such as [ti:x][ar:y], on separate lines so each
        // one is matched on its own.
        val text = if ("][" in raw) raw.replace(Regex("\\](?=\\[[A-Za-z]+:)"), "]\n") else raw
        val parsed = ArrayList<LyricLine>(256)
        var title = ""
        var artist = ""
        var offset = 0L
        for (rawLine in text.lineSequence()) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue
            // Only ti, ar and offset are kept; other keys are ignored, and a non-numeric offset
            // becomes 0. A metadata line is still checked for time tags below.
            val meta = LrcPatterns.META_TAG.find(line)
            if (meta != null) {
                when (meta.groupValues[1].lowercase(Locale.ROOT)) {
                    "ti" -> title = meta.groupValues[2].trim()
                    "ar" -> artist = meta.groupValues[2].trim()
                    "offset" -> offset = meta.groupValues[2].trim().toLongOrNull() ?: 0L
                }
            }
            val tags = LrcPatterns.TIME_TAG.findAll(line).toList()
            if (tags.isEmpty()) continue
            // Content is the text after the last time tag; a line with exactly one tag and no text
            // is dropped.
            val content = line.substring(tags.last().range.last + 1).trim()
            if (content.isEmpty() && tags.size == 1) continue
            for (tag in tags) {
                val minutes = tag.groupValues[1].toLongOrNull() ?: 0L
                val seconds = tag.groupValues[2].toLongOrNull() ?: 0L
                val fraction = tag.groupValues[3]
                // One or two fraction digits are tenths or hundredths of a second
                var millis = 0L
                if (fraction.isNotEmpty()) {
                    millis = fraction.toLongOrNull() ?: 0L
                    when (fraction.length) {
                        1 -> millis *= 100
                        2 -> millis *= 10
                    }
                }
                // Example: [01:02.5] has fraction "5", which becomes 500 ms, so start = 2000 +
                // 60000 + 500 = 62500; a three-digit fraction is used as milliseconds directly.
                val start = seconds * 1000 + minutes * 60000 + millis
                // Each word tag's first group is added to the line start and its second is used as
                // the duration. A word's text runs from its tag to the next tag or the end of the
                // content, and every word lasts at least 120 ms. Example: a line at 10000 with a
                // tag of offset 300 and duration 50 gives a word from 10300 to 10420.
                val wordTags = LrcPatterns.WORD_TAG.findAll(content).toList()
                val lyricLine = if (wordTags.isEmpty()) {
                    // A plain line gets end = start for now; the real end is set after sorting.
                    LyricLine(start, start, LrcPatterns.STRIP_TAGS.replace(content, "").trim())
                } else {
                    val words = ArrayList<WordTiming>(wordTags.size)
                    for ((index, wordTag) in wordTags.withIndex()) {
                        val from = wordTag.range.last + 1
                        val to = if (index + 1 < wordTags.size) wordTags[index + 1].range.first else content.length
                        val wordText = content.substring(from, to).trim()
                        val wordOffset = wordTag.groupValues[1].toLongOrNull() ?: 0L
                        val wordDuration = wordTag.groupValues[2].toLongOrNull() ?: 0L
                        if (wordText.isNotEmpty()) {
                            val wordStart = start + wordOffset
                            words.add(WordTiming(wordStart, wordDuration.coerceAtLeast(120L) + wordStart, wordText))
                        }
                    }
                    // If every word text was blank, the line falls back to plain text with the
                    // tags stripped.
                    if (words.isEmpty()) {
                        LyricLine(start, start, LrcPatterns.STRIP_TAGS.replace(content, "").trim())
                    } else {
                        // Word texts are joined with no separator, and the line ends where its
                        // last word ends; the fifth argument is true only on this path.
                        LyricLine(start, words.last().endMs, words.joinToString("") { it.text }, words, true)
                    }
                }
                parsed.add(lyricLine)
            }
        }
        // sortedBy is stable, so lines with equal start times keep their file order.
        val sorted = parsed.filter { !LyricFilter.isMetadataLine(it.text) }.sortedBy { it.startMs }.toMutableList()
        // Drop a leading "artist - title" header line
        if (sorted.isNotEmpty()) {
            val first = sorted[0].text.trim()
            var header = false
            if (first.isNotEmpty()) {
                // When both ti and ar are known, the first line is dropped only if it equals one
                // of the six artist/title combinations, ignoring case.
                if (!title.isBlank() && !artist.isBlank() && listOf(
                        "$artist - $title", "$title - $artist", "$artist-$title",
                        "$title-$artist", "$artist $title", "$title $artist"
                    ).any { it.equals(first, ignoreCase = true) }
                ) {
                    header = true
                } else if (title.isBlank() && artist.isBlank() && first.length <= 40 && !first.contains("：")
                    && first.count { it == '-' } == 1
                ) {
                    val parts = first.split(" - ")
                    header = parts.size == 2 && parts.none { it.isBlank() }
                }
            }
            if (header) sorted.removeAt(0)
        }
        // A word-timed line ends at its last word. Any other line ends at the next line's start,
        // or 4000 ms after its own start if it is last. Every line is then stretched to at least
        // 800 ms. Example: lines at 1000 and 1500 make the first end at 1800, overlapping the
        // second.
        val timed = sorted.mapIndexed { index, line ->
            val end = if (line.words.isNotEmpty()) {
                (line.words.last() as WordTiming).endMs
            } else {
                sorted.getOrNull(index + 1)?.startMs ?: (4000 + line.startMs)
            }
            LyricLine(line.startMs, end.coerceAtLeast(line.startMs + 800), line.text, line.words, line.isWordByWord)
        }
        return Timeline(timed, title, artist, offset)
    }
    /**
     * Returns the cached list if it was built less than 15 s ago by uptime. Otherwise it rebuilds
     * the list: the fixed actions come first, followed by launchable apps other than this one. The
     * mixed List<Any> holds ShortcutItem and AppEntry entries, so callers must check each element's
     * type.
     */
    fun loadLaunchItems(ctx: Context): List<Any> {
        val now = SystemClock.uptimeMillis()
        val cached = AppDrawer.cachedItems
        if (cached != null) {
            val age = now - AppDrawer.cachedTime
            if (age in 0L until 15000L) return cached as List<Any>
        }
        val pm = ctx.packageManager
        val intent = Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER")
        // distinctBy keeps the first activity per package in query order, before the label sort,
        // so a package with several launcher entries shows once.
        val apps = pm.queryIntentActivities(intent, 0)
            .map { it.activityInfo }
            .filter { it.packageName != ctx.packageName }
            .distinctBy { it.packageName }
            .sortedBy { it.loadLabel(pm).toString() }
            .map { AppEntry(it.packageName, it.loadLabel(pm).toString()) }
        val actions = listOf(
            ShortcutItem(ShortcutAction.SETTINGS, "小爪 设置"),
            ShortcutItem(ShortcutAction.HOME, "返回系统桌面"),
            ShortcutItem(ShortcutAction.RESTART, "重启桌面"),
            ShortcutItem(ShortcutAction.LAYOUT, "切换布局"),
            ShortcutItem(ShortcutAction.SINGLE, "单屏放大"),
            ShortcutItem(ShortcutAction.DUAL, "双画"),
        )
        val items: List<Any> = actions + apps
        AppDrawer.cachedItems = items
        // The timestamp is taken after the query, so the 15 s window starts when the list is
        // ready.
        AppDrawer.cachedTime = SystemClock.uptimeMillis()
        return items
    }
    /**
     * Writes the system brightness mode (1 auto, 0 manual) and, in manual mode, the saved level
     * clamped to 1..255 with 170 as the default. It returns false when settings are missing or
     * when the writes throw, for example without permission to change system settings.
     */
    @JvmStatic fun applySystemBrightness(ctx: Context): Boolean {
        val settings = settingsOf(ctx) ?: return false
        return runCatching {
            val prefs = settings.prefs
            val resolver = ctx.contentResolver
            Settings.System.putInt(resolver, "screen_brightness_mode", if (settings.isAutoBright) 1 else 0)
            if (!settings.isAutoBright) {
                Settings.System.putInt(resolver, "screen_brightness", prefs.getInt("bright_level", 170).coerceIn(1, 255))
            }
            Log.i("ENVFX",
                "brightness: mode=${Settings.System.getInt(resolver, "screen_brightness_mode", -1)}" +
                        " value=${Settings.System.getInt(resolver, "screen_brightness", -1)} (auto=${settings.isAutoBright}" +
                        " want=${prefs.getInt("bright_level", 170)})")
            true
        }.getOrDefault(false)
    }
    /**
     * Does nothing unless vol_mem_on is set. The music stream is set to vol_mem_level (default 8),
     * clamped to the stream maximum, with no UI flags. A failure is swallowed, and a null audio
     * service ends the call.
     */
    @JvmStatic fun restoreVolume(ctx: Context) {
        val settings = settingsOf(ctx) ?: return
        val prefs = settings.prefs
        if (!prefs.getBoolean("vol_mem_on", false)) return
        runCatching {
            val audio = ctx.getSystemService(AudioManager::class.java) ?: return
            val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val target = prefs.getInt("vol_mem_level", 8).coerceIn(0, max)
            val before = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (before != target) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
            }
            Log.i("ENVFX",
                "volume: $before -> ${audio.getStreamVolume(AudioManager.STREAM_MUSIC)} (want=$target max=$max)")
            true
        }
    }
    /**
     * Sets a per-window brightness override: -1 leaves the window on the system brightness, and
     * manual mode maps the level onto 0..1. Example: 170 / 255 ≈ 0.667. The attributes must be
     * assigned back for the change to take effect.
     */
    @JvmStatic fun applyWindowBrightness(window: Window) {
        val settings = getSettingsOrNull ?: return
        try {
            val attributes = window.attributes
            attributes.screenBrightness = if (settings.isAutoBright) -1.0f
            else settings.prefs.getInt("bright_level", 170).coerceIn(1, 255) / 255.0f
            window.attributes = attributes
        } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { }
    }
    /**
     * On API 28 and later it reads signing certificates, preferring the current signers and
     * falling back to the signing history; older releases use the legacy signatures field. It
     * returns the SHA-256 of the first certificate as hex, or an empty string when there is none
     * or anything throws.
     */
    fun apkSignatureSha256(context: Context): String = runCatching {
        val pm = context.packageManager
        val pkg = context.packageName
        val cert: ByteArray? = if (Build.VERSION.SDK_INT >= 28) {
            val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
            val signers = info.signingInfo?.apkContentsSigners ?: info.signingInfo?.signingCertificateHistory
            signers?.firstOrNull()?.toByteArray()
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()?.toByteArray()
        }
        if (cert == null) return ""
        @OptIn(ExperimentalStdlibApi::class)
        MessageDigest.getInstance("SHA-256").digest(cert).toHexString()
    }.getOrDefault("")
    /**
     * Until a non-blank token exists, it re-posts itself every 1200 ms while running stays true.
     * Once a token is present it hands it to a PollWorker thread and does not schedule itself
     * again. The Ref holders are shared, so a change to running or token made elsewhere is seen on
     * the next pass.
     */
    @JvmStatic fun pollQrDialog(
        running: BooleanHolder, token: ObjectHolder, handler: Handler, status: TextView,
        dialog: Dialog, session: LineAccessor, counter: IntRef, qrView: ImageView, scale: Float
    ) {
        if (!running.value) return
        val current = token.value as String
        if (current.isBlank()) {
            handler.postDelayed({
                pollQrDialog(running, token, handler, status, dialog, session, counter, qrView, scale)
            }, 1200L)
            return
        }
        Thread(PollWorker(handler, current, running, status, dialog, session, counter, token, qrView, scale)).start()
    }
    /**
     * Rounds to the nearest Int, with halves going up; for example, scale 1.5 and value 15 give
     * 23.
     */
    @JvmStatic fun roundScaled(scale: Float, value: Int): Int = Math.round(value * scale)
    /**
     * The cast throws if the application object is not a SelsaNorApp.
     */
    @JvmStatic fun appOf(ctx: Context): SelsaNorApp = ctx.applicationContext as SelsaNorApp
    /**
     * Same lookup as appOf(...).config, but any failure yields null instead of throwing.
     */
    fun settingsOf(context: Context): PrefsStore? = try {
        (context.applicationContext as SelsaNorApp).config
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { null }
    /**
     * Throws IllegalArgumentException while SelsaNorApp.instance is still null.
     */
    @JvmStatic fun requireSelsaNorApp(): SelsaNorApp = requireNotNull(SelsaNorApp.instance) { "SelsaNorApp 尚未初始化" }
    /**
     * A property recomputed on every read; most color getters go through it, so they return
     * defaults until the application instance is set.
     */
    @JvmStatic @get:JvmName("getSettingsOrNull") val getSettingsOrNull: PrefsStore? get() = try { requireSelsaNorApp().config } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { null }
    /**
     * Joins the char-string form of every signature with "|", so two packages compare equal only
     * when their full signature lists match; any exception gives an empty string.
     */
    fun getSignatureHash(pm: android.content.pm.PackageManager, pkg: String): String = try {
        pm.getPackageInfo(pkg, android.content.pm.PackageManager.GET_SIGNATURES)
            ?.signatures?.joinToString("|") { it.toCharsString() } ?: ""
    } catch (e: Exception) { "" }
    /**
     * Gathers privilege flags: running as uid 1000; signatures equal to the "android" package's,
     * both lists required non-empty; the Shizuku manager package being installed; and an su binary
     * found on PATH or in two fixed directories. The SDK level is included as well.
     */
    @JvmStatic fun resolveRootInfo(ctx: android.content.Context): Capability {
        val pm = ctx.packageManager
        val selfHash = getSignatureHash(pm, ctx.packageName)
        val androidHash = getSignatureHash(pm, "android")
        val signedPrivileged = selfHash.isNotEmpty() &&
            androidHash.isNotEmpty() && selfHash == androidHash
        val shizuku = try {
            // Only checks that the package is installed, not that it is running or has granted
            // anything.
            pm.getPackageInfo("moe.shizuku.privileged.api", 0); true
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) { false }
        val systemUid = android.os.Process.myUid() == 1000
        val su = try {
            val path = System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator)
            path.any { java.io.File(it, "su").canExecute() } ||
                java.io.File("/system/xbin/su").exists() ||
                java.io.File("/system/bin/su").exists()
        } catch (e: Exception) { false }
        return Capability(systemUid, signedPrivileged, shizuku, su, Build.VERSION.SDK_INT)
    }
    /**
     * Picks the first usable backend in a fixed order: system uid, then a ready Shizuku shell,
     * then root via su, else NONE. It may start an asynchronous Shizuku bind and may block for up
     * to 1.8 s on an su probe.
     */
    @JvmStatic fun resolveShellBackend(ctx: Context): CommandShell {
        // Running as uid 1000 (system) allows commands without Shizuku or root.
        if (android.os.Process.myUid() == 1000) return ShellChannel.SYSTEM
        // Double-checked creation under a lock on ShizukuShell, so concurrent callers share one
        // instance built on the application context.
        val shell = ShizukuShell.instance ?: synchronized(ShizukuShell::class.java) {
            ShizukuShell.instance ?: ShizukuShell(ctx.applicationContext).also { ShizukuShell.instance = it }
        }
        // The binding flag stops a second bind request while one is pending; it is set only when
        // Shizuku answers and permission is granted.
        if (!shell.bound && shell.shellService == null) {
            val granted = try {
                Shizuku.pingBinder() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) { false }
            if (granted) {
                shell.bound = true
                runCatching {
                    val component = ComponentName(shell.context.packageName, ShellBinder::class.java.name)
                    // The bind result arrives later through shell.connection, so isReady below
                    // only sees a service whose connection callback has already run.
                    Shizuku.bindUserService(
                        Shizuku.UserServiceArgs(component).daemon(false).processNameSuffix("shell")
                            .debuggable(false).version(1),
                        shell.connection
                    )
                    Log.i("SelsaNorShell", "bindUserService requested")
                }.exceptionOrNull()?.let {
                    // Clearing the flag after a failed request lets a later call try to bind
                    // again.
                    shell.bound = false
                    Log.w("SelsaNorShell", "bind failed", it)
                }
            }
        }
        if (shell.isEnabled()) return shell
        // A RootShell already marked granted is used directly. Otherwise, unless it is marked
        // failed, and only when su exists, a one-off "su -c id" probe decides.
        val root = RootShell()
        var rooted = false
        if (root.suFound) {
            rooted = true
        } else if (!root.execBlocked && root.hasSuBinary()) {
            try {
                val process = ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start()
                // A probe that has not exited within 1800 ms is killed and marked failed, so a
                // pending root prompt cannot stall this call longer than that.
                if (!process.waitFor(1800L, TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly()
                    root.execBlocked = true
                } else {
                    // Root is accepted only when the merged output reports uid=0; any other
                    // output, or an exception, marks the shell failed.
                    val ok = process.inputStream.bufferedReader(Charsets.UTF_8).readText().contains("uid=0")
                    root.suFound = ok
                    if (!ok) root.execBlocked = true
                    rooted = ok
                }
            } catch (e: Exception) {
                root.execBlocked = true
            }
        }
        return if (rooted) root else ShellChannel.NONE
    }
    /** Dark text colours of the light desktop tiles: 0xFF1B1F27 for primary and 0xFF566070 for secondary text. */
    @JvmStatic fun primaryTextColor(): Int = 0xFF1B1F27.toInt()
    @JvmStatic fun secondaryTextColor(): Int = 0xFF566070.toInt()
    // Kotlin runtime and stdlib helpers that Java calls on this object, under the names it uses.
    @JvmStatic fun checkParameterNotNull(value: Any?, name: String) = Intrinsics.checkNotNullParameter(value, name)
    @JvmStatic fun checkNotNullExpressionValue(value: Any?, expression: String) = Intrinsics.checkNotNullExpressionValue(value, expression)
    @JvmStatic fun requireNonNullMessage(value: Any?, expression: String) = Intrinsics.checkNotNullExpressionValue(value, expression)
    @JvmStatic fun checkNotNull(value: Any?) = Intrinsics.checkNotNull(value)
    @JvmStatic fun checkNotNull(value: Any?, message: String) = Intrinsics.checkNotNull(value, message)
    @JvmStatic fun throwUninitialized(propertyName: String) = Intrinsics.throwUninitializedPropertyAccessException(propertyName)
    @JvmStatic fun equalsNullable(a: Any?, b: Any?): Boolean = Intrinsics.areEqual(a, b)
    @JvmStatic fun areEqual(a: Any?, b: Any?): Boolean = Intrinsics.areEqual(a, b)
    @JvmStatic fun compareNullable(a: Comparable<*>?, b: Comparable<*>?): Int = compareValues(a, b)
    @JvmStatic fun clampInt(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
    @JvmStatic fun coerceIn(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
    @JvmStatic fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
    @JvmStatic fun clampFloat(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)
    @JvmStatic fun maxFloat(value: Float, min: Float): Float = value.coerceAtLeast(min)
    @JvmStatic fun atLeast(value: Float, min: Float): Float = value.coerceAtLeast(min)
    @JvmStatic fun atMost(value: Float, max: Float): Float = value.coerceAtMost(max)
    @JvmStatic fun range(value: Float, max: Float): Float = value.coerceAtMost(max)
    @JvmStatic fun maxLong(value: Long, min: Long): Long = value.coerceAtLeast(min)
    @JvmStatic fun coerceAtLeast(value: Long, min: Long): Long = value.coerceAtLeast(min)
    @JvmStatic fun singletonListOf(element: Any?): List<Any?> = listOf(element)
    @JvmStatic fun setOfValues(elements: Array<out Any?>): Set<Any?> = elements.toSet()
    @JvmStatic fun indicesRange(from: Int, until: Int): IntRange2 = if (until <= Int.MIN_VALUE) IntRange2.EMPTY else IntRange2(from, until - 1, 1)
    @JvmStatic fun closeWith(closeable: java.io.Closeable?, cause: Throwable?) { if (cause == null) closeable?.close() else try { closeable?.close() } catch (e: Throwable) { cause.addSuppressed(e) } }
    @JvmStatic fun closeFinally(closeable: java.io.Closeable?, cause: Throwable?) = closeWith(closeable, cause)
    @JvmStatic fun writeTextFile(file: File, text: String, charset: java.nio.charset.Charset) = file.writeText(text, charset)
    @JvmStatic fun readFileText(file: File, charset: java.nio.charset.Charset): String = file.readText(charset)
    @JvmStatic fun readText(file: File, charset: java.nio.charset.Charset): String = file.readText(charset)
}
