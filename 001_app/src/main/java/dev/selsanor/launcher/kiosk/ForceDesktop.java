/*
 * Shared kiosk helpers for the receiver, listeners and watcher service, driven by two booleans in
 * one private preferences file. setEnabled persists the switch, then takes or gives back Home and
 * starts or stops the watcher. Home changes run on a daemon thread that tries a shell command and
 * then a reflective package-manager call. Each watcher tick calls topPackage and isForeignHome,
 * then ensureHome and launchDesktop.
 */
package dev.selsanor.launcher.kiosk;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 「强制桌面」核心。
 *
 * 做法：把小桌面设为系统默认 Home(cmd package set-home-activity)，并在开关开启期间，用
 * 守护服务周期性探测最顶层包名；一旦发现是其他桌面(com.zte.mifavor.launcher 等)顶了上来，
 * 就把小桌面重新拉到最前。开关关闭则把 Home 恢复成系统桌面。
 *
 * Home 变更在后台线程执行：先 Runtime.exec 执行 shell 命令，失败再回退到反射调用
 * IPackageManager.setHomeActivity。
 * 最顶层探测优先用 UsageStatsManager，再回退 ActivityManager.getRunningTasks。
 */
public final class ForceDesktop {

    /**
     * Every caller reaches the file and key through prefs(), so renaming either makes stored
     * switches read as false.
     */
    public static final String PREFS = "selsanor";
    public static final String KEY = "force_desktop";
    /** 小桌面自家包名与 Home Activity。 */
    public static final String SELF_PKG = "dev.selsanor.launcher";
    public static final String SELF_CLS = "dev.selsanor.launcher.desktop.DesktopActivity";
    /** 开机自动启动开关：开机后由 {@link BootKioskReceiver} 延迟启动小桌面。 */
    public static final String BOOT_KEY = "boot_launch";

    /** 系统桌面：findStockHome 找不到时的默认恢复目标。 */
    private static final String STOCK_PKG = "com.zte.mifavor.launcher";
    private static final String STOCK_CLS = "com.android.launcher3.uioverrides.QuickstepLauncher";

    private ForceDesktop() {}

    public static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 是否已开启「强制桌面」开关。 */
    public static boolean isEnabled(Context c) {
        try {
            return prefs(c).getBoolean(KEY, false);
        } catch (Throwable t) {
            return false;
        }
    }

    /** 切换开关：写入偏好，开启则接管 Home + 启动守护服务，关闭则恢复系统桌面 + 停守护。 */
    public static void setEnabled(Context c, boolean on) {
        try {
            // apply() updates the in-memory value at once, so the watcher's next isEnabled check
            // already sees the new state.
            prefs(c).edit().putBoolean(KEY, on).apply();
        } catch (Throwable ignored) {
        }
        // The Home change runs in the background, so the toast can appear before the system
        // default has actually switched.
        if (on) {
            ensureHome(c);
            startWatcher(c);
            toast(c, "强制桌面已开启：按 Home / 返回都会回到小爪桌面");
        } else {
            // A tick running between these calls also stops itself, because the preference is
            // already false.
            restoreHome(c);
            stopWatcher(c);
            toast(c, "强制桌面已关闭：已恢复系统桌面");
        }
    }

    /** 把小桌面显式设为默认 Home(无论开关状态都可调用)。幂等。 */
    public static void ensureHome(Context c) {
        setHome(c, SELF_PKG + "/" + SELF_CLS);
    }

    /** 把默认 Home 恢复为当前系统的原生桌面。 */
    public static void restoreHome(Context c) {
        String stock = findStockHome(c);
        if (stock != null) setHome(c, stock);
    }

    /** 动态找当前系统原生桌面组件，优先 com.zte / com.android.launcher3。 */
    private static String findStockHome(Context c) {
        try {
            PackageManager pm = c.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // Lists every activity that answers a Home intent, including this app's own, which the
            // loop skips.
            List<ResolveInfo> rs = pm.queryIntentActivities(i, 0);
            if (rs != null) {
                String firstOther = null;
                for (ResolveInfo r : rs) {
                    if (r == null || r.activityInfo == null) continue;
                    String pkg = r.activityInfo.packageName;
                    if (SELF_PKG.equals(pkg)) continue; // 跳过自家
                    String flat = pkg + "/" + r.activityInfo.name;
                    // Vendor-prefixed packages and launcher3 win at once; otherwise the first
                    // other Home is kept. E.g. [self, com.other/A, com.android.launcher3/B]
                    // returns the launcher3 entry.
                    if (pkg.startsWith("com.zte") || "com.android.launcher3".equals(pkg)) {
                        return flat; // 车机/原生 stock 优先
                    }
                    if (firstOther == null) firstOther = flat;
                }
                if (firstOther != null) return firstOther;
            }
        } catch (Throwable ignored) {
        }
        // Reached when the query throws, returns null, or holds only this app's Home.
        return STOCK_PKG + "/" + STOCK_CLS;
    }

