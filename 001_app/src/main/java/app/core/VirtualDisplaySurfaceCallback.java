/*
 * Binds one grid cell's SurfaceView to a virtual display whose state lives in the shared
 * VirtualDisplayState. The first surfaceCreated builds the display with touch and trusted flags,
 * falling back to a plain flag set, and records its id. It then starts a daemon task and the app
 * launch through the DisplayAttacher. Later surfaceCreated calls keep the existing display, resize
 * it to the view's current size when needed, and attach the new surface. surfaceDestroyed only
 * detaches the surface, so the display and its app outlive the view being recreated.
 */
package app.core;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * 每格一个 VirtualDisplay：surface 创建时新建或重新接上，销毁时只断开 surface。
 */
public final class VirtualDisplaySurfaceCallback implements SurfaceHolder.Callback {
    public final DisplayAttacher host;
    public final VirtualDisplayState display;
    public final int index;
    public final int initialHeight;
    public final String packageName;
    public final int densityDpi;
    public final int initialWidth;

    public VirtualDisplaySurfaceCallback(int index, VirtualDisplayState display, DisplayAttacher host, int initW, int initH, String pkg, int density) {
        this.index = index;
        this.display = display;
        this.host = host;
        this.initialWidth = initW;
        this.initialHeight = initH;
        this.packageName = pkg;
        this.densityDpi = density;
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        DisplayAttacher d = this.host;
        boolean valid = sh.getSurface().isValid();
        Log.i("SelsaNorVD", "SURFDBG surfaceCreated index=" + this.index + " valid=" + valid);
        final VirtualDisplayState c = this.display;
        VirtualDisplay virtualDisplay = c.virtualDisplay;
        if (virtualDisplay != null) {
            // 已有 VD（surface 重建）：尺寸变了就先 resize，再换上新 surface
            try {
                // Sizes are clamped to at least 320×240; for example, a 0×180 view becomes
                // 320×240. Resize runs only when the clamped size differs from the stored one,
                // such as a stored 800×480.
                int w = c.surfaceView.getWidth(); if (w < 320) w = 320;
                int h = c.surfaceView.getHeight(); if (h < 240) h = 240;
                if (c.width != w || c.height != h) {
                    virtualDisplay.resize(w, h, d.getDpi(c));
                    c.width = w; c.height = h;
                    android.util.Log.i("SelsaNorVD", "re-attach resize #" + c.displayId + " -> " + w + "x" + h);
                }
                virtualDisplay.setSurface(sh.getSurface());
            } catch (Throwable ignored) { }
            android.util.Log.i("SelsaNorVD", "re-attach surface to display #" + c.displayId);
            // After reattaching, the DisplayTaskRunnable with code 7 runs 1.2 s later on the
            // attacher's handler. This path returns before any display creation.
            d.handler.postDelayed(new DisplayTaskRunnable(d, c, 7), 1200L);
            return;
        }
        final DisplayManager displayManager = host.activity.getSystemService(DisplayManager.class);
        // A view not yet laid out reports 0, so the constructor's initial size is used instead.
        // Unlike the reattach path, there is no minimum clamp here.
        int w = c.surfaceView.getWidth() > 0 ? c.surfaceView.getWidth() : initialWidth;
        int h = c.surfaceView.getHeight() > 0 ? c.surfaceView.getHeight() : initialHeight;
        c.width = w; c.height = h;
        int touchFlag;
        try {
            // The flag constants are read by reflection, with the platform's value as fallback
            // (SUPPORTS_TOUCH 64, TRUSTED 1024) when the field is missing or can't be read.
            touchFlag = DisplayManager.class.getField("VIRTUAL_DISPLAY_FLAG_SUPPORTS_TOUCH").getInt(null);
        } catch (Throwable e) {
            touchFlag = 64;
        }
        // 9 = VIRTUAL_DISPLAY_FLAG_PUBLIC | VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
        int baseFlags = touchFlag | 9;
        int trustedFlag;
        try {
            trustedFlag = DisplayManager.class.getField("VIRTUAL_DISPLAY_FLAG_TRUSTED").getInt(null);
        } catch (Throwable e) {
            trustedFlag = 1024;
        }
        int flags = trustedFlag | baseFlags;
        Log.i("SelsaNorVD", "createVirtualDisplay flags=0x" + Integer.toString(flags, 16) + " size=" + w + "x" + h);
        VirtualDisplay newDisplay;
        try {
            // The display is named per cell; for example, index 2 gives selsanor-col-2.
            newDisplay = displayManager.createVirtualDisplay(
                    "selsanor-col-" + this.index, w, h, this.densityDpi, sh.getSurface(), flags);
        } catch (Throwable e) {
            Log.e("SelsaNorVD", "createVirtualDisplay(trusted) failed: " + e.getMessage());
            // 带 trusted 标志失败时退回只用 PUBLIC 标志
            try {
                newDisplay = displayManager.createVirtualDisplay(
                        "selsanor-col-" + this.index, w, h, this.densityDpi, sh.getSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC);
            } catch (Throwable e2) {
                Log.e("SelsaNorVD", "createVirtualDisplay(plain) failed: " + e2.getMessage());
                newDisplay = null;
            }
        }
        // If both attempts fail, virtualDisplay stays null, so the next surfaceCreated tries
        // creation again.
        if (newDisplay == null) {
            return;
        }
        c.virtualDisplay = newDisplay;
        // createVirtualDisplay 已带上 surface，这里只是兜底重绑，失败也继续
        try { newDisplay.setSurface(sh.getSurface()); } catch (Throwable ignored) { }
        // The displayId field receives the new display id, which is then used for logging, the
        // daemon task and reattach logs.
        c.displayId = newDisplay.getDisplay().getDisplayId();
        Log.i("SelsaNorVD", "display #" + c.displayId + " " + w + "x" + h + " for " + this.packageName);
        int displayId = c.displayId;
        // The thread is a daemon so RunnableTask code 0 can't keep the process alive; it is
        // skipped when the id is negative.
        if (displayId >= 0) {
            Thread thread = new Thread(new RunnableTask(d, displayId, 0));
            thread.setDaemon(true);
            thread.start();
        }
        d.launchApp(c);
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        // 尺寸变化不在这里处理
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        Log.i("SelsaNorVD", "SURFDBG surfaceDestroyed index=" + this.index);
        final VirtualDisplayState c = this.display;
        // 不释放 VD，只把 surface 断开
        try {
            VirtualDisplay vd = c.virtualDisplay;
            // A null surface leaves the display running without output until the next
            // surfaceCreated attaches a new one.
            if (vd != null) vd.setSurface(null);
        } catch (Throwable ignored) { }
        Log.i("SelsaNorVD", "surface detached from display #" + c.displayId);
    }
}
