/*
 * Runs one numbered desktop command: each instance keeps an activity and an integer id, and invoke
 * picks the branch for that id. Most branches drive the activity's desktop view, surface manager,
 * preferences and dialogs. Several branches queue later steps with postDelayed, all timed from the
 * same call, so the delays alone set their order. The lyric menu builds entries that create new
 * instances with ids 16, 17 and 18, so those ids are also reached through that menu. invoke
 * returns a SharedPreferences for id 0, a new DesktopController for any unlisted id and Unit
 * otherwise.
 */
package app.desktop

import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import app.core.*
import dev.selsanor.launcher.desktop.DesktopActivity
import dev.selsanor.launcher.desktop.DesktopView
import dev.selsanor.launcher.media.MediaListenerService

// Single no-arg action lambda with integer discriminator (switch dispatch).
class DesktopAction(val activity: DesktopActivity, val actionId: Int) : Function0<Any> {
    /**
     * The desktop argument is ignored; only the id and activity are kept.
     */
    constructor(actionId: Int, desktop: DesktopView, activity: DesktopActivity) : this(activity, actionId)

    /**
     * This form always uses id 6, which opens settings and swallows any failure.
     */
    constructor(desktop: DesktopView, activity: DesktopActivity) : this(activity, 6)

    override fun invoke() : Any {
        when (actionId) {
            0 -> return activity.getSharedPreferences("default_slot", 0)
            // Leaving fullscreen marks every app slot as restoring, so those views keep that state
            // until the 2600 ms step clears it.
            1 -> { activity.fullscreen = false; activity.cancelAutoHide()
                try { activity.surfaceManager().release() } catch (_: Throwable) {}
                activity.desktop.exitExpanded()
                for (idx in 0 until activity.desktop.slotCount)
                    if (activity.desktop.getItemAt(idx) is AppInfo) activity.desktop.cards.getOrNull(idx)?.setRestoring(true)
                activity.desktop.requestLayout(); activity.desktop.invalidate()
                // The surface preset and layer are reapplied 200 ms after the reset. The app
                // surfaces are released and the restoring flags cleared only at 2600 ms.
                activity.desktop.postDelayed({ activity.applySurfaceLayer() }, 200)
                activity.desktop.postDelayed({
                    activity.desktop.surfaces.keys.toList().forEach { activity.desktop.clearSlotEmbed(it) }
                    activity.desktop.cards.forEach { it.setRestoring(false) }
                    activity.desktop.invalidate()
                }, 2600)
            }
            2 -> activity.desktop.applyPreset(PresetKind.FOCUS)
            3 -> activity.openSettings()
            4 -> activity.showDockPicker(-1)
            5 -> {
                // 用启动器里的应用按最近使用顺序填满空槽
                try {
                    val pm = activity.packageManager
                    val launchers = pm.queryIntentActivities(
                        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0
                    ).mapNotNull { it.activityInfo?.applicationInfo }
                    // 剔除 SelsaNor 自身，再按包名去重
                    val others = launchers.filterNot { it.packageName == activity.packageName }
                        .distinctBy { it.packageName }
                    // The recent list is a comma-separated string with blank parts dropped, so a
                    // missing or empty value gives an empty order and every app falls back to
                    // package-name order.
                    val order = (activity.getSharedPreferences("recent_apps", 0).getString("list", "") ?: "")
                        .split(",").filter { it.isNotBlank() }
                    // Apps in the recent list sort before unlisted ones, listed apps sort by their
                    // position in it, and unlisted apps sort by package name. For example, order
                    // "b,a" with apps a, b, c gives b, a, c.
                    val sorted = others.sortedWith(Comparator { a, b ->
                        val ai = order.indexOf(a.packageName); val bi = order.indexOf(b.packageName)
                        if (ai == -1 && bi == -1) a.packageName.compareTo(b.packageName) // 两个都没设就稳定按包名排
                        else if (bi == -1) -1 else if (ai == -1) 1 else ai.compareTo(bi)
                    })
                    // 把空槽依次填上排序后的应用（不动已经占用的槽位）
                    val existingItems = activity.desktop.spec.slots.toMutableList()
                    // Packages already on the desktop count as used, so filling never places an
                    // app twice.
                    val usedPkgs = mutableSetOf<String>().apply { addAll(existingItems.mapNotNull { (it.content as? AppInfo)?.pkg }) }
                    var srcIdx = 0
                    // The loop runs to itemCount but indexes the copied items list, so itemCount
                    // must not exceed that list's size. srcIdx only moves forward, and once sorted
                    // runs out the remaining empty slots stay empty.
                    for (i in 0 until activity.desktop.slotCount) {
                        if (existingItems[i].content is EmptyContent) {
                            // 找下一个尚未任何槽位使用的 app
                            while (srcIdx < sorted.size && sorted[srcIdx].packageName in usedPkgs) srcIdx++
                            if (srcIdx >= sorted.size) break
                            val ai = sorted[srcIdx]
                            // copy keeps the slot's other fields and only swaps the empty entry
                            // for an app item with the label from the package manager.
                            existingItems[i] = Slot(AppInfo(ai.packageName, pm.getApplicationLabel(ai).toString(), 0, false), existingItems[i].frame)
                            usedPkgs.add(ai.packageName); srcIdx++
                        }
                    }
                    // The spec is replaced before it is saved, so the stored layout includes the
                    // filled slots. Positions are reapplied 250 ms later.
                    activity.desktop.setSpec(LayoutSpec.copy(activity.desktop.spec, null, 0f, null, 0, null, ArrayList(existingItems), null, false, 4063))
                    activity.app.config.saveLayout(activity.app.capability, activity.desktop.spec)
                    activity.desktop.requestLayout(); activity.desktop.invalidate()
                    activity.desktop.postDelayed({ activity.desktop.applyAllPositions(true) }, 250)
                } catch (_: Throwable) {}
                Unit
            }
            6 -> try { activity.openSettings() } catch (_: Throwable) { }
            // The timeline runs breathing at 300 ms, expand at 900 ms and stop breathing at 2500
            // ms.
            7 -> {
                activity.desktop.postDelayed({ activity.desktop.setBreathing(true, false) }, 300)
                activity.desktop.postDelayed({ activity.desktop.applyAllPositions(true) }, 900)
                activity.desktop.postDelayed({ activity.desktop.setBreathing(false, false) },  2500)
            }
            8 -> {
                activity.fullscreen = false
                activity.cancelAutoHide()
                activity.desktop.resetTransform()
                // Each slot with a display (displayIdAt at or above 0) has its surface moved to
                // the slot's position before the item is released. An exception skips all
                // remaining slots.
                try { for (idx in 0 until activity.desktop.slotCount) if (activity.surfaceManager().displayIdAt(idx) >= 0) { val p = activity.desktop.slotSize(idx); activity.surfaceManager().updateSize(idx, p.first as Int, p.second as Int); activity.desktop.clearSlotEmbed(idx) } } catch (_: Throwable) {}
                // exitExpanded runs at 120 ms, then positions and surface layer at 400 ms, and all app
                // slots return to normal state at 900 ms.
                activity.desktop.postDelayed({ activity.desktop.exitExpanded() }, 120)
                activity.desktop.postDelayed({ activity.desktop.applyAllPositions(true); activity.applySurfaceLayer() }, 400)
                activity.desktop.postDelayed({ activity.desktop.cards.forEach { it.setRestoring(false) } }, 900)
            }
            9  -> activity.showAppDrawer()
            10 -> {
                // 电子宠物：未登录先提示登录，否则弹出互动菜单。
                if (PetCare.getUserId(activity).isBlank()) {
                    val desktop = activity.desktop
                    try { desktop.hintText = "先登录吧，登录了我才记得你 🔐"; desktop.hintUntil = SystemClock.uptimeMillis() + 3000; desktop.invalidate() } catch (_: Throwable) {}
                    try {
                        AlertDialog.Builder(activity).setTitle("宠物要登录才能玩")
                            .setMessage("宠物的等级、每天 2 次喂食都跟账号绑定。\n先去登录，回来再喂它。")
                            .setNegativeButton("算了", null)
                            .setPositiveButton("去登录") { _, _ -> activity.openSettings() }.show()
                    } catch (_: Throwable) {}
                } else {
                    // The level comes from the stored feed count, which defaults to 0.
                    val lv = PetCare.levelForPoints(PetCare.prefs(activity).getInt("feeds", 0))
                    val left = PetCare.getRemainingFeeds(activity)
                    val sleeping = PetCare.isSleeping(activity)
                    // Remaining sleep is rounded up to whole minutes, so 90000 ms gives 1.5 and
                    // shows 2. A past or unset time shows 0.
                    val sleepMs = PetCare.prefs(activity).getLong("sleepUntil", 0L) - System.currentTimeMillis()
                    val items = arrayOf<CharSequence>(
                        if (left > 0) "喂食（今天还能喂 $left 次）" else "喂食（今天喂完啦）",
                        if (sleeping) "叫醒它（还有 ${if (sleepMs > 0) Math.ceil(sleepMs / 60000.0).toInt() else 0} 分钟）" else "睡觉（睡 30 分钟）",
                        "互动（摸摸 / 玩一下）"
                    )
                    try {
                        // sleeping and lv are captured when the dialog is built, so onPetAction gets
                        // the state as of opening along with the tapped index.
                        AlertDialog.Builder(activity).setTitle("宠物 · Lv.$lv / 90").setItems(items) { _, which ->
                            activity.onPetAction(which, sleeping, lv)
                        }.setNegativeButton("关闭", null).show()
                    } catch (_: Throwable) {}
                }
            }
            11 -> {
                // 语音助手：会员专享，非会员给提示不触发
                if (activity.app.config.loginLevel != "vip") {
                    activity.showToast("语音助手是会员功能，请到 设置 → 账号 登录并开通会员")
                } else runCatching {
                    // 叫醒小爪同学：显式广播给语音助手的唤醒接收器
                    activity.sendBroadcast(Intent("dev.selsanor.voice.WAKE")
                        .setClassName("dev.selsanor.voice", "dev.selsanor.voice.WakeReceiver")
                        .setPackage("dev.selsanor.voice"))
                }.onFailure { Log.w("SelsaNorVoice", "叫不动小爪同学", it) }
                Unit
            }
            12 -> {
                // 歌词菜单：底板、颜色、关联音乐 App、汽水音乐悬浮歌词、关闭歌词
                val lyricView = activity.desktop.lyricView
                val items = ArrayList<LabeledOption>()
                items.add(LabeledOption("底板：明显（白玻璃）", false) { AlphaColorTask(lyricView, 0).execute() })
                items.add(LabeledOption("底板：淡一点", false) { AlphaColorTask(lyricView, 1).execute() })
                items.add(LabeledOption("只要歌词（底板全透明）", false) { AlphaColorTask(lyricView, 2).execute() })
                val color = lyricView.lyricColor
                // The current color is matched against four fixed values for its label, and any
                // other value gets the last label.
                items.add(LabeledOption("换歌词颜色（当前：${when (color) { 0xFF7BE3FF.toInt() -> "蓝"; 0xFFF0508C.toInt() -> "粉"; 0xFFFFE08A.toInt() -> "暖"; -1 -> "白"; else -> "深色" }}）", false) {
                    AlphaColorTask(lyricView, 3).execute()
                })
                val mpkg = activity.getSharedPreferences("player_pref", 0).getString("pkg", "") ?: ""
                if (!mpkg.isBlank()) {
                    val mname = runCatching { activity.packageManager.getApplicationLabel(activity.packageManager.getApplicationInfo(mpkg, 0)).toString() }.getOrDefault(mpkg)
                    items.add(LabeledOption("改回自动（当前：$mname）", false) { DesktopAction(activity, 19).invoke() })
                }
                // These entries delegate to ids 16, 17 and 18 through new instances that share
                // this activity.
                items.add(LabeledOption("关联音乐 App\ufffd?curName", false) { DesktopAction(activity, 16).invoke() })
                items.add(LabeledOption("显示汽水音乐自带歌词（悬浮歌词）", false) { DesktopAction(activity, 17).invoke() })
                items.add(LabeledOption("关闭歌词", true) { DesktopAction(activity, 18).invoke() })
                val menu = PopupMenuDialog(activity, "浮动歌词", items)
                // The menu is shown on the window's decor view, so it covers the whole activity.
                menu.show(activity.window.decorView as ViewGroup)
            }
            13 -> activity.openSettings()
            14 -> { try { activity.openSettings() } catch (_: Throwable) {} }
            15 -> {
                try { activity.showMapPicker() } catch (_: Throwable) {}
            }
            16 -> activity.showMusicAppPicker()
            17 -> {
                // 扫当前媒体通知，找到「悬浮歌词」Action 点一下
                var clicked = false
                // Only the last notification seen by the media listener is used. With no service
                // instance, notification or actions, nothing is clicked.
                val actions = MediaListenerService.instance?.lastSbn?.notification?.actions
                if (actions != null) {
                    for (act in actions) {
                        val t = act.title?.toString() ?: ""
                        // Only the first action whose title contains 悬浮歌词 or FloatingLyrics,
                        // ignoring case, is sent. A send failure counts as not clicked.
                        if (t.contains("悬浮歌词") || t.contains("FloatingLyrics", ignoreCase = true)) {
                            clicked = runCatching { act.actionIntent.send(); true }.getOrDefault(false)
                            break
                        }
                    }
                }
                activity.showToast(if (clicked) "已开启汽水音乐悬浮歌词" else "当前播放器没有悬浮歌词按钮")
            }
            18 -> {
                // Floating lyrics are turned off in three places together: the desktop view, saved
                // preferences and the activity flag.
                activity.desktop.lyricView.visibility = android.view.View.GONE
                activity.app.config.setFloatingLyric(false)
                activity.floatingLyric = false
                activity.showToast("已关闭浮动歌词")
            }
            19 -> {
                // Removing the stored player package makes the lyric menu treat it as blank, the
                // same as never set.
                activity.getSharedPreferences("player_pref", 0).edit().remove("pkg").apply()
                activity.showToast("已设为自动")
            }
            else -> return DesktopView(activity)
        }
        // Branches that don't return a value themselves end here with Unit.
        return Unit
    }
}
