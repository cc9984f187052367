/*
 * Performs one of several actions, picked by an integer code, on the app named by packageName
 * inside the given desktop activity. run() branches on action to do one of these: launch the app,
 * clear its desktop slot, drop it from the dock or blank its dock cell, open the system details or
 * uninstall screen, or open an app drawer. Most branches read the desktop items or dock entries at
 * the time run() is called and then write a new version back, so the result depends on the state
 * at that moment, not when the task was built.
 */
package app.desktop

import android.util.Log
import android.view.ViewGroup
import app.core.*
import dev.selsanor.launcher.desktop.DesktopActivity

class DockEntryTask(
    val action: Int,
    val activity: DesktopActivity,
    val packageName: String,
) : Action {
    override fun execute(): Any { run(); return Unit }
    fun run() {
        when (action) {
            0 -> activity.launchPlainApp(packageName)

            1 -> { // 清空桌面上放着该应用的那一格
                val p = packageName
                try {
                    var idx = -1
                    // Only the first matching slot is chosen: if slots 2 and 5 both hold the app,
                    // idx becomes 2 and later matches are skipped because idx is no longer
                    // negative.
                    activity.desktop.spec.slots.forEachIndexed { i, it ->
                        if (idx < 0 && (it.content as? AppInfo)?.pkg == p) idx = i
                    }
                    if (idx >= 0) {
                        // The item replacement, surface release and change notice for that index
                        // run only on a match, and an exception at any step silently skips the
                        // steps after it.
                        activity.placeItem(idx, EmptyContent.INSTANCE)
                        activity.surfaceManager().release(idx)
                        activity.desktop.refreshSlot(idx)
                    }
                } catch (e: Throwable) {
                }
            }
            2 -> { // 从底栏移除该应用
                val pkg = packageName
                try {
                    // This removes every entry with the package, so later entries shift down one
                    // position, unlike the default branch, which keeps positions.
                    val kept = activity.desktop.spec.dock.entries.filter { (it as DockEntry).packageName != pkg }
                    activity.desktop.setDockEntries(kept)
                } catch (e: Throwable) {
                }
            }

            3 -> { // 打开系统应用详情页
                val act = activity
                val pkg = packageName
                try {
                    // The "package:" URI selects the app whose details page opens, and any failure
                    // to start the activity is ignored.
                    val i = android.content.Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.parse("package:$pkg"),
                    ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    act.startActivity(i)
                } catch (e: Throwable) {
                }
            }
            4 -> { // 系统卸载界面
                val act = activity
                val pkg = packageName
                try {
                    val i = android.content.Intent(
                        android.content.Intent.ACTION_DELETE,
                        android.net.Uri.parse("package:$pkg"),
                    ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    act.startActivity(i)
                } catch (e: Throwable) {
                }
            }
            // Does the same as action 0.
            5 -> activity.launchPlainApp(packageName)
            6 -> {
                // 应用信息 → 系统应用详情页
                val pn = packageName
                val orig = activity
                try {
                    orig.startActivity(
                        android.content.Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            android.net.Uri.parse("package:$pn")
                        ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Throwable) {}
            }
            7 -> {
                val pn = packageName
                val orig = activity
                // The drawer lists only the AppEntry results of loadAppList() and is anchored at
                // fixed fractions of the desktop's width and height.
                AppDrawer(orig, ArrayList<DrawerItem>(orig.loadAppList().filterIsInstance<AppEntry>()),
                    SettingsChoiceCallback(orig, pn, 0))
                    .showAt(orig.window.decorView as ViewGroup,
                        orig.desktop.width * 0.042f, orig.desktop.height * 0.965f)
            }
            else -> { // 清空底栏里这一格——不动底栏顺序
                val pkg = packageName
                val act = activity
                val next = act.desktop.spec.dock.entries.map { it as DockEntry }.toMutableList()
                var idx = -1
                next.forEachIndexed { i, e -> if (idx < 0 && e.packageName == pkg) idx = i }
                if (idx >= 0) {
                    // The entry is overwritten in place so the list length and the other positions
                    // stay the same, e.g. [A, B, C] with B cleared becomes [A, blank, C].
                    next[idx] = DockEntry("", "")
                    act.desktop.setDockEntries(next)
                    act.showToast("已清空这一格")
                } else {
                    // 没找到：打日志，并用当前列表刷新底栏
                    val p = next.map { it.packageName }
                    Log.w("TOUCHDBG", "clear dock miss: $pkg not in $p")
                    // On a miss the unchanged list is still written back so the dock redraws from
                    // the current entries before the next long press.
                    act.desktop.setDockEntries(next)
                    act.showToast("这一格刚刷新过，再长按一次就能删")
                }
            }
        }
    }
}
