/*
 * Runs commands as root through `su -c` and tracks whether root execution still works. `isEnabled`
 * combines the externally set `suFound` with `execBlocked`. `request` sets `execBlocked` to true
 * on a timeout, an exception, or a permission-like failure, and nothing in this class clears it
 * again. `hasSuBinary` is a separate on-disk probe that reads neither flag.
 */
package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;

/**
 * root shell：通过 {@code su -c} 执行命令。
 * 超时、出错，或非 0 退出且输出含 "permission" 时记为执行被拒。
 */
public final class RootShell implements CommandShell {

    public final List suPaths = CollectionsKt.listOf(new String[]{"/system/xbin/su", "/system/bin/su", "/sbin/su"});

    public volatile boolean suFound;          // 由外部设置：su 可用
    public volatile boolean execBlocked;      // 执行被拒、超时或出错后置为 true

    /** su 可用且未被拒时为 true。 */
    @Override
    public boolean isEnabled() { return suFound && !execBlocked; }

    @Override
    public String getName() { return "root"; }

    /**
     * 以 {@code su -c} 执行命令，合并 stdout 与 stderr：
     * 超时返回 -2；异常返回 -1；非 0 退出且输出含 "permission" 时置 execBlocked。
     */
    @Override
    public ShellResult request(String cmd, long timeoutMs) {
        try {
            // stderr is merged into stdout, so the single string read below holds both streams.
            // The permission check therefore also sees messages printed on stderr.
            Process p = new ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start();
            // The output is read on its own thread while waiting, as a command printing more than
            // the pipe holds cannot end before it is read.
            FutureTask<String> reading = new FutureTask<>(() -> UiUtilsKt.readAll(new BufferedReader(
                    new InputStreamReader(p.getInputStream(), Charsets.UTF_8), 8192)));
            new Thread(reading).start();
            boolean finished = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
            if (!finished) {
                p.destroyForcibly();
                execBlocked = true;
                return new ShellResult(-2, "", "\u8d85\u65f6");
            }
            String out = reading.get();
            int code = p.exitValue();
            // Both conditions are needed. A zero exit never blocks, and neither does a non-zero
            // exit without the word "permission" (matched ignoring case).
            if (code != 0 && kotlin.text.StringsKt.contains(out, "permission", true)) execBlocked = true;
            return new ShellResult(code, out, out);
        } catch (Exception e) {
            execBlocked = true;
            String msg = e.getMessage();
            return new ShellResult(-1, "", msg != null ? msg : e.getClass().getSimpleName());
        }
    }

    /** 检查典型路径或 PATH 中是否有 su 二进制。 */
    public boolean hasSuBinary() {
        boolean hit = false;
        // The fixed paths only need to exist. The PATH fallback below additionally requires each
        // candidate to be executable.
        for (Object o : suPaths) { if (new File((String) o).exists()) { hit = true; break; } }
        if (hit) return true;
        // 回退：在 PATH 各目录中查找可执行的 su
        try {
            String path = System.getenv("PATH");
            if (path == null) path = "";
            // For example, PATH "/system/bin:/vendor/bin" yields the candidates /system/bin/su and
            // /vendor/bin/su. Any exception leaves `hit` at false unless a match was already
            // found.
            List parts = kotlin.text.StringsKt.split(path,
                    new String[]{ File.pathSeparator }, false, 0);
            for (Object o : parts) {
                if (new File((String) o, "su").canExecute()) { hit = true; break; }
            }
        } catch (Exception e) { /* ignore */ }
        return hit;
    }
}
