/*
 * Installs a launcher APK bundled in the app's assets and makes it the home activity, using either
 * a `su` shell or a shell started through Shizuku. onCreate builds the whole UI in code and starts
 * an environment probe in the background. The two large buttons call oneClick, which starts runAll
 * on a worker thread; runAll goes through five steps in order: probe, copy the asset to files/apk,
 * stream it to /data/local/tmp and run pm install, set the home activity, then launch it. The
 * manual buttons call the same helpers one at a time, and every shell command picks its channel
 * from the shared useRoot flag.
 */
package dev.selsanor.installer

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.concurrent.thread
import rikka.shizuku.Shizuku

class MainActivity : Activity() {

    companion object {
        /**
         * HOME is a "package/class" component name, used both by set-home-activity and by am start
         * -n.
         */
        private const val HOME = "dev.selsanor.launcher/dev.selsanor.launcher.desktop.DesktopActivity"
        private const val PKG = "dev.selsanor.launcher"
        /**
         * Request code passed to Shizuku.requestPermission; onRequestPermissionsResult ignores
         * results that carry any other code.
         */
        private const val REQ_SHIZUKU = 1001
        /**
         * Staging path that stageToTmp writes through the privileged shell and that pm install
         * then reads.
         */
        private const val TMP_APK = "/data/local/tmp/selsanor_launcher.apk"

        private val BG = 0xFFF4F6F0.toInt()
        private val CARD = 0xFFFFFFFF.toInt()
        private val INK = 0xFF1A241C.toInt()
        private val DIM = 0xFF6E7C70.toInt()
        private val OKC = 0xFF2E7D32.toInt()
        private val BADC = 0xFFC62828.toInt()
        private val ACCENT = 0xFF7CB342.toInt()
        private val RUN = 0xFF1565C0.toInt()
    }

