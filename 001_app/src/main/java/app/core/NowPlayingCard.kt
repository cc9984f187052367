/*
 * Draws a now-playing media card from the inherited `snapshot` media and lyric data, and turns
 * taps on it into playback commands, an app launch or a player-pick broadcast. `drawContent` picks
 * a tall or a wide layout. While drawing, it fills the hit rectangles that `dispatchTouchEvent`
 * tests later, so taps only map correctly after at least one draw. The background gradient comes
 * from sampling the cover bitmap and is kept until a different bitmap instance arrives. Playback
 * commands go first to an active media session controller, preferring the package stored in
 * preferences, and fall back to raw key events sent through `AudioManager`.
 */
package app.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.media.AudioManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.view.KeyEvent
import android.view.MotionEvent
import app.core.UiUtilsKt.ellipsize
import dev.selsanor.launcher.media.MediaListenerService

class NowPlayingCard(context: Context) : SnapshotView(context) {
    private val titlePaint = textPaint(ctx.dpToPx(19f), 0xFFF6F8FF.toInt(), bold = true)
    private val artistPaint = textPaint(ctx.dpToPx(15f), 0xFF7BF0B0.toInt(), bold = true)
    private val labelPaint = textPaint(ctx.dpToPx(11f), 0x99A8B6CC.toInt())
    private val lyricPaint = textPaint(ctx.dpToPx(12.5f), 0x99B9C6DC.toInt())
    private val timePaint = textPaint(ctx.dpToPx(10.5f), 0x99A8B6CC.toInt())
    private val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = ctx.dpToPx(1.2f); color = 0x26FFFFFF }
    private val trackPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0x33FFFFFF)
    private val progressPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, Color.WHITE)
    private val discPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0x1FFFFFFF)
    private val ringPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, Color.WHITE)
    private val iconPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xFFE9EEFA.toInt())
    private val iconFillPaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0xFF17202F.toInt())
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val coverShadePaint = UiUtils.createPaint(Paint.ANTI_ALIAS_FLAG, 0x33000000)
    /**
     * Shared by `drawContent` and `drawCover`. `drawCover` can reset it safely because the outer
     * rounded clip has already been applied to the canvas.
     */
    private val clipPath = Path()
    /**
     * Holds the cover bounds, and also serves as the tap target that launches the player app.
     */
    private val appRect = RectF()
    /**
     * Button bounds are recomputed on every draw and read by both `drawControls` and
     * `dispatchTouchEvent`.
     */
    private val prevRect = RectF(); private val centerRect = RectF(); private val nextRect = RectF()
    /**
     * Only the tall layout sets this (the wide one empties it); it covers the subtitle row, and a
     * tap on it sends the pick-player broadcast.
     */
    private val pickRect = RectF()
    /**
     * The last cover whose colours were sampled. It is compared by identity, so sampling runs once
     * per new bitmap object rather than on every frame.
     */
    private var coverBitmap: Bitmap? = null
    private var bgColorStart = 0xFF16223C.toInt()
    private var bgColorEnd = 0xFF0B1220.toInt()

    init { setDarkCard(true) }

    override fun drawContent(canvas: Canvas, rect: RectF) {
        val media = snapshot.media
        val lyric = snapshot.lyric
        val cover = media.bitmap
        // With no cover, the default gradient is restored and the cached bitmap is dropped, so a
        // later cover is sampled again.
        if (cover == null) {
            bgColorStart = 0xFF16223C.toInt(); bgColorEnd = 0xFF0B1220.toInt(); coverBitmap = null
        } else if (coverBitmap !== cover) {
            coverBitmap = cover
            // Derive the background gradient from the average colour of a sparse pixel grid of the cover
            try {
                // The cover is sampled on a grid of about 8 by 8 points, starting half a step in.
                // A 512-pixel width gives step 64 and samples x = 32, 96, …, 480. Below 8 pixels
                // the step becomes 1, so every pixel is read.
                val stepX = (cover.width / 8).coerceAtLeast(1)
                val stepY = (cover.height / 8).coerceAtLeast(1)
                // Long accumulators keep the channel sums from overflowing.
                var r = 0L; var g = 0L; var b = 0L; var count = 0
                var y = stepY / 2
                while (y < cover.height) {
                    var x = stepX / 2
                    while (x < cover.width) {
                        val p = cover.getPixel(x, y)
                        // `getPixel` returns a packed ARGB int; the alpha byte is ignored.
                        r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF; count++
                        x += stepX
                    }
                    y += stepY
                }
                // A zero-sized bitmap leaves `count` at 0, which keeps whatever gradient colours
                // were already set.
                if (count > 0) {
                    val ar = (r / count).toInt(); val ag = (g / count).toInt(); val ab = (b / count).toInt()
                    // The start colour is a darkened average and the end colour a much darker one,
                    // with blue scaled slightly more. An average of (200,100,50) gives a start of
                    // (110,55,30) and an end of (36,18,11).
                    bgColorStart = (0xFF shl 24) or (scaleChannel(0.55f, ar) shl 16) or (scaleChannel(0.55f, ag) shl 8) or scaleChannel(0.60f, ab)
                    bgColorEnd = (0xFF shl 24) or (scaleChannel(0.18f, ar) shl 16) or (scaleChannel(0.18f, ag) shl 8) or scaleChannel(0.22f, ab)
                }
            } catch (_: Throwable) {}
        }
        // Everything up to `restoreToCount` is clipped to the rounded card. The border is drawn
        // after the restore so that its stroke is not clipped.
        val save = canvas.save()
        clipPath.reset(); clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        // The shader is cleared right after use so `drawCover` can reuse `placeholderPaint` as a
        // solid colour.
        placeholderPaint.shader = LinearGradient(rect.left, rect.top, rect.right, rect.bottom, intArrayOf(bgColorStart, bgColorEnd), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
        canvas.drawRect(rect, placeholderPaint); placeholderPaint.shader = null

        // Picks the layout from the aspect ratio. A 400×360 card gives 360 > 340, so the tall
        // layout is used.
        val isTall = rect.height() > rect.width() * 0.85f
        if (isTall) {
            // The cover is a square limited both by the inner width and by 46% of the height.
            val coverSize = minOf(rect.width().toFloat() - pad * 2f, rect.height() * 0.46f)
            val coverLeft = rect.centerX() - coverSize / 2f
            val coverTop = rect.top + pad * 1.2f
            appRect.set(coverLeft, coverTop, coverLeft + coverSize, coverTop + coverSize)

            // A soft reflection under the cover. It fades from translucent white to transparent,
            // runs from 20% of the cover above its bottom edge to 45% below it, and is 10% wider
            // on each side.
            val shdH = coverSize * 0.2f; val shdDepth = coverSize * 0.45f
            gradientPaint.shader = LinearGradient(appRect.centerX(), appRect.bottom - shdH, appRect.centerX(), appRect.bottom + shdDepth, intArrayOf(0x55FFFFFF, 0x00FFFFFF), null, Shader.TileMode.CLAMP)
            canvas.drawRect(RectF(appRect.left - coverSize * 0.1f, appRect.bottom - shdH, appRect.right + coverSize * 0.1f, appRect.bottom + shdDepth), gradientPaint)
            gradientPaint.shader = null

            drawCover(canvas, appRect, ctx.dpToPx(16f))

            var textY = appRect.bottom + ctx.dpToPx(26f)
            // The size is set again on every draw, so the title size stays fixed for each
            // tall-layout pass.
            titlePaint.textSize = ctx.dpToPx(19f)
            // The text is centred by measuring the ellipsized string rather than the raw title.
            canvas.drawText(ellipsize(rect.width() - pad*2f, titlePaint, media.title.ifBlank { "未在播放" }), rect.centerX() - titlePaint.measureText(ellipsize(rect.width() - pad*2f, titlePaint, media.title.ifBlank { "未在播放" })) / 2f, textY, titlePaint)
            textY += ctx.dpToPx(20f)
            val sub = "${media.artist.ifBlank { "—" } } · ${getSourceLabel()}"
            canvas.drawText(ellipsize(rect.width() - pad*2f, labelPaint, sub), rect.centerX() - labelPaint.measureText(ellipsize(rect.width() - pad*2f, labelPaint, sub)) / 2f, textY, labelPaint)
            // The hit area spans the inner width, from 14dp above the subtitle baseline to 8dp
            // below it.
            pickRect.set(rect.left + pad, textY - ctx.dpToPx(14f), rect.right - pad, textY + ctx.dpToPx(8f))

            textY += ctx.dpToPx(30f)
            // A fixed hint line is shown only when there is neither a current nor a previous lyric
            // line.
            if (lyric.current.isBlank() && lyric.prev1.isBlank()) {
                canvas.drawText("播放后这里显示歌词", rect.centerX() - lyricPaint.measureText("播放后这里显示歌词") / 2f, textY + ctx.dpToPx(6f), lyricPaint)
            } else {
                if (lyric.prev1.isNotBlank()) {
                    canvas.drawText(ellipsize(rect.width() - pad*2f, lyricPaint, lyric.prev1), rect.centerX() - lyricPaint.measureText(ellipsize(rect.width() - pad*2f, lyricPaint, lyric.prev1)) / 2f, textY, lyricPaint)
                }
                // The current lyric line uses the accent paint and sits 22dp below the previous
                // line.
                canvas.drawText(ellipsize(rect.width() - pad*2f, artistPaint, lyric.current), rect.centerX() - artistPaint.measureText(ellipsize(rect.width() - pad*2f, artistPaint, lyric.current)) / 2f, textY + ctx.dpToPx(22f), artistPaint)
            }

            // The controls are anchored from the bottom edge, and the progress bar is then placed
            // above them.
            textY = rect.bottom - pad - ctx.dpToPx(30f)
            val btnSize = ctx.dpToPx(26f)
            // The play/pause button has a 26dp radius, and the side buttons have a 19dp radius at
            // 46dp from the centre.
            centerRect.set(rect.centerX() - btnSize, textY - btnSize, rect.centerX() + btnSize, textY + btnSize)
            val ctrlR = ctx.dpToPx(19f); val offset = ctx.dpToPx(46f)
            prevRect.set(rect.centerX() - offset - ctrlR, textY - ctrlR, rect.centerX() - offset + ctrlR, textY + ctrlR)
            nextRect.set(rect.centerX() + offset - ctrlR, textY - ctrlR, rect.centerX() + offset + ctrlR, textY + ctrlR)

            textY = textY - btnSize - ctx.dpToPx(26f)
            val progL = rect.left + pad; val progR = rect.right - pad
            canvas.drawRoundRect(RectF(progL, textY, progR, textY + ctx.dpToPx(4f)), ctx.dpToPx(2f), ctx.dpToPx(2f), trackPaint)
            // A zero duration is coerced to 1 to avoid dividing by zero, and the fraction is
            // clamped to 0..1. For example, position 90000 with duration 180000 gives 0.5.
            val p = (media.position.toFloat() / media.duration.coerceAtLeast(1L)).coerceIn(0f, 1f)
            val pEdge = progL + (progR - progL) * p
            canvas.drawRoundRect(RectF(progL, textY, pEdge, textY + ctx.dpToPx(4f)), ctx.dpToPx(2f), ctx.dpToPx(2f), progressPaint)
            canvas.drawCircle(pEdge, textY + ctx.dpToPx(2f), ctx.dpToPx(4.5f), progressPaint)

            canvas.drawText(formatTime(media.position), progL, textY + ctx.dpToPx(18f), timePaint)
            val du = formatTime(media.duration)
            canvas.drawText(du, progR - timePaint.measureText(du), textY + ctx.dpToPx(18f), timePaint)
            drawControls(canvas, media.playing)
        } else {
            // In the wide layout the cover takes the full inner height, capped at 32% of the
            // width. It has no pick area, so one left by an earlier tall pass is cleared.
            pickRect.setEmpty()
            val coverSize = minOf(rect.height().toFloat() - pad * 2f, rect.width() * 0.32f)
            appRect.set(rect.left + pad, rect.centerY() - coverSize/2f, rect.left + pad + coverSize, rect.centerY() + coverSize/2f)
            drawCover(canvas, appRect, ctx.dpToPx(10f))

            val ctrlR = ctx.dpToPx(17f); val gap = ctx.dpToPx(10f)
            // The buttons are laid out from the right edge leftward: next, then play/pause, then
            // previous, with 10dp gaps.
            nextRect.set(rect.right - pad - ctrlR * 2f, rect.centerY() - ctrlR, rect.right - pad, rect.centerY() + ctrlR)
            centerRect.set(nextRect.left - gap - ctrlR * 2f, rect.centerY() - ctrlR, nextRect.left - gap, rect.centerY() + ctrlR)
            prevRect.set(centerRect.left - gap - ctrlR * 2f, rect.centerY() - ctrlR, centerRect.left - gap, rect.centerY() + ctrlR)

            val textX = appRect.right + ctx.dpToPx(14f)
            // The text stops 14dp before the previous button but keeps at least 50dp, even if that
            // overlaps the buttons.
            val safeTextWidth = (prevRect.left - ctx.dpToPx(14f) - textX).coerceAtLeast(ctx.dpToPx(50f))
            canvas.drawText(ellipsize(safeTextWidth, titlePaint, media.title.ifBlank { "未在播放" }), textX, rect.centerY() - ctx.dpToPx(16f), titlePaint)
            canvas.drawText(ellipsize(safeTextWidth, labelPaint, getSourceLabel()), textX, rect.centerY() - ctx.dpToPx(1f), labelPaint)
            // The third line shows the current lyric and falls back to the artist.
            canvas.drawText(ellipsize(safeTextWidth, artistPaint, lyric.current.ifBlank { media.artist }), textX, rect.centerY() + ctx.dpToPx(19f), artistPaint)

            val py = (media.position.toFloat() / media.duration.coerceAtLeast(1L)).coerceIn(0f, 1f)
            val pL = textX; val pEndMax = prevRect.left - ctx.dpToPx(14f)
            val pY = rect.bottom - pad - ctx.dpToPx(4f)
            canvas.drawRoundRect(RectF(pL, pY, pEndMax, pY + ctx.dpToPx(4f)), ctx.dpToPx(2f), ctx.dpToPx(2f), trackPaint)
            canvas.drawRoundRect(RectF(pL, pY, pL + (pEndMax - pL) * py, pY + ctx.dpToPx(4f)), ctx.dpToPx(2f), ctx.dpToPx(2f), progressPaint)

            drawControls(canvas, media.playing)
        }
        canvas.restoreToCount(save)
        canvas.drawRoundRect(rect, radius, radius, borderPaint)
    }

    /**
     * Reads the cover from `snapshot` again instead of taking it as a parameter, so the cover
     * drawn always matches the current snapshot.
     */
    private fun drawCover(canvas: Canvas, rect: RectF, corner: Float) {
        val bitmap = snapshot.media.bitmap
        if (bitmap != null) {
            val save = canvas.save()
            clipPath.reset(); clipPath.addRoundRect(rect, corner, corner, Path.Direction.CW)
            canvas.clipPath(clipPath)
            canvas.drawBitmap(bitmap, null, rect, bitmapPaint)
            canvas.restoreToCount(save)
        } else {
            // Safe to use as a solid fill because `drawContent` has already cleared this paint's
            // shader.
            placeholderPaint.color = 0xFF2A3550.toInt()
            canvas.drawRoundRect(rect, corner, corner, placeholderPaint)
            // Resets the label size in case it was changed elsewhere.
            labelPaint.textSize = ctx.dpToPx(11f)
            canvas.drawText("无封面", rect.centerX() - labelPaint.measureText("无封面")/2f, rect.centerY() + ctx.dpToPx(4f), labelPaint)
        }
        // A light dark overlay is drawn on both the real cover and the placeholder.
        coverShadePaint.color = 0x22000000
        canvas.drawRoundRect(rect, corner, corner, coverShadePaint)
    }

    /**
     * Relies on the button rectangles that `drawContent` set earlier in the same pass.
     */
    private fun drawControls(canvas: Canvas, isPlaying: Boolean) {
        canvas.drawCircle(prevRect.centerX(), prevRect.centerY(), prevRect.width()/2f, discPaint)
        // The direction argument −1 points the triangle left and 1 points it right; its size is
        // 24% of the button width.
        drawTriangle(prevRect.centerX(), prevRect.centerY(), prevRect.width() * 0.24f, -1, canvas, iconPaint)

        canvas.drawCircle(nextRect.centerX(), nextRect.centerY(), nextRect.width()/2f, discPaint)
        drawTriangle(nextRect.centerX(), nextRect.centerY(), nextRect.width() * 0.24f, 1, canvas, iconPaint)

        canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), centerRect.width()/2f, ringPaint)
        val cr = centerRect.width()/2f
        // While playing, the button shows two pause bars; otherwise it shows a play triangle. With
        // cr = 26, the bars span 2.6 to 8.84 on each side of the centre and are 20.8 tall.
        if (isPlaying) {
            val barOuter = cr * 0.34f; val barH = cr * 0.4f; val barInner = cr * 0.1f
            canvas.drawRoundRect(RectF(centerRect.centerX() - barOuter, centerRect.centerY() - barH, centerRect.centerX() - barInner, centerRect.centerY() + barH), cr*0.08f, cr*0.08f, iconFillPaint)
            canvas.drawRoundRect(RectF(centerRect.centerX() + barInner, centerRect.centerY() - barH, centerRect.centerX() + barOuter, centerRect.centerY() + barH), cr*0.08f, cr*0.08f, iconFillPaint)
        } else {
            val path = Path()
            path.moveTo(centerRect.centerX() - cr * 0.26f, centerRect.centerY() - cr * 0.42f)
            path.lineTo(centerRect.centerX() + cr * 0.42f, centerRect.centerY())
            path.lineTo(centerRect.centerX() - cr * 0.26f, centerRect.centerY() + cr * 0.42f)
            path.close()
            canvas.drawPath(path, iconFillPaint)
        }
    }

    /**
     * The base is 0.6r behind the centre and the tip 0.8r ahead, which shifts the shape so it
     * looks centred.
     */
    private fun drawTriangle(cx: Float, cy: Float, r: Float, direction: Int, canvas: Canvas, paint: Paint) {
        val path = Path()
        if (direction < 0) {
            path.moveTo(cx + r * 0.6f, cy - r); path.lineTo(cx + r * 0.6f, cy + r); path.lineTo(cx - r * 0.8f, cy)
        } else {
            path.moveTo(cx - r * 0.6f, cy - r); path.lineTo(cx - r * 0.6f, cy + r); path.lineTo(cx + r * 0.8f, cy)
        }
        path.close()
        canvas.drawPath(path, paint)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // DOWN is consumed so that the matching UP reaches this view. Other non-UP actions are
        // consumed too, and only UP triggers an action.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) return true
        if (ev.actionMasked != MotionEvent.ACTION_UP) return true

        when {
            // The checks run in order, so a point inside both a button and the cover counts as a
            // button tap.
            prevRect.contains(ev.x, ev.y) -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            centerRect.contains(ev.x, ev.y) -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            nextRect.contains(ev.x, ev.y) -> sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT)
            appRect.contains(ev.x, ev.y) -> {
                // The package saved in preferences takes priority over the package reported in the
                // snapshot.
                val pkg = getPlayerPackage().ifBlank { snapshot.media.packageName }
                if (pkg.isNotBlank()) {
                    try {
                        val intent = ctx.packageManager.getLaunchIntentForPackage(pkg)
                        // `FLAG_ACTIVITY_NEW_TASK` is required when the context starting the
                        // activity is not an Activity.
                        if (intent != null) { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); ctx.startActivity(intent) }
                    } catch (_: Throwable) {}
                }
            }
            pickRect.contains(ev.x, ev.y) -> try {
                // `setPackage` limits delivery of the broadcast to this app's own receivers.
                ctx.sendBroadcast(Intent("dev.selsanor.launcher.PICK_PLAYER").setPackage(ctx.packageName))
            } catch (_: Throwable) {}
            else -> return false
        }
        return true
    }

    /**
     * Returns a fixed prompt when no package is known, and the raw package name if the label
     * lookup fails.
     */
    private fun getSourceLabel(): String {
        val target = getPlayerPackage().ifBlank { snapshot.media.packageName }
        if (target.isBlank()) return "点这里关联音乐 App"
        return try {
            val pm = ctx.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(target, 0)).toString()
        } catch (_: Throwable) { target }
    }

    /**
     * Reads the `pkg` string from the `player_pref` preferences. Any failure or missing value
     * yields an empty string.
     */
    private fun getPlayerPackage() = try { ctx.getSharedPreferences("player_pref", Context.MODE_PRIVATE).getString("pkg", "") ?: "" } catch (_: Throwable) { "" }

    /**
     * Sends a transport command to the preferred session, or to the first active one, and uses raw
     * media keys only when no controller could be used.
     */
    private fun sendMediaKey(keyCode: Int) {
        val target = getPlayerPackage().ifBlank { snapshot.media.packageName }
        var sentByController = false
        try {
            val manager = ctx.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
            val componentName = ComponentName(ctx, MediaListenerService::class.java)
            // `getActiveSessions` needs the listener component to hold notification access;
            // otherwise it throws `SecurityException`, which leads to the key-event fallback.
            val controllers: List<MediaController> = manager.getActiveSessions(componentName)
            val controller = controllers.firstOrNull { it.packageName == target } ?: controllers.firstOrNull()
            if (controller != null) {
                // Play versus pause is chosen from the snapshot's playing flag, not from the
                // controller's own state.
                when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> controller.transportControls.skipToNext()
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> controller.transportControls.skipToPrevious()
                    else -> if (snapshot.media.playing) controller.transportControls.pause() else controller.transportControls.play()
                }
                sentByController = true
            }
        } catch (_: Throwable) {
            sentByController = false
        }
        if (sentByController) return
        // Fall back to raw media key events when no session controller handled the command
        try {
            val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // A DOWN/UP pair is sent so the key is seen as a complete press.
            audio.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            audio.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        } catch (_: Throwable) {}
    }

    companion object {
        /**
         * Negative times show as 0:00, and minutes never roll over into hours. For example, 125000
         * ms gives 2:05 and 3725000 ms gives 62:05.
         */
        private fun formatTime(ms: Long): String = "%d:%02d".format((ms / 1000L).coerceAtLeast(0L) / 60L, (ms / 1000L).coerceAtLeast(0L) % 60L)
        /**
         * Truncates the scaled channel and clamps it to the 0..255 byte range.
         */
        private fun scaleChannel(scale: Float, channel: Int) = ((channel * scale).toInt()).coerceIn(0, 255)
    }
}

private fun Context.dpToPx(dp: Float) = UiUtilsKt.dpToPx(this, dp)
private fun textPaint(size: Float, color: Int, bold: Boolean = false) = UiUtilsKt.textPaint(size, color, bold)
