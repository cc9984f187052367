/*
 * Runs one of a few desktop jobs for an integer code, chosen by action. Action 0 sends the
 * viewport size to the display controller, action 1 handles an app that left its slot, and action
 * 2 sends a key code. Any other action passes the code to DesktopActivity.handleCommand. The code
 * is a display index, a slot index or a key code depending on the branch. Action 1 posts SlotTask
 * action 2 after 2500 ms and counts attempts per slot in the activity's embedRetries map.
 */
package app.desktop;

import android.content.Context;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.HashMap;

// Runnable posted by DesktopActivity for a slot or key code; the action selects which task runs.
public final class DesktopCommand implements Runnable {
    /**
     * 0, 1 and 2 have their own branches; any other value forwards code to handleCommand unless
     * the activity is finishing.
     */
    public final int action;
    public final DesktopActivity activity;
    /**
     * Read as a display index, a slot index or a key code depending on action.
     */
    public final int code;

    public DesktopCommand(DesktopActivity activity, int code, int action) {
        this.action = action;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        // dispatched stays true unless action 2 finds no AudioManager. fallbackIndex is the index
        // action 0 uses when code is negative.
        boolean dispatched = true;
        int fallbackIndex = 0;
        switch (action) {
            case 0: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                RectF viewport;
                DisplayController controller;
                try {
                    DesktopView desktop = activity.desktop;
                    if (desktop == null) {
                        Intrinsics.q0("desktop");
                        throw null;
                    }
                    viewport = desktop.viewportRect;
                    // A width that is zero, negative or NaN means there is nothing to size, so
                    // nothing is sent.
                    if (!(viewport.width() > 0.0F)) {
                        return;
                    }
                    controller = activity.getDisplayController();
                } catch (Throwable e) {
                    return;
                }
                int code = this.code;
                // Example: a code of -1 targets index 0.
                int index = code >= 0 ? code : fallbackIndex;
                try {
                    controller.updateDisplay(index, (int) viewport.width(), (int) viewport.height());
                } catch (Throwable e) {
                }
                return;
            }
            case 1: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopView desktop = activity.desktop;
                if (desktop == null) {
                    Intrinsics.q0("desktop");
                    throw null;
                }
                int code = this.code;
                Slot slot = desktop.getItem(code);
                AppItem item;
                if (slot instanceof AppItem) {
                    item = (AppItem) slot;
                } else {
                    item = null;
                }
                if (item != null) {
                    DesktopView desktop1 = activity.desktop;
                    if (desktop1 == null) {
                        Intrinsics.q0("desktop");
                        throw null;
                    }
                    desktop1.detachSlot(code);
                    // Re-embed the app up to twice, then leave it on its card.
                    HashMap retries = activity.embedRetries;
                    // Attempt count for this slot, 0 when absent. Counts 0 and 1 schedule a
                    // re-embed and increment the count; at 2 the app is pinned to its card with a
                    // message instead. The count is never reset here.
                    Number count = (Integer) retries.get(code);
                    int attempts = (count == null ? Integer.valueOf(0) : count).intValue();
                    if (attempts >= 2) {
                        activity.showMessage("「" + item.label + "」不支持嵌进格子（已留在卡片上）");
                        DesktopView desktop2 = activity.desktop;
                        if (desktop2 == null) {
                            Intrinsics.q0("desktop");
                            throw null;
                        }
                        desktop2.setPinnedToCard(code, true);
                    } else {
                        retries.put(code, attempts + 1);
                        activity.showMessage("「" + item.label + "」跑出来了，正在塞回格子");
                        View desktopView = activity.desktop;
                        if (desktopView == null) {
                            Intrinsics.q0("desktop");
                            throw null;
                        }
                        desktopView.postDelayed(new SlotTask(activity, code, item, 2), 2500L);
                    }
                }
                return;
            }
            case 2: {
                int code = this.code;
                DesktopActivity instance = DesktopActivity.instance;
                Context context = this.activity;
                Intrinsics.s(context, "this$0");
                // Send the key as a media key; fall back to the input shell command if that fails.
                Object result;
                try {
                    // A missing AudioManager, or any throw while dispatching, sends control to the
                    // shell fallback below.
                    AudioManager audioManager = context.getSystemService(AudioManager.class);
                    if (audioManager == null) {
                        dispatched = false;
                    } else {
                        long now = SystemClock.uptimeMillis();
                        // Down and up events share one timestamp; the third argument is the key
                        // action, 0 for down and 1 for up.
                        KeyEvent down = new KeyEvent(now, now, 0, code, 0);
                        KeyEvent up = new KeyEvent(now, now, 1, code, 0);
                        audioManager.dispatchMediaKeyEvent(down);
                        audioManager.dispatchMediaKeyEvent(up);
                    }
                    result = dispatched;
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                Boolean fallback = Boolean.FALSE;
                if (!(Boolean) (result instanceof Failure ? fallback : result)) {
                    try {
                        // Runs the input tool with the key code and blocks until it exits;
                        // failures are ignored.
                        Runtime.getRuntime().exec(new String[]{"input", "keyevent", String.valueOf(code)}).waitFor();
                    } catch (Throwable e) {
                    }
                }
                return;
            }
            default: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Commands are dropped once the activity is finishing.
                if (!activity.isFinishing()) {
                    DesktopActivity.handleCommand(activity, this.code);
                }
                return;
            }
        }
    }
}
