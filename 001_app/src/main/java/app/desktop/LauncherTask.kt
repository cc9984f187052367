/*
 * Runs one of several actions, picked by an integer code, on the desktop slot at index. Action 0
 * swaps that slot with slot 0, action 1 opens a drawer of candidates for the slot, action 2 shows
 * a dialog of registered components, and any other code empties the slot. The drawer path shares
 * state on the activity: cachedApps with its cachedAppsTime, and the drawerOpening flag that action 1
 * sets before showing anything, so a second call does nothing while the flag stays true.
 */
package app.desktop

import android.app.AlertDialog
import android.os.SystemClock
import android.view.ViewGroup
import app.core.*
import dev.selsanor.launcher.desktop.DesktopActivity

class LauncherTask(
    val activity: DesktopActivity,
    val index: Int,
    val action: Int,
) : AbstractAction(), Action {
    override fun execute(): Any { run(); return Unit }
    fun run() {
        when (action) {
            0 -> {
                val act = activity
                val idx = index
                // Copying into a mutable list lets the swap happen before a new spec is built with
                // copy; if reading the items fails, the action does nothing.
                val items = try {
                    act.desktop.spec.slots.map { it.content }
                        .toMutableList()
                } catch (e: Throwable) {
                    null
                }
                // With items [A, B, C] and idx 2, the result is [C, B, A] and slots 0 and 2 are
                // refreshed; idx 0 swaps the slot with itself and changes nothing.
                if (items != null && idx >= 0 && idx < items.size && items.isNotEmpty()) {
                    val t = items[0]
                    items[0] = items[idx]
                    items[idx] = t
                    try {
                        act.placeItem(0, items[0])
                        act.placeItem(idx, items[idx])
                    } catch (e: Throwable) {
                    }
                }
            }
            1 -> { // 弹出可放入该格的条目列表
                val act = activity
                val idx = index
                if (!act.drawerOpening) {
                    act.drawerOpening = true
                    act.desktop.postDelayed(
                        DesktopActionRunnable(act, 17),
                        320
                    )
                    // The cache is reused while fewer than 120000 ms have passed since cachedAppsTime,
                    // e.g. cachedAppsTime 10000 and now 100000 reuses it, but now 130000 queries again
                    // and resets cachedAppsTime; a null cache always triggers a query.
                    val now = SystemClock.uptimeMillis()
                    // 两分钟内复用缓存的列表，过期或没有时重新查询
                    val launchItems = act.cachedApps
                        ?.takeUnless { now - act.cachedAppsTime >= 120000 }
                        ?: run {
                            val v = ArrayList(LyricHelper.loadLaunchItems(act))
                            act.cachedApps = v
                            act.cachedAppsTime = now
                            v
                        }
                    // 底栏里已有的应用排在前面，其余列表里去掉它们以免重复
                    val mountedInDock = act.desktop.spec.dock.entries.filterIsInstance<DockEntry>()
                        .map { it.packageName }
                        .toSet()
                    val dockApps = act.desktop.spec.dock.entries.filterIsInstance<DockEntry>()
                        .filter { it.packageName.isNotEmpty() && !it.packageName.startsWith("act:") }
                        .map { AppEntry(it.packageName, it.label) }
                    val shortcuts = launchItems.filterIsInstance<ShortcutItem>()
                    val apps = launchItems.filterIsInstance<AppEntry>().filter { it.pkg !in mountedInDock }
                    // Drawer order is the two fixed window-mode shortcuts, then the queried
                    // shortcuts, then the dock apps, then the remaining apps.
                    val order = ArrayList<DrawerItem>()
                    order += ShortcutItem(ShortcutAction.SINGLE, "单窗口（全屏）")
                    order += ShortcutItem(ShortcutAction.DUAL, "双画")
                    order += shortcuts
                    order += dockApps
                    order += apps
                    if (order.isEmpty()) {
                        act.showToast("这台机器上没有可添加的应用")
                    } else {
                        // The slot index goes to DesktopItemHandler so that the chosen entry can be
                        // applied to this slot.
                        AppDrawer(act, order,
                            DesktopItemHandler(act, idx, 0))
                            .showAt(act.window.decorView as ViewGroup,
                                act.desktop.width * 0.042f, act.desktop.height * 0.965f)
                    }
                }
            }
            2 -> {
                val act = activity
                val entries = (0 until 9).map { WidgetKind(it) }
                // names keeps the order of entries, so a tapped position in the dialog maps to the
                // same component in WidgetPickListener.
                val names = entries
                    .map { it.title }
                    .toTypedArray()
                val dialog = AlertDialog.Builder(act)
                    .setTitle("选组件")
                    .setItems(
                        names,
                        WidgetPickListener(entries, act, index)
                    )
                    .setNegativeButton(
                        "返回",
                        DesktopClickListener(
                            act,
                            index,
                            1
                        )
                    )
                    .create()
                act.presentDialog(dialog)
            }
            else -> {
                // Any other code replaces the slot with EmptyItem directly, with no exception
                // handling and no refresh call after it.
                activity.placeItem(
                    index,
                    EmptyContent.INSTANCE,
                )
            } // clear slot → empty
        }
    }
}
