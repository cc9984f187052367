/*
 * Self-rescheduling runnable posted on the desktop activity's handler, with two modes chosen by
 * kind. Kind 0 refreshes ShellChannel and reposts itself every 30 minutes. Any other kind is a
 * one-second tick that updates AppState and records the on-screen bounds of each desktop slot in
 * the "paneinfo" preferences when they change. The same tick keeps the voice plugin's listening
 * state in line with the voice_wake_on preference. The refresh and the pane scan sit in catch-all
 * blocks, so their failures still reach the repost at the end.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.util.Iterator;
import java.util.List;

public final class DesktopPoller implements Runnable {
    public final int kind;
    public final DesktopActivity activity;

    /**
     * The same instance is reposted each time, so kind and activity stay fixed for the life of the
     * loop.
     */
    public DesktopPoller(DesktopActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // forced: the last fetch is stamped when it ends, so unforced it is under 30 min old here and skipped
                    ShellChannel.refreshWeather(true);
                } catch (Throwable unused) {
                }
                // 1800000 ms is 30 minutes; posting this same instance keeps the refresh loop
                // alive.
                this.activity.handler.postDelayed(this, 1800000L);
                return;
            default:
                DesktopActivity desktopActivity = this.activity;
                AppState.INSTANCE.update(JoinTransform.touched);
                try {
                    if (desktopActivity.desktop != null) {
                        // Each visible slot is written as index|package|left,top,right,bottom; and
                        // slots whose item is not an AppInfo get an empty package. For example,
                        // slot 2 holding package p at screen position (100,50) with size 200x150
                        // yields "2|p|100,50,300,200;".
                        StringBuilder sb = new StringBuilder();
                        DesktopView desktopLayout = desktopActivity.desktop;
                        if (desktopLayout == null) {
                            LyricHelper.throwUninitialized("desktop");
                        }
                        int count = desktopLayout.getSlotCount();
                        for (int i = 0; i < count; i++) {
                            DesktopView desktopLayout2 = desktopActivity.desktop;
                            if (desktopLayout2 == null) {
                                LyricHelper.throwUninitialized("desktop");
                            }
                            SlotContent content = desktopLayout2.getItemAt(i);
                            AppInfo appInfo = null;
                            if (content instanceof AppInfo) {
                                appInfo = (AppInfo) content;
                            }
                            String str = appInfo != null ? appInfo.pkg : null;
                            if (str == null) {
                                str = "";
                            }
                            DesktopView desktopLayout3 = desktopActivity.desktop;
                            if (desktopLayout3 == null) {
                                LyricHelper.throwUninitialized("desktop");
                            }
                            View viewAt = desktopLayout3.getViewAt(i);
                            // Views that are missing or not yet laid out (zero width or height)
                            // are left out, so the string lists only slots that currently take up
                            // screen space.
                            if (viewAt != null && viewAt.getWidth() > 0 && viewAt.getHeight() > 0) {
                                int[] iArr = new int[2];
                                viewAt.getLocationOnScreen(iArr);
                                sb.append(i);
                                sb.append('|');
                                sb.append(str);
                                sb.append('|');
                                sb.append(iArr[0]);
                                sb.append(',');
                                sb.append(iArr[1]);
                                sb.append(',');
                                sb.append(iArr[0] + viewAt.getWidth());
                                sb.append(',');
                                sb.append(iArr[1] + viewAt.getHeight());
                                sb.append(';');
                            }
                        }
                        String sb2 = sb.toString();
                        LyricHelper.requireNonNullMessage(sb2, "toString(...)");
                        // Writing only on change avoids a preferences write and a log line every
                        // second; lastPaneInfo holds the last string written.
                        if (!sb2.equals(desktopActivity.lastPaneInfo)) {
                            desktopActivity.lastPaneInfo = sb2;
                            // Mode 0 opens a private preferences file; key v1 holds the whole
                            // serialized string.
                            desktopActivity.getSharedPreferences("paneinfo", Context.MODE_PRIVATE).edit().putString("v1", sb2).apply();
                            Log.i("PaneInfo", "v=" + sb2);
                        }
                    }
                } catch (Throwable unused) {
                }
                // The app field must be initialized by this point, otherwise throwUninitialized is
                // called.
                SelsaNorApp selsaNorApp = desktopActivity.app;
                if (selsaNorApp == null) {
                    LyricHelper.throwUninitialized("app");
                }
                if (selsaNorApp.getConfig().prefs.getBoolean("voice_wake_on", false)) {
                    desktopActivity.voiceCmdSent = false;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // The running-service scan runs at most once every 10000 ms of uptime, even
                    // though this tick runs every second.
                    if (uptimeMillis - desktopActivity.lastVoiceCheck >= 10000) {
                        desktopActivity.lastVoiceCheck = uptimeMillis;
                        boolean running;
                        try {
                            // Up to 80 running services are inspected; any service whose class
                            // name contains VoiceService counts as the plugin being up.
                            List<ActivityManager.RunningServiceInfo> list = desktopActivity.getSystemService(ActivityManager.class).getRunningServices(80);
                            LyricHelper.requireNonNullMessage(list, "getRunningServices(...)");
                            running = false;
                            if (!list.isEmpty()) {
                                Iterator<ActivityManager.RunningServiceInfo> it = list.iterator();
                                while (it.hasNext()) {
                                    String className = it.next().service.getClassName();
                                    LyricHelper.requireNonNullMessage(className, "getClassName(...)");
                                    if (kotlin.text.StringsKt.contains(className, "VoiceService", false)) {
                                        running = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            // When the lookup fails the service is treated as running.
                            running = true;
                        }
                        // When no matching service is found, a CONFIG broadcast addressed to the
                        // plugin's ConfigReceiver re-enables it and passes the configured wake
                        // word in the wake extra.
                        if (!running) {
                            Log.i("VoiceCmd", "语音服务不在，重新拉起");
                            try {
                                Intent intent = new Intent("dev.selsanor.voice.CONFIG").setClassName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver").setPackage("dev.selsanor.voice").addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES).putExtra("enabled", true);
                                SelsaNorApp selsaNorApp2 = desktopActivity.app;
                                if (selsaNorApp2 == null) {
                                    LyricHelper.throwUninitialized("app");
                                }
                                desktopActivity.sendBroadcast(intent.putExtra("wake", selsaNorApp2.getConfig().getVoiceWakeWord()));
                            } catch (Throwable unused2) {
                            }
                        }
                    }
                } else if (!desktopActivity.voiceCmdSent) {
                    // With wake-up turned off, the disable broadcast is sent only once;
                    // voiceCmdSent makes later ticks skip it.
                    desktopActivity.voiceCmdSent = true;
                    try {
                        desktopActivity.sendBroadcast(new Intent("dev.selsanor.voice.CONFIG").setClassName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver").setPackage("dev.selsanor.voice").addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES).putExtra("enabled", false));
                    } catch (Throwable unused3) {
                    }
                    Log.i("VoiceCmd", "语音唤醒已关闭，通知插件停听");
                }
                // The next tick is posted one second later whatever this tick did.
                desktopActivity.handler.postDelayed(this, 1000L);
                return;
        }
    }
}
