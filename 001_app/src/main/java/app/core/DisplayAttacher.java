package app.core;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.ArrayList;
import java.util.HashMap;

/* The desktop's virtual displays, one per slot that shows an app: attach a slot's SurfaceView (the display is made in VirtualDisplaySurfaceCallback), launch the app on it, check it stays, forward touches, resize and release. */
public final class DisplayAttacher {

    public final DesktopActivity activity;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /** slot index (VirtualDisplayState.slot) -> its display state */
    public final HashMap<Integer, VirtualDisplayState> slots = new HashMap<>();

    // The touch going on (DesktopTouchListener): direct forwarding failed on DOWN, the DOWN point
    // (display coordinates) and its time.
    public boolean downFailed;

    public float downX;

    public float downY;

    public long downTime;

    public DisplayAttacher(DesktopActivity activity) {
        this.activity = activity;
    }

    /** Shows pkg on a new display in sv (w x h, dpi 0 = the screen's); null, or why not. */
    public String attach(int index, SurfaceView sv, String pkg, int w, int h, int dpi) {
        if (activity.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
            return "\u6ca1\u6709\u53ef\u542f\u52a8\u7684\u754c\u9762\uff1a" + pkg;
        }
        release(index);
        VirtualDisplayState state = new VirtualDisplayState(index, sv, pkg, w, h, dpi);
        slots.put(index, state);
        sv.getHolder().addCallback(new VirtualDisplaySurfaceCallback(index, state, this, w, h, pkg, getDpi(state)));
        sv.setOnTouchListener(new DesktopTouchListener(this, state));
        sv.setOutlineProvider(new SurfaceOutlineProvider(sv));
        sv.setClipToOutline(true);
        return null;
    }

    public void resize(int index, int w, int h) {
        VirtualDisplayState state = slots.get(index);
        if (state == null || state.virtualDisplay == null) return;
        state.virtualDisplay.resize(w, h, getDpi(state));
        state.width = w;
        state.height = h;
    }

    /** A layout change: the slot's display takes the slot's new size (at least 320 x 240). */
    public void updateSize(int index, int w, int h) {
        VirtualDisplayState state = slots.get(index);
        if (state != null && state.width == Math.max(w, 320) && state.height == Math.max(h, 240)) return;
        resize(index, Math.max(w, 320), Math.max(h, 240));
    }

    /** The display id shown in slot index, or -1. */
    public int displayIdAt(int index) {
        VirtualDisplayState state = slots.get(index);
        return state == null ? -1 : state.displayId;
    }

    public int getDpi(VirtualDisplayState state) {
        return state.dpi > 0 ? state.dpi : activity.getResources().getDisplayMetrics().densityDpi;
    }

    /** Starts the app's launch activity on the state's display, then checks it stays there. */
    public void launchApp(VirtualDisplayState state) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(state.packageName);
        if (intent == null || state.displayId < 0) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent, ActivityOptions.makeBasic().setLaunchDisplayId(state.displayId).toBundle());
        } catch (Throwable e) {
            // Another app's display needs a privilege: the privileged shell starts it there.
            ComponentName c = intent.getComponent();
            shell().request("am start --display " + state.displayId + " -n " + c.flattenToShortString(), 10000L);
        }
        state.active = true;
        handler.postDelayed(new DisplayTaskRunnable(this, state, 1), 600L);
        handler.postDelayed(new DisplayTaskRunnable(this, state, 0), 1500L);
        handler.postDelayed(new DisplayTaskRunnable(this, state, 2), 4000L);
        handler.postDelayed(new DisplayTaskRunnable(this, state, 3), 8000L);
    }

    /** An app whose task is on another display has left its slot: the desktop retries or pins it. */
    public void verifyWindow(VirtualDisplayState state) {
        if (slots.get(state.slot) != state || state.displayId < 0) return;
        int on = findDisplayOfPackage(state.packageName);
        if (on >= 0 && on != state.displayId) {
            activity.handler.post(new DesktopIndexTask(activity, state.slot, 1));
        }
    }

    /** The display of the package's first running task, or -1. */
    public int findDisplayOfPackage(String pkg) {
        for (ActivityManager.RunningTaskInfo t : activity.getSystemService(ActivityManager.class).getRunningTasks(60)) {
            if (t.baseActivity != null && pkg.equals(t.baseActivity.getPackageName())
                    || t.topActivity != null && pkg.equals(t.topActivity.getPackageName())) {
                return t.displayId;
            }
        }
        return -1;
    }

    public void forceStop(String pkg) {
        shell().request("am force-stop " + pkg, 10000L);
    }

    /** Injects the touch into the display (scaled to it); false when the app may not inject. */
    public boolean forwardTouch(VirtualDisplayState state, MotionEvent event) {
        View view = state.surfaceView;
        if (state.displayId < 0 || view.getWidth() == 0 || view.getHeight() == 0
                || activity.checkSelfPermission("android.permission.INJECT_EVENTS") != 0) {
            return false;
        }
        MotionEvent e = MotionEvent.obtain(event);
        try {
            Matrix m = new Matrix();
            m.setScale((float) state.width / view.getWidth(), (float) state.height / view.getHeight());
            e.transform(m);
            e.setDisplayId(state.displayId);
            return activity.getSystemService(InputManager.class).injectInputEvent(e, 0);
        } catch (Throwable t) {
            return false;
        } finally {
            e.recycle();
        }
    }

    public static Object getActivityTaskService() {
        try {
            return Class.forName("android.app.ActivityTaskManager").getMethod("getService").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Drops slot index's display; the app, if still running, goes to the main screen. */
    public void release(int index) {
        VirtualDisplayState state = slots.remove(index);
        if (state == null) return;
        state.active = false;
        state.surfaceView.setOnTouchListener(null);
        if (state.virtualDisplay != null) state.virtualDisplay.release();
        state.virtualDisplay = null;
    }

    public void release() {
        for (Integer index : new ArrayList<>(slots.keySet())) release(index);
    }

    /** Closes the app in slot index and drops its display. */
    public void detach(int index) {
        VirtualDisplayState state = slots.get(index);
        if (state == null) return;
        try {
            forceStop(state.packageName);
        } catch (Throwable e) {
        }
        release(index);
    }

    private CommandShell shell() {
        return LyricHelper.appOf(activity).getShell();
    }
}
