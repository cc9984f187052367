/*
 * Restores kiosk state when a broadcast arrives: only a boot broadcast can trigger the delayed
 * desktop launch, while the force-desktop branch runs for any action, reapplying Home and starting
 * the watcher service.
 */
package dev.selsanor.launcher.kiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机与状态恢复。
 *
 * 1) 开机广播(BOOT_COMPLETED)到达时，若"开机自动启动"开关开启，延迟启动小桌面(DesktopActivity)。
 * 2) 只要 ForceDesktop 开关已开启，就把默认 Home 设回小桌面并启动守护服务。
 */
public final class BootKioskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent gives a null action, so only the force-desktop branch below can run.
            String action = intent == null ? null : intent.getAction();
            boolean boot = Intent.ACTION_BOOT_COMPLETED.equals(action);
            if (boot && ForceDesktop.isBootLaunch(context)) {
                // 开机后延迟 2.5 秒再启动小桌面。
                ForceDesktop.launchDesktopDelayed(context, 2500L);
            }
            if (ForceDesktop.isEnabled(context)) {
                ForceDesktop.ensureHome(context);
                ForceDesktop.startWatcher(context);
            }
        } catch (Throwable ignored) {
            // 广播链路绝不抛出崩溃。
        }
    }
}