    /** 在后台线程里把默认 Home 设为 flat 组件：先 shell 命令，失败再走 Binder 反射。 */
    public static void setHome(Context c, final String flat) {
        final Context app = c.getApplicationContext();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // binderHome runs only when the shell command fails to start, throws, or exits
                // non-zero.
                if (!execHome(flat)) binderHome(flat);
            }
        }, "force-desktop-home");
        t.setDaemon(true);
        t.start();
    }

    private static boolean execHome(String flat) {
        try {
            // 组件名加单引号，防止被 shell 解释
            String quoted = "'" + String.valueOf(flat).replace("'", "'\\''") + "'";
            String cmd = "cmd package set-home-activity --user 0 " + quoted;
            Process p = Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", cmd});
            try {
                return p.waitFor() == 0;
            } finally {
                p.destroy(); // 关闭进程的管道
            }
        } catch (Throwable t) {
            return false;
        }
    }

    private static void binderHome(String flat) {
        try {
            // A string without a slash yields null and the method stops.
            ComponentName cn = ComponentName.unflattenFromString(flat);
            if (cn == null) return;
            Class<?> sm = Class.forName("android.os.ServiceManager");
            // Any missing hidden class or method, or a refused call, lands in the catch and is
            // dropped.
            Object pmBinder = sm.getMethod("getService", String.class).invoke(null, "package");
            if (pmBinder == null) return;
            Class<?> stub = Class.forName("android.content.pm.IPackageManager$Stub");
            Object pm = stub.getMethod("asInterface", Class.forName("android.os.IBinder")).invoke(null, pmBinder);
            Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
            // User 0 matches the --user 0 given to the shell command.
            ipm.getMethod("setHomeActivity", ComponentName.class, int.class).invoke(pm, cn, 0);
        } catch (Throwable ignored) {
        }
    }

    public static void startWatcher(Context c) {
        try {
            // Starting a running service only delivers another onStartCommand; it does not create
            // a second loop.
            c.startService(new Intent(c, ForceDesktopService.class));
        } catch (Throwable ignored) {
        }
    }

    public static void stopWatcher(Context c) {
        try {
            c.stopService(new Intent(c, ForceDesktopService.class));
        } catch (Throwable ignored) {
        }
    }

    // ---- 开机自动启动：独立开关 boot_launch ----

    /** 「开机自动启动」开关是否开启。 */
    public static boolean isBootLaunch(Context c) {
        try {
            return prefs(c).getBoolean(BOOT_KEY, false);
        } catch (Throwable t) {
            return false;
        }
    }

    /** 切换「开机自动启动」：写入偏好并提示，真正生效在开机广播里。 */
    public static void setBootLaunch(Context c, boolean on) {
        try {
            prefs(c).edit().putBoolean(BOOT_KEY, on).apply();
        } catch (Throwable ignored) {
        }
        // Only a toast here; nothing launches until the next boot broadcast reads BOOT_KEY.
        toast(c, on
                ? "开机自动启动已开启：下次开机会自动进入小爪桌面"
                : "开机自动启动已关闭：开机后不再自动进入小爪桌面");
    }

    /** 开机广播调用：延迟 ms 后启动小桌面。 */
    public static void launchDesktopDelayed(Context c, long ms) {
        try {
            // Runs on the main looper after onReceive returns, holding only the application
            // context.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new LaunchTask(c.getApplicationContext()), ms);
        } catch (Throwable ignored) {
        }
    }

    private static final class LaunchTask implements Runnable {
        private final Context ctx;

        LaunchTask(Context c) {
            this.ctx = c;
        }

        public void run() {
            launchDesktop(ctx);
        }
    }

    /** 显式拉起小桌面 Activity(供守护服务/开机广播重新置顶用)。 */
    public static void launchDesktop(Context c) {
        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName(SELF_PKG, SELF_CLS));
            // NEW_TASK allows starting from a service or receiver; the other flags bring an
            // existing desktop forward instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            c.startActivity(i);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 最顶层前台包名：UsageStatsManager 的结果不是自家时优先用它；否则用 getRunningTasks 的结果，
     * 两者都没有时退回 UsageStatsManager 的结果。
     */
    public static String topPackage(Context c) {
        String ams = taskTop(c);
        String us = usageTop(c);
        // Usage wins unless it is missing or this app; e.g. us=self, ams=X returns X, us=Y returns
        // Y, and us=self, ams=null returns self.
        if (us != null && !us.equals(SELF_PKG)) return us;
        if (ams != null) return ams;
        return us;
    }

    /** ActivityManager.getRunningTasks 兜底。 */
    private static String taskTop(Context c) {
        try {
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return null;
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0) == null) return null;
            ComponentName top = tasks.get(0).topActivity;
            return top == null ? null : top.getPackageName();
        } catch (Throwable t) {
            return null;
        }
    }

    /** UsageStatsManager 最近 15 秒的事件，取最后一个 MOVE_TO_FOREGROUND 的包名(需 PACKAGE_USAGE_STATS)。 */
    private static String usageTop(Context c) {
        try {
            UsageStatsManager usm = (UsageStatsManager) c.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usm == null) return null;
            long now = System.currentTimeMillis();
            // An app that resumed more than 15 seconds ago with no events since yields null here.
            UsageEvents e = usm.queryEvents(now - 15000L, now);
            if (e == null) return null;
            // One Event object is reused for every read; only the package of the last
            // ACTIVITY_RESUMED event is kept.
            UsageEvents.Event ev = new UsageEvents.Event();
            String last = null;
            while (e.hasNextEvent()) {
                e.getNextEvent(ev);
                if (ev.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) last = ev.getPackageName();
            }
            return last;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 顶包是否"外来桌面"：非我方、且注册了 HOME 的包。安装器/权限对话框/系统界面返回 false。
     * HOME 包名列表缓存 30s。
     */
    private static String[] homePkgs;
    /**
     * Shared across calls in this process; refilled in isForeignHome once older than 30 s.
     */
    private static long homePkgsAt;

    public static boolean isForeignHome(Context c, String pkg) {
        // Self and installer-like packages are rejected before the prefix shortcut and cache, so
        // they are never treated as foreign Homes.
        if (pkg == null || pkg.length() == 0) return false;
        if (SELF_PKG.equals(pkg)) return false;
        if (isInstaller(pkg)) return false;
        // Vendor-prefixed packages containing launcher are accepted without querying the package
        // manager.
        if (pkg.startsWith("com.zte") && pkg.contains("launcher")) return true; // 快速兜底
        try {
            long now = SystemClock.uptimeMillis();
            String[] hp = homePkgs;
            // Example: filled at uptime 10000, a call at 39000 reuses it and one at 40001
            // re-queries.
            if (hp == null || now - homePkgsAt > 30000L) {
                PackageManager pm = c.getPackageManager();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> rs = pm.queryIntentActivities(i, 0);
                ArrayList<String> names = new ArrayList<String>();
                if (rs != null) {
                    for (ResolveInfo r : rs) {
                        if (r != null && r.activityInfo != null) names.add(r.activityInfo.packageName);
                    }
                }
                hp = names.toArray(new String[names.size()]);
                homePkgs = hp;
                homePkgsAt = now;
            }
            for (int i = 0, n = hp.length; i < n; i++) if (pkg.equals(hp[i])) return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** 包名是否属于安装器/权限控制器/系统界面。 */
    public static boolean isInstaller(String pkg) {
        if (pkg == null) return false;
        // Substring match, so any package whose lowercased name contains one of these words is
        // excluded, not just exact system ones.
        String p = pkg.toLowerCase();
        return p.contains("packageinstaller") || p.contains("permissioncontroller")
                || p.contains("installer") || p.contains("systemui");
    }

    /** 主线程轻提示。 */
    public static void toast(final Context c, final String msg) {
        try {
            // Posting to the main looper lets callers on any thread show a toast; both the post
            // and the show swallow failures.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }
}
