/*
 * Routes desktop UI events to DesktopActivity through one class that serves as both a one-argument
 * and a two-argument function, with the integer kind fixed at construction choosing the branch.
 * Each branch casts its argument to the type it expects, then either acts on the activity directly
 * or builds a ContextMenu whose items carry deferred tasks. Several branches post work to the
 * desktop view or a handler with a delay, so the slot state they read may change before that work
 * runs. Both invoke overloads always return Unit.
 */
package app.desktop

import android.util.Log
import android.view.ViewGroup
import app.core.*
import dev.selsanor.launcher.desktop.DesktopActivity

// One callback class shared by many desktop events; [kind] selects the handler.
class DesktopActions(
    private val activity: DesktopActivity,
    private val kind: Int,
) : (Any?) -> Any?, (Any?, Any?) -> Any? {

    constructor(kind: Int, desktop: dev.selsanor.launcher.desktop.DesktopView, activity: DesktopActivity) : this(activity, kind)

    /**
     * The one-argument path covers kinds 0, 1, 4–8, 10–14 and 16, and any other kind falls to the
     * final branch, which expects a String. An argument of the wrong type throws
     * ClassCastException before anything runs.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // An event that is not an AppEntry produces no menu at all.
            0 -> { val e = arg as DrawerItem
                if (e is AppEntry) {
                val pkg = e.pkg; val lbl = e.label
                var i = 0
                val items = java.util.ArrayList<LabeledOption>()
                // Adds one entry per slot, each pairing the slot's 1-based number with its current
                // label. With three slots, for example, the menu starts with three such entries
                // before the fixed ones.
                val sz = activity.desktop.slotCount; while (i < sz) {
                    val sl = activity.desktop.getItemAt(i)
                    val curLbl = when {
                        sl is AppInfo -> sl.label
                        sl is Widget -> "\u7ec4\u4ef6"
                        else -> ""
                    }
                    items.add(LabeledOption("\u9ed8\u8ba4\u5f00\u5728 ${i + 1} \u53f7\u7a97\uff08\u73b0\u5728\uff1a$curLbl\uff09", false, SlotLaunchAction(activity, pkg, i, lbl, 0))); i += 1
                }
                items.add(LabeledOption(
                    "默认开在哪…（${activity.getOpenModeLabel(pkg)}）",
                    false,
                    DockTask(0, activity, pkg, lbl),
                ))
                items.add(LabeledOption("全屏打开", false, DockEntryTask(0, activity, pkg)))
                items.add(LabeledOption("加入左侧栏", false, DockTask(1, activity, lbl, pkg)))
                items.add(LabeledOption("关掉它的画中画（腾出这一格）", false, DockEntryTask(1, activity, pkg)))
                items.add(LabeledOption("从 Dock 移除", true, DockEntryTask(2, activity, pkg)))
                items.add(LabeledOption("应用详情", false, DockEntryTask(3, activity, pkg)))
                items.add(LabeledOption("卸载应用", true, DockEntryTask(4, activity, pkg)))
                PopupMenuDialog(activity, lbl, items).show(activity.window.decorView as ViewGroup)
                }
            }
            // App entries open in a slot, and shortcuts go through an exhaustive when on
            // ActionType. Any other event type is ignored.
            1 -> { val e = arg as DrawerItem
                if (e is AppEntry) { activity.openAppInSlot(e.pkg, e.label) }
                else if (e is ShortcutItem) {
                when (e.kind) {
                    ShortcutAction.DUAL -> { activity.toggleDualPane() }
                    ShortcutAction.SINGLE -> { activity.toggleSingleZoom() }
                    ShortcutAction.LAYOUT -> { DesktopActivity.showSplitPicker(activity) }
                    ShortcutAction.SETTINGS -> { activity.openSettings() }
                    ShortcutAction.HOME -> { activity.goHome() }
                    ShortcutAction.RESTART -> { activity.recreate() }
                }
                }
            }
            // Delays DesktopIndexTask mode 3 by 220 ms on the desktop view's queue.
            4 -> { val sl = (arg as Number).toInt()
                activity.desktop.postDelayed(DesktopIndexTask(activity, sl, 3), 220)
            }
            5 -> { val pkg = arg as String
                // The label comes from the desktop's app list snapshot first, then from the
                // package manager, and finally from the package name itself if both lookups fail.
                val label = activity.loadAppList().filterIsInstance<AppEntry>().firstOrNull { it.pkg == pkg }?.label
                    ?: runCatching { activity.packageManager.getApplicationLabel(activity.packageManager.getApplicationInfo(pkg, 0)).toString() }.getOrDefault(pkg)
                val items = java.util.ArrayList<LabeledOption>()
                val n = activity.desktop.slotCount; var i = 0; while (i < n) {
                    // Reads slot labels from the spec, not from getItemAt, so the spec must hold at
                    // least slotCount() slots. Empty slots and non-app content both show the same
                    // fixed label.
                    val t = activity.desktop.getSpec().slots[i].content
                    val curLbl = when {
                        t is AppInfo -> t.label
                        else -> "\u7a7a"
                    }
                    items.add(LabeledOption("\u9ed8\u8ba4\u5f00\u5728 ${i + 1} \u53f7\u7a97\uff08\u73b0\u5728\uff1a$curLbl\uff09", false, SlotLaunchAction(activity, pkg, i, label, 2))); i += 1
                }
                items.add(LabeledOption("\u5168\u5c4f\u6253\u5f00\uff08\u7a97\u53e3\u7559\u7740\uff09", false, DockEntryTask(5, activity, pkg)))
                items.add(LabeledOption("\u9ed8\u8ba4\u5f00\u5728\u54ea\u2026\uff08${activity.getOpenModeLabel(pkg)}\uff09", false, SlotLaunchAction(n, activity, pkg, label)))
                items.add(LabeledOption("应用详情", false, DockEntryTask(6, activity, pkg)))
                items.add(LabeledOption("换成别的应用", false, DockEntryTask(7, activity, pkg)))
                items.add(LabeledOption("\u6e05\u7a7a\u8fd9\u4e00\u683c", true, DockEntryTask(8, activity, pkg)))
                PopupMenuDialog(activity, label, items).show(activity.window.decorView as ViewGroup)
            }
            6 -> { val key = arg as String
                // Checks the names in a fixed order and stops at the first match. A key that
                // matches none of them still toggles single zoom.
                if (key.equals("DUAL", false)) { activity.toggleDualPane() }
                else if (key.equals("LAYOUT", false)) { DesktopActivity.showSplitPicker(activity) }
                else if (key.equals("SETTINGS", false)) { activity.openSettings() }
                else if (key.equals("RESTART", false)) { activity.recreate() }
                else if (key.equals("HOME", false)) { activity.goHome() }
                else if (key.equals("SINGLE", false)) { activity.toggleSingleZoom() }
                else { activity.toggleSingleZoom() }
            }
            7 -> { val pkg = arg as String
                // A package the package manager cannot resolve is labelled with its own name
                // rather than failing.
                val lbl = runCatching { activity.packageManager.getApplicationLabel(activity.packageManager.getApplicationInfo(pkg, 0)).toString() }.getOrDefault(pkg)
                activity.openAppInSlot(pkg, lbl)
            }
            8 -> { val ft = arg as String
                val now = android.os.SystemClock.uptimeMillis()
                // Throttles the toast to one every 30 s of uptime. With lastTick at 10 000 and now
                // at 35 000, the gap is 25 000, so nothing is shown and lastTick stays unchanged.
                if (now - activity.lastTick > 30_000) { activity.lastTick = now; activity.showToast("$ft \u662f\u4f1a\u5458\u529f\u80fd\uff0c\u8bf7\u5230 \u8bbe\u7f6e → \u8d26\u53f7 \u767b\u5f55\u5e76\u5f00\u901a\u4f1a\u5458") }
            }
            10 -> { val sl = (arg as Number).toInt()
                // Detach failures are swallowed so that the slot reset below still runs.
                runCatching { activity.surfaceManager().detach(sl) }
                // prev is read after resetSlot, so it reflects the slot's contents after the
                // reset.
                activity.desktop.clearSlotEmbed(sl); val prev = activity.desktop.getItemAt(sl)
                runCatching {
                    val ed = activity.prefs().edit()
                    // Records the slot's app package against the slot index. Every other
                    // Int-valued preference whose value equals this slot is then removed in the
                    // same edit.
                    val key = (prev as? AppInfo)?.pkg
                    key?.let { ed.putInt(it, sl) }
                    activity.prefs().all.forEach { (pk, v) ->
                        val gi = v as? Int ?: return@forEach
                        if (gi == sl && pk != key) ed.remove(pk)
                    }
                    ed.apply()
                }
                // Relaunches the app into the slot after 600 ms with RelaunchSlotTask mode 1, its
                // earlier escapes forgotten, and the slot's request counter is then cleared.
                activity.desktop.setStayOnCard(sl, false); activity.embedRetries.remove(sl)
                if (prev is AppInfo) activity.desktop.postDelayed(DesktopTask(activity, sl, prev, 1), 600)
                activity.slotRequests[sl] = 0
            }
            11 -> {
                val sl = (arg as Number).toInt()
                activity.showSlotMenu(sl)
            }
            12 -> {
                val sl = (arg as Number).toInt()
                val prev = activity.desktop.getItemAt(sl)
                if (prev is AppInfo) {
                    // The release is done without animation before the app is launched as a plain
                    // app.
                    activity.desktop.clearSlotEmbed(sl)
                    activity.launchPlainApp(prev.pkg)
                }
            }
            13 -> {
                val sl = (arg as Number).toInt()
                // Clears the request counter before releasing the slot. The slot is then read
                // after the release, and only app content is relaunched, after 500 ms with mode 2.
                activity.slotRequests[sl] = 0; activity.desktop.clearSlotEmbed(sl)
                val prev = activity.desktop.getItemAt(sl)
                if (prev is AppInfo) activity.desktop.postDelayed(DesktopTask(activity, sl, prev, 2), 500)
            }
            // Debounces saving: each call replaces the pending config and restarts a 500 ms timer,
            // so only the last config in a burst reaches saveTask.
            14 -> { activity.pendingSpec = arg as LayoutSpec; activity.saveHandler.removeCallbacks(activity.saveTask)
                activity.saveHandler.postDelayed(activity.saveTask, 500) }
            16 -> { val pkg = arg as String
                activity.launchPlainApp(pkg)
            }
            else -> {
                val featName = arg as String
                // Unmatched feature names do nothing. Each matched action is wrapped so that its
                // failure is swallowed.
                when (featName) {
                    "\u753b\u4e2d\u753b" -> runCatching { DesktopActivity.openPictureInPicture(activity) }
                    "\u5bfc\u822a" -> runCatching { val i = activity.packageManager.getLaunchIntentForPackage("com.autonavi.amapauto")
                        // Starts the activity only when the fixed package has a launch intent.
                        if (i != null) activity.startActivity(i) }
                    "\u4e3b\u9875" -> runCatching { activity.goHome() }
                    "\u5e94\u7528" -> runCatching { activity.showAppDrawer() }
                }
            }
        }
        return Unit
    }

    /**
     * The two-argument path covers kinds 2, 3 and 9. Every other kind is treated as a slot swap
     * that takes two indices.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            // Posts DesktopIndexTask mode 1 to the UI thread.
            2 -> { val sl = (first as Number).toInt(); second as String
                activity.runOnUiThread(DesktopIndexTask(activity, sl, 1))
            }
            3 -> { val sl = (first as Number).toInt(); val item = second as AppInfo
                activity.openApp(sl, item)
            }
            9 -> { val nx = (first as Number).toFloat(); val ny = (second as Number).toFloat()
                // x and y are committed in separate edits, so a failure between them can leave x
                // saved without y.
                runCatching { activity.app.config.prefs.edit().putFloat("mic_bubble_x", nx).apply()
                    activity.app.config.prefs.edit().putFloat("mic_bubble_y", ny).apply() }
            }
            else -> {
                // Swaps surface holders between the two slots, passing each slot's current
                // surface. A failure is logged instead of thrown.
                val from = (first as Number).toInt(); val to = (second as Number).toInt()
                val swap = runCatching<Unit> {
                    activity.swapSlots(from, to) }
                swap.exceptionOrNull()?.let { Log.w("SelsaNorVD", "swapHolders failed: ${it.message}") }
            }
        }
        return Unit
    }
}