    /**
     * Blocks oneClick from starting a second run; finishAuto and finishAutoBusy clear it on the UI
     * thread.
     */
    private var autoRunning = false
    private lateinit var btnRoot: Button
    private lateinit var btnShizuku: Button
    private lateinit var col: LinearLayout
    private lateinit var envRoot: TextView
    private lateinit var envSzk: TextView
    private lateinit var headline: TextView
    private lateinit var logView: TextView
    /**
     * rootOk and shizukuAlive are written by refreshEnvSync on worker threads and start as false
     * until the first probe ends.
     */
    private var rootOk = false
    private var shizukuAlive = false
    /**
     * Holds one row per step, in a fixed order from 0 to 4; the label lists in onCreate,
     * resetSteps and runAll must stay aligned with these indexes.
     */
    private val stepViews = ArrayList<TextView>()
    /**
     * Chooses the channel for runShell and stageToTmp. oneClick sets it from the button pressed,
     * and install() sets it to rootOk; the other manual buttons reuse whatever value is left,
     * which starts as root.
     */
    private var useRoot = true
    /**
     * Keeps the full log text; each appendLog call rewrites logView with all of it, so the text
     * grows for the life of the activity.
     */
    private val log = StringBuilder()
    /** Shizuku delivers its permission result only to a listener; it is handed on here. */
    private val shizukuListener = Shizuku.OnRequestPermissionResultListener { code, result ->
        onRequestPermissionsResult(code, arrayOf(), intArrayOf(result))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = ScrollView(this).apply { setBackgroundColor(BG) }
        col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(30), dp(20), dp(30), dp(30))
        }
        root.addView(col)
        setContentView(root)

        col.addView(text("小爪桌面 · 安装器", 24f, INK, true))
        headline = text("", 14f, DIM).apply { setPadding(0, dp(8), 0, dp(14)) }
        col.addView(headline)

        btnRoot = Button(this).apply {
            text = "① 有 Root：一键安装"
            textSize = 18f
            isAllCaps = false
            setTextColor(Color.WHITE)
            setBackgroundColor(ACCENT)
            setOnClickListener { oneClick(true) }
        }
        col.addView(btnRoot, LinearLayout.LayoutParams(MATCH_PARENT, dp(64)).apply { bottomMargin = dp(10) })

        btnShizuku = Button(this).apply {
            text = "② 没有 Root：用 Shizuku 安装"
            textSize = 18f
            isAllCaps = false
            setTextColor(Color.WHITE)
            setBackgroundColor(0xFF1976D2.toInt())
            setOnClickListener { oneClick(false) }
        }
        col.addView(btnShizuku, LinearLayout.LayoutParams(MATCH_PARENT, dp(64)).apply { bottomMargin = dp(16) })

        col.addView(cardBox {
            for (s in listOf("环境检测", "准备安装包", "安装小爪桌面", "设为默认桌面", "打开桌面")) {
                val v = text("○  $s", 14f, DIM).apply { setPadding(dp(14), dp(7), dp(14), dp(7)) }
                stepViews.add(v)
                it.addView(v)
            }
        })

        col.addView(sectionTitle("环境"))
        envRoot = text("", 13f, DIM).apply { setPadding(dp(6), dp(2), 0, 0) }
        envSzk = text("", 13f, DIM).apply { setPadding(dp(6), dp(2), 0, dp(8)) }
        col.addView(envRoot)
        col.addView(envSzk)

        col.addView(sectionTitle("手动操作（一般不用碰）"))
        col.addView(button("重新检测环境") { refreshEnv() })
        col.addView(button("只解出安装包") { prepare() })
        col.addView(button("只安装") { install() })
        col.addView(button("只设为默认桌面") { setHome() })
        col.addView(button("只打开桌面") { openLauncher() })
        col.addView(button("打开 Shizuku") { openShizuku() })

        col.addView(sectionTitle("执行日志"))
        logView = text("", 11f, DIM).apply {
            setTextIsSelectable(true)
            setPadding(dp(12), dp(12), dp(12), dp(12)); setBackgroundColor(0x14000000)
        }
        col.addView(logView)

        // refreshEnv probes off the UI thread, so updateHeadline on the next line still sees both
        // flags as false; the probe's own callback updates the headline again once it finishes.
        refreshEnv()
        updateHeadline()
        appendLog("启动，目标：$PKG")
        Shizuku.addRequestPermissionResultListener(shizukuListener)
    }

    override fun onDestroy() {
        Shizuku.removeRequestPermissionResultListener(shizukuListener)
        super.onDestroy()
    }

    private fun oneClick(viaRoot: Boolean) {
        if (autoRunning) return
        useRoot = viaRoot
        autoRunning = true
        btnRoot.isEnabled = false
        btnShizuku.isEnabled = false
        (if (viaRoot) btnRoot else btnShizuku).text = if (viaRoot) "Root 安装中…" else "Shizuku 安装中…"
        resetSteps()
        // runAll blocks on shell processes, so it runs off the UI thread, and every view change
        // inside it goes through ui or runOnUiThread.
        thread { runAll() }
    }

    /** Worker-thread flow: check environment → extract apk → install → set home → open launcher. */
    private fun runAll() {
        ui { step(0, "环境检测", "…", RUN) }
        refreshEnvSync()
        ui { updateHeadline() }
        // Takes a snapshot of the flag for the channel checks below; stageToTmp and runShell still
        // read the field itself.
        val useRoot = this.useRoot
        if (useRoot && !rootOk) {
            ui {
                step(0, "环境检测", "✗ 没有 root", BADC)
                finishAuto("这台机器拿不到 root：改点下面的「② 用 Shizuku 安装」")
            }
            return
        }
        if (!useRoot && !shizukuAlive) {
            ui {
                step(0, "环境检测", "✗ Shizuku 没运行", BADC)
                finishAuto("Shizuku 没运行：先打开 Shizuku 并启动服务，再点「② 用 Shizuku 安装」")
            }
            return
        }
        val via = if (useRoot) "root" else "Shizuku"
        ui { step(0, "环境检测", "✓ $via", OKC) }
        appendLog("通道：$via")

        ui { step(1, "准备安装包", "…", RUN) }
        val apk = prepareSync()
        if (apk == null) {
            ui { step(1, "准备安装包", "✗ 解出失败", BADC) }
            finishAuto("安装包解不出来，日志里有原因")
            return
        }
        // A file of 3,200,000 bytes shows "✓ 3125 KB". Because that suffix is longer than two
        // characters, step() shows it in place of the label.
        ui { step(1, "准备安装包", "✓ ${apk.length() / 1024} KB", OKC) }

        ui { step(2, "安装小爪桌面", "…", RUN) }
        // When Shizuku is the channel and permission is missing, the run ends here with the
        // buttons enabled again and a permission prompt shown. An exception here counts as not
        // granted.
        if (!useRoot && !runCatching { Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED }.getOrDefault(false)) {
            // The flow resumes from onRequestPermissionsResult once permission is granted.
            ui {
                step(2, "安装小爪桌面", "… 等你在 Shizuku 里点允许", RUN)
                finishAutoBusy("请在 Shizuku 弹窗里点「允许」，授权后会自动继续装（不用再点按钮）")
                runCatching { Shizuku.requestPermission(REQ_SHIZUKU) }
            }
            return
        }
        val out = runInstall(apk)
        // The check for "Success" ignores case. The STAGE_FAIL and EXEC_FAIL strings fall into the
        // failure branch, and only the first 200 characters reach the headline.
        if (!out.contains("Success", true)) {
            ui { step(2, "安装小爪桌面", "✗", BADC) }
            finishAuto("安装失败：${out.take(200)}")
            return
        }
        ui { step(2, "安装小爪桌面", "✓", OKC) }

        ui { step(3, "设为默认桌面", "…", RUN) }
        val homeOut = runShell("cmd package set-home-activity $HOME")
        // Blank output also counts as success. Any other output shows its first 80 characters in
        // grey, and the run goes on regardless.
        val okHome = homeOut.contains("Success", true) || homeOut.isBlank()
        ui { step(3, "设为默认桌面", if (okHome) "✓" else "! " + homeOut.take(80), if (okHome) OKC else DIM) }

        ui { step(4, "打开桌面", "…", RUN) }
        // The output of am start is not checked, so step 4 is always marked done.
        runShell("am start -n $HOME")
        ui { step(4, "打开桌面", "✓", OKC) }
        ui {
            appendLog("一键安装完成")
            finishAuto("装好了，已经在打开桌面")
        }
    }

    private fun resetSteps() {
        for (i in 0 until stepViews.size) {
            stepViews[i].text = "○  " + listOf("环境检测", "准备安装包", "安装小爪桌面", "设为默认桌面", "打开桌面")[i]
            stepViews[i].setTextColor(DIM)
        }
    }

    /** Short suffixes (status marks) are shown before the label; longer ones replace the text. */
    private fun step(i: Int, label: String, suffix: String, color: Int) {
        if (i >= 0 && i < stepViews.size) {
            // A one-character suffix such as "✓" gives "✓  环境检测", while "✗ 解出失败" (six characters)
            // replaces the whole row. An index out of range is ignored.
            stepViews[i].text = if (suffix.length <= 2) "$suffix  $label" else suffix
            stepViews[i].setTextColor(color)
        }
    }

    /**
     * Posts itself to the UI thread, so the worker thread may call it directly. It restores both
     * buttons, logs the message and shows it in red.
     */
    private fun finishAuto(msg: String) {
        runOnUiThread {
            autoRunning = false
            btnRoot.isEnabled = true
            btnShizuku.isEnabled = true
            btnRoot.text = "① 有 Root：一键安装"
            btnShizuku.text = "② 没有 Root：用 Shizuku 安装"
            appendLog(msg)
            headline.text = msg
            headline.setTextColor(BADC)
        }
    }

    /**
     * Does the same as finishAuto but colours the headline blue; it is used when the run stops to
     * wait for Shizuku permission.
     */
    private fun finishAutoBusy(msg: String) {
        runOnUiThread {
            autoRunning = false
            btnRoot.isEnabled = true
            btnShizuku.isEnabled = true
            btnRoot.text = "① 有 Root：一键安装"
            btnShizuku.text = "② 没有 Root：用 Shizuku 安装"
            headline.text = msg
            headline.setTextColor(RUN)
            appendLog(msg)
        }
    }

    private fun refreshEnv() {
        thread {
            refreshEnvSync()
            ui { updateHeadline() }
        }
    }

    private fun prepare() {
        thread {
            val f = prepareSync()
            ui { appendLog(if (f != null) "解出：${f.absolutePath}" else "解出失败") }
        }
    }

    private fun install() {
        thread {
            val apk = apkFile()
            if (!apk.exists()) {
                ui { appendLog("先解出安装包") }
                return@thread
            }
            // Relies on the flags from the last probe and runs no new probe here.
            if (!rootOk && !shizukuAlive) {
                ui { appendLog("既没 root 也没 Shizuku") }
                return@thread
            }
            useRoot = rootOk
            if (!useRoot && !runCatching { Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED }.getOrDefault(false)) {
                // After asking for permission this returns, so the button must be pressed again.
                ui { runCatching { Shizuku.requestPermission(REQ_SHIZUKU) } }
                return@thread
            }
            val out = runInstall(apk)
            ui { appendLog("[install]\n$out") }
        }
    }

    private fun setHome() {
        thread {
            val out = runShell("cmd package set-home-activity $HOME")
            ui { appendLog("[home]\n$out") }
        }
    }

    private fun openLauncher() {
        thread {
            val out = runShell("am start -n $HOME")
            ui { appendLog("[open]\n$out") }
        }
    }

    private fun openShizuku() {
        val intent = packageManager.getLaunchIntentForPackage("moe.shizuku.privileged.api")
        if (intent == null) {
            toast("没装 Shizuku（moe.shizuku.privileged.api）")
        } else {
            runCatching { startActivity(intent) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQ_SHIZUKU) return
        // An empty grantResults array counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        appendLog(if (granted) "Shizuku 已授权，继续" else "Shizuku 授权被拒")
        // A grant restarts the full Shizuku run from step 0 instead of resuming at the install
        // step.
        if (granted) oneClick(false)
    }

    private fun refreshEnvSync() {
        // Root is judged by running `id` under su and looking for "uid=0" in the merged output. If
        // su is missing, the call throws, which gives false.
        rootOk = runCatching {
            val p = ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start()
            val out = p.inputStream.bufferedReader().readText()
            p.waitFor()
            out.contains("uid=0")
        }.getOrDefault(false)
        // Any exception from pingBinder counts as "not alive".
        shizukuAlive = runCatching { Shizuku.pingBinder() }.getOrDefault(false)
        ui {
            envRoot.text = if (rootOk) "Root：可用" else "Root：不可用"
            envRoot.setTextColor(if (rootOk) OKC else DIM)
            // Permission is only asked for when the service is alive, and any exception reads as
            // "not granted".
            val granted = runCatching {
                shizukuAlive && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
            }.getOrDefault(false)
            envSzk.text = when {
                !shizukuAlive -> "Shizuku：未运行"
                granted -> "Shizuku：已运行并已授权"
                else -> "Shizuku：已运行，未授权（安装时会请求）"
            }
            envSzk.setTextColor(if (granted) OKC else DIM)
        }
        appendLog("环境：root=$rootOk shizuku=$shizukuAlive")
    }

    private fun updateHeadline() {
        headline.text = when {
            // The first matching case wins, and the headline turns red only when neither channel
            // is available.
            rootOk && shizukuAlive -> "这台机器 Root 和 Shizuku 都可用：随便点 ① 或 ② 都行（① 更快，不弹授权）。"
            rootOk -> "检测到 Root：点 ①，静默安装，全程不用点任何东西。"
            shizukuAlive -> "没有 Root，但 Shizuku 在跑：点 ②，装的时候会在 Shizuku 里问一次授权。"
            else -> "既没有 Root，Shizuku 也没运行。没 root 的机器请先启动 Shizuku（下面有按钮），再点 ②。"
        }
        headline.setTextColor(if (!rootOk && !shizukuAlive) BADC else DIM)
    }

    /** Copies the bundled apk asset into files/apk; returns null if it fails or the result looks truncated. */
    private fun prepareSync(): File? = runCatching {
        // Copies the asset again on every call and overwrites the same path that apkFile()
        // returns.
        val dir = File(filesDir, "apk")
        dir.mkdirs()
        val f = File(dir, "launcher.apk")
        assets.open("launcher.apk").use { i -> FileOutputStream(f).use { o -> i.copyTo(o) } }
        // A file of 1000 bytes or less yields null but stays on disk.
        if (f.length() <= 1000L) null else f
    }.getOrNull()

    /** Pipes the apk through the privileged shell into TMP_APK so pm can read it. */
    private fun stageToTmp(src: File): Boolean = runCatching {
        // The shell reads the APK from its stdin, writes it to TMP_APK, makes it readable by
        // everyone so pm can open it, and prints the staged size.
        val cmd = "cat > $TMP_APK && chmod 666 $TMP_APK && wc -c < $TMP_APK"
        val p = if (useRoot) {
            ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start()
        } else {
            shizukuProcess(cmd)
        }
        // Closing the stream after the copy sends end-of-file, which lets cat exit; the output is
        // then drained before waitFor.
        p.outputStream.use { o -> FileInputStream(src).use { i -> i.copyTo(o) } }
        val out = p.inputStream.bufferedReader().readText()
        p.waitFor()
        // The size of the staged file is the one the shell printed, using the same 1000-byte
        // threshold as prepareSync.
        (out.trim().toLongOrNull() ?: 0L) > 1000L
    }.getOrElse {
        appendLog("推到 /data/local/tmp 失败：${it.message}")
        false
    }

    private fun runInstall(apk: File): String {
        if (!stageToTmp(apk)) return "STAGE_FAIL: 无法把安装包放到 /data/local/tmp"
        // -r replaces an existing install, -t allows test-only packages, -g grants runtime
        // permissions, and --user 0 targets the primary user.
        appendLog("[install] pm install -r -t -g --user 0 $TMP_APK")
        return runShell("pm install -r -t -g --user 0 $TMP_APK")
    }

    private fun runShell(cmd: String): String = if (useRoot) execRoot(cmd) else execShizuku(cmd)

    /**
     * stderr is merged into stdout, and any exception becomes the string "EXEC_FAIL: message"
     * instead of being thrown.
     */
    private fun execRoot(cmd: String): String = runCatching {
        val p = ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        p.waitFor()
        out.trim()
    }.getOrElse { "EXEC_FAIL: ${it.message}" }

    // Shizuku.newProcess is reached through reflection.
    private fun shizukuProcess(cmd: String): Process {
        // Finds a static method that takes (String[], String[], String) and calls it with a null
        // environment and directory, running the command through sh -c.
        val method = Shizuku::class.java.getDeclaredMethod(
            "newProcess", Array<String>::class.java, Array<String>::class.java, String::class.java
        )
        method.isAccessible = true
        return method.invoke(null, arrayOf("sh", "-c", cmd), null, null) as Process
    }

    private fun execShizuku(cmd: String): String = runCatching {
        val p = shizukuProcess(cmd)
        val out = p.inputStream.bufferedReader().readText()
        // stdout is read fully before stderr, and stderr is returned only when stdout is blank.
        val err = p.errorStream.bufferedReader().readText()
        p.waitFor()
        (if (out.isBlank()) err else out).trim()
    }.getOrElse { "EXEC_FAIL: ${it.message}" }

    private fun apkFile(): File = File(File(filesDir, "apk"), "launcher.apk")

    private fun ui(block: () -> Unit) {
        // Exceptions inside the block are swallowed, so a failed view update leaves nothing in the
        // log.
        runOnUiThread { runCatching { block() } }
    }

    private fun appendLog(s: String) {
        log.append(s).append("\n\n")
        // Text appended before logView exists is kept in log and appears on the next append.
        if (::logView.isInitialized) {
            runOnUiThread { logView.text = log.toString() }
        }
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    /**
     * Truncates the result, so 30dp at a density of 2.75 becomes 82 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun text(s: String, size: Float, color: Int, bold: Boolean = false) = TextView(this).apply {
        text = s; textSize = size; setTextColor(color)
        if (bold) setTypeface(typeface, Typeface.BOLD)
        setLineSpacing(dp(3).toFloat(), 1f)
    }

    private fun sectionTitle(s: String) = text(s, 15f, INK, true).apply { setPadding(0, dp(18), 0, dp(6)) }

    private fun cardBox(build: (LinearLayout) -> Unit): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(CARD)
        build(this)
    }

    private fun button(label: String, onClick: () -> Unit) = Button(this).apply {
        text = label; textSize = 14f; isAllCaps = false
        setBackgroundColor(0xFFE6EBE2.toInt()); setTextColor(INK)
        setOnClickListener { onClick() }
        layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { setMargins(0, dp(4), 0, dp(4)) }
    }
}
