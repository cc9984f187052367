/*
 * Runs a main-thread polling loop while force-desktop is on: each tick reads the top package and,
 * when it is a foreign Home app, reasserts Home and brings the desktop forward, rate-limited by a
 * cooldown.
 */
package dev.selsanor.launcher.kiosk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 「强制桌面」守护服务：周期性探测最顶层前台包名，一旦发现外来桌面，
 * 就把默认 Home 设回自家并把 DesktopActivity 重新拉到最前。
 * 由开关开启时启动、关闭时停止。
 */
public final class ForceDesktopService extends Service {

    /** 探测间隔(ms)。 */
    private static final long TICK_MS = 600L;
    /** 两次把小桌面拉前之间的最小间隔(ms)，避免每 tick 都 startActivity。 */
    private static final long COOLDOWN_MS = 1500L;

    private Handler handler;
    private Ticker ticker;

    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        ticker = new Ticker(this);
        handler.postDelayed(ticker, 300L);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // 服务被(重新)启动时立刻接管一次。
        if (ForceDesktop.isEnabled(this)) ForceDesktop.ensureHome(this);
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // restarts the loop.
        return START_STICKY;
    }

    public void onDestroy() {
        if (handler != null) handler.removeCallbacks(ticker);
        handler = null;
        ticker = null;
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) { return null; }

    /** 守护轮询器。 */
    private static final class Ticker implements Runnable {
        private final ForceDesktopService s;
        /**
         * Starts at zero; e.g. with lastMove 4000 and now 5000, the 1000 ms gap is under
         * COOLDOWN_MS and nothing happens.
         */
        private long lastMove;

        Ticker(ForceDesktopService s) { this.s = s; }

        public void run() {
            Handler h = s.handler;
            try {
                if (!ForceDesktop.isEnabled(s)) {
                    // Returning skips the repost below, so no tick stays queued once the
                    // preference is off.
                    s.stopSelf();
                    return;
                }
                String top = ForceDesktop.topPackage(s);
                if (ForceDesktop.isForeignHome(s, top)) {
                    long now = SystemClock.uptimeMillis();
                    if (now - lastMove > COOLDOWN_MS) {
                        lastMove = now;
                        // 兜底确保 Home 指向自家，再把自家 Activity 拉前。
                        ForceDesktop.ensureHome(s);
                        ForceDesktop.launchDesktop(s);
                    }
                }
            } catch (Throwable ignored) {
                // 服务轮询绝不抛出崩溃。
            }
            // Reposting after the try keeps the loop alive even when a tick throws.
            if (h != null) h.postDelayed(this, TICK_MS);
        }
    }
}
