package app.core;

import android.app.ActivityOptions;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.TextView;

import dev.selsanor.launcher.spike.VirtualDisplaySpikeActivity;

/**
 * 在 Surface 上创建虚拟显示（先试 PUBLIC，失败退回私有），
 * 再把目标 App 启动到该显示上，过程写入状态文本与日志。
 */
public final class VirtualDisplayCallback implements SurfaceHolder.Callback {
    public final VirtualDisplaySpikeActivity activity;

    public VirtualDisplayCallback(VirtualDisplaySpikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder h) {
        LyricHelper.checkParameterNotNull(h, "h");
        Surface surface = h.getSurface();
        LyricHelper.requireNonNullMessage(surface, "getSurface(...)");
        VirtualDisplaySpikeActivity activity = this.activity;
        String targetExtra = activity.getIntent().getStringExtra("target");
        String target = targetExtra == null ? "com.luna.music/com.luna.biz.main.main.MainActivity" : targetExtra;
        DisplayManager displayManager = activity.getSystemService(DisplayManager.class);
        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        StringBuilder log = activity.logBuffer;
        log.append("try flags=PUBLIC(1)\n");
        int flags = 1;
        VirtualDisplay virtualDisplay;
        try {
            virtualDisplay = displayManager.createVirtualDisplay("selsanor-spike", 600, 900, dpi, surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC);
        } catch (Throwable e) {
            log.append("PUBLIC failed: " + e.getClass().getSimpleName() + ": " + e.getMessage() + "\n");
            log.append("try flags=0 (private)\n");
            try {
                virtualDisplay = displayManager.createVirtualDisplay("selsanor-spike", 600, 900, dpi, surface, 0);
            } catch (Throwable e2) {
                log.append("private failed: " + e2.getMessage() + "\n");
                virtualDisplay = null;
            }
            flags = 0;
        }
        activity.virtualDisplay = virtualDisplay;
        Display display;
        if (virtualDisplay != null) {
            display = virtualDisplay.getDisplay();
        } else {
            display = null;
        }
        log.append("displayId=" + String.valueOf(display != null ? Integer.valueOf(display.getDisplayId()) : null) + " flags=" + flags + "\n");
        if (display != null) {
            CommandShell shell = LyricHelper.appOf(activity).getShell();
            log.append("shell=" + shell.getName() + " available=" + shell.isEnabled() + "\n");
            Object outcome;
            try {
                Intent launch = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setPackage(kotlin.text.StringsKt.substringBefore(target, "/", target));
                LyricHelper.requireNonNullMessage(launch, "setPackage(...)");
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launch, ActivityOptions.makeBasic().setLaunchDisplayId(display.getDisplayId()).toBundle());
                outcome = "startActivity ok";
            } catch (Throwable u) {
                outcome = new Failure(u);
            }
            Throwable failure = Result2.exceptionOrNull(outcome);
            String launch = (String) (failure != null
                    ? "startActivity failed: " + failure.getClass().getSimpleName() + ": " + failure.getMessage() : outcome);
            log.append(launch + "\n");
            Log.i("SelsaNorSpike", "launch=" + launch + " display=" + display.getDisplayId());
        }
        TextView status = activity.infoText;
        if (status == null) {
            LyricHelper.throwUninitialized("status");
            throw null;
        }
        status.setText(log.toString());
        Log.i("SelsaNorSpike", log.toString());
    }

    @Override
    public final void surfaceChanged(SurfaceHolder h, int f, int w, int ht) {
        LyricHelper.checkParameterNotNull(h, "h");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder h) {
        LyricHelper.checkParameterNotNull(h, "h");
    }
}
