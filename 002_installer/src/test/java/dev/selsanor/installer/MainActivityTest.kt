package dev.selsanor.installer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each job of the installer, run from its buttons against the device stand-in in stubs/bin. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val deviceLog = File(System.getenv("STUB_LOG"))
    private val home = "dev.selsanor.launcher/dev.selsanor.launcher.desktop.DesktopActivity"
    private lateinit var a: MainActivity

    @Before
    fun start() {
        deviceLog.delete()
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { "Root：可用" in texts() }
    }

    private fun views(v: View = a.window.decorView): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { views(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts() = views().map { it.text.toString() }

    private fun click(label: String) = views().first { it.text == label }.performClick()

    private fun device() = if (deviceLog.exists()) deviceLog.readLines() else emptyList()

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun probeShowsRootAndNoShizuku() {
        assertTrue("Shizuku：未运行" in texts())
    }

    @Test
    fun prepareCopiesAsset() {
        click("只解出安装包")
        waitFor { texts().any { "解出：" in it } }
        val size = a.assets.open("launcher.apk").use { it.readBytes().size }.toLong()
        assertEquals(size, File(a.filesDir, "apk/launcher.apk").length())
    }

    @Test
    fun installStagesAndRunsPm() {
        click("只解出安装包")
        waitFor { texts().any { "解出：" in it } }
        click("只安装")
        waitFor { texts().any { "[install]\nSuccess" in it } }
        assertEquals(listOf("pm install -r -t -g --user 0 /data/local/tmp/selsanor_launcher.apk"), device())
    }

    @Test
    fun setHomeRunsSetHomeActivity() {
        click("只设为默认桌面")
        waitFor { texts().any { "[home]\nSuccess" in it } }
        assertEquals(listOf("cmd package set-home-activity $home"), device())
    }

    @Test
    fun openLauncherRunsAmStart() {
        click("只打开桌面")
        waitFor { texts().any { "[open]" in it } }
        assertEquals(listOf("am start -n $home"), device())
    }

    @Test
    fun oneClickRunsAllStepsThenShizukuReportsNoService() {
        click("① 有 Root：一键安装")
        waitFor { "装好了，已经在打开桌面" in texts() }
        assertEquals(listOf("pm install -r -t -g --user 0 /data/local/tmp/selsanor_launcher.apk",
            "cmd package set-home-activity $home", "am start -n $home"), device())
        assertTrue(texts().containsAll(listOf("✓ root", "✓  安装小爪桌面", "✓  设为默认桌面", "✓  打开桌面")))
        assertTrue(texts().any { it.matches(Regex("✓ \\d+ KB")) })
        click("② 没有 Root：用 Shizuku 安装")
        waitFor { texts().any { it.startsWith("Shizuku 没运行") } }
        assertTrue("✗ Shizuku 没运行" in texts())
    }

    @Test
    fun openShizukuToastsThenStartsManager() {
        click("打开 Shizuku")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没装 Shizuku"))
        val manager = ComponentName("moe.shizuku.privileged.api", "moe.shizuku.manager.MainActivity")
        shadowOf(a.packageManager).addActivityIfNotPresent(manager)
        shadowOf(a.packageManager).addIntentFilterForActivity(manager,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        click("打开 Shizuku")
        assertEquals(manager, shadowOf(a).nextStartedActivity.component)
    }
}
