/*
 * Runs a self-repeating job on the activity's mainHandler, chosen by kind. Kind 0 refreshes
 * AppRuntime and re-posts itself every 30 minutes. Any other kind ticks once a second: it records
 * a periodic event, publishes the screen bounds of each pane to the "paneinfo" preferences when
 * they change, and then keeps the voice plugin in line with the voice_wake_on setting. When that
 * setting is off a single disable broadcast is sent, guarded by the activity's frozen flag; when
 * it is on, a running-service check at most every 10 seconds sends an enable broadcast with the
 * wake word if no VoiceService is found.
 */
package app.desktop;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.Iterator;
import java.util.List;

public final class PeriodicPaneTask implements Runnable {
    /**
     * 0 selects the 30-minute refresh; every other value selects the one-second tick.
     */
    public final int kind;
    public final DesktopActivity activity;

    public PeriodicPaneTask(DesktopActivity desktopActivity, int i) {
        this.kind = i;
        this.activity = desktopActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Failures are swallowed so the re-post below always happens.
                    AppRuntime.refresh(false);
                } catch (Throwable ignored) {
                }
                // 1,800,000 ms is 30 minutes; each run posts this same object again, so one
                // initial post keeps the chain going.
                this.activity.mainHandler.postDelayed(this, 1800000L);
                break;
            default:
                AppState.INSTANCE.track(TrackEvent.PERIODIC);
                DesktopActivity desktopActivity = this.activity;
                // Publish the on-screen bounds of every pane as "index|key|left,top,right,bottom;"
                try {
                    if (desktopActivity.desktop != null) {
                        StringBuilder sb = new StringBuilder();
                        DesktopView desktopView = desktopActivity.desktop;
                        if (desktopView == null) {
                            Checks.throwUninitialized("desktop");
                            throw null;
                        }
                        int paneCount = desktopView.getPaneCount();
                        // Panes without a view or with zero width or height are left out, and a
                        // slot that is not an AppItem gives an empty key.
                        for (int i = 0; i < paneCount; i++) {
                            DesktopView desktopView2 = desktopActivity.desktop;
                            if (desktopView2 == null) {
                                Checks.throwUninitialized("desktop");
                                throw null;
                            }
                            Slot slot = desktopView2.getSlot(i);
                            AppItem appItem = slot instanceof AppItem ? (AppItem) slot : null;
                            String str = appItem != null ? appItem.key : null;
                            if (str == null) {
                                str = "";
                            }
                            DesktopView desktopView3 = desktopActivity.desktop;
                            if (desktopView3 == null) {
                                Checks.throwUninitialized("desktop");
                                throw null;
                            }
                            View paneView = desktopView3.getPaneView(i);
                            if (paneView != null && paneView.getWidth() > 0 && paneView.getHeight() > 0) {
                                int[] location = new int[2];
                                paneView.getLocationOnScreen(location);
                                // A pane 0 at screen (0,0) sized 800x480 with key "maps" adds
                                // "0|maps|0,0,800,480;".
                                sb.append(i);
                                sb.append('|');
                                sb.append(str);
                                sb.append('|');
                                sb.append(location[0]);
                                sb.append(',');
                                sb.append(location[1]);
                                sb.append(',');
                                sb.append(paneView.getWidth() + location[0]);
                                sb.append(',');
                                sb.append(paneView.getHeight() + location[1]);
                                sb.append(';');
                            }
                        }
                        String string = sb.toString();
                        Checks.checkNotNullValue(string, "toString(...)");
                        // pendingCmd holds the last published string, so preferences are written
                        // and logged only when some bound or key changes.
                        if (!string.equals(desktopActivity.pendingCmd)) {
                            desktopActivity.pendingCmd = string;
                            desktopActivity.getSharedPreferences("paneinfo", 0).edit().putString("v1", string).apply();
                            Log.i("PaneInfo", "v=" + string);
                        }
                    }
                } catch (Throwable ignored) {
                }
                // This check is outside any try, so a null app throws out of run() before the
                // re-post at the end and the one-second tick stops.
                SelsaNorApp selsaNorApp = desktopActivity.app;
                if (selsaNorApp == null) {
                    Checks.throwUninitialized("app");
                    throw null;
                }
                if (!selsaNorApp.getSettings().prefs.getBoolean("voice_wake_on", false)) {
                    // frozen makes the disable broadcast go out once: it is sent only while frozen
                    // is false, and sending sets it.
                    if (!desktopActivity.frozen) {
                        desktopActivity.frozen = true;
                        try {
                            // The intent names the plugin's receiver class and package explicitly;
                            // a send failure is ignored.
                            desktopActivity.sendBroadcast(new Intent("dev.selsanor.voice.CONFIG").setClassName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver").setPackage("dev.selsanor.voice").addFlags(32).putExtra("enabled", false));
                        } catch (Throwable ignored) {
                        }
                        Log.i("VoiceCmd", "语音唤醒已关闭，通知插件停听");
                    }
                } else {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Checks are throttled to one per 10 seconds of uptime; lastSwitch is updated
                    // before the check, so a failed check also waits the full interval.
                    if (uptimeMillis - desktopActivity.lastSwitch >= 10000) {
                        desktopActivity.lastSwitch = uptimeMillis;
                        Object alive;
                        try {
                            boolean found = false;
                            // Looks at up to 80 running services and stops at the first whose
                            // class name contains "VoiceService".
                            List<ActivityManager.RunningServiceInfo> runningServices = desktopActivity.getSystemService(ActivityManager.class).getRunningServices(80);
                            Checks.checkNotNullValue(runningServices, "getRunningServices(...)");
                            if (!runningServices.isEmpty()) {
                                Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
                                while (it.hasNext()) {
                                    String className = it.next().service.getClassName();
                                    Checks.checkNotNullValue(className, "getClassName(...)");
                                    if (StringHelpers.contains(className, "VoiceService", false)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            alive = found;
                        } catch (Throwable e) {
                            alive = new FailedResult(e);
                        }
                        // When the check itself fails, assume the service is running
                        Boolean isAlive = alive instanceof FailedResult ? Boolean.TRUE : (Boolean) alive;
                        // Only a successful query that finds no match leads to the enable
                        // broadcast.
                        if (!isAlive.booleanValue()) {
                            Log.i("VoiceCmd", "语音服务不在，重新拉起");
                            try {
                                Intent intent = new Intent("dev.selsanor.voice.CONFIG").setClassName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver").setPackage("dev.selsanor.voice").addFlags(32).putExtra("enabled", true);
                                SelsaNorApp selsaNorApp2 = desktopActivity.app;
                                if (selsaNorApp2 == null) {
                                    Checks.throwUninitialized("app");
                                    throw null;
                                }
                                // The enable broadcast also carries the current wake word from
                                // settings.
                                desktopActivity.sendBroadcast(intent.putExtra("wake", selsaNorApp2.getSettings().getWakeWord()));
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                // Re-posted every second whichever voice branch ran above.
                desktopActivity.mainHandler.postDelayed(this, 1000L);
                break;
        }
    }
}
