/*
 * Ties a surface's lifecycle to a virtual display kept in a shared DisplaySlot. When the surface
 * appears and the slot already holds a display, the display is resized if the view size changed
 * and given the new surface, and a follow-up DisplaySlotTask is posted on the controller's
 * handler. Otherwise a new display is created, first with touch and trusted flags and then, if
 * that throws, with a plain flag value. A successful create stores the display and its id in the
 * slot, starts a daemon DisplayWatchTask thread and calls onDisplayCreated. Losing the surface
 * only detaches it, leaving the display in the slot for the next surfaceCreated to reuse.
 */
package app.desktop;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.SurfaceHolder;

public final class VirtualDisplaySurfaceCallback implements SurfaceHolder.Callback {
    /**
     * Used in log lines and in the display name, so index 2 gives "selsanor-col-2".
     */
    public final int index;
    public final DisplaySlot slot;
    public final DisplayController controller;
    /**
     * Fallback size for a new display when the view has not been laid out yet and reports a width
     * or height of 0.
     */
    public final int defaultWidth;
    public final int defaultHeight;
    public final String label;
    /**
     * Density used only when creating a display; a later resize takes controller.densityFor(slot)
     * instead.
     */
    public final int densityDpi;

    public VirtualDisplaySurfaceCallback(int index, DisplaySlot displaySlot, DisplayController displayController, int defaultWidth, int defaultHeight, String label, int densityDpi) {
        this.index = index;
        this.slot = displaySlot;
        this.controller = displayController;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        this.label = label;
        this.densityDpi = densityDpi;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        // Size changes are ignored here; the display is only resized when a new surface is
        // created.
        Checks.checkNotNullParameter(sh, "sh");
    }

    @Override
    public final void surfaceCreated(SurfaceHolder sh) {
        Checks.checkNotNullParameter(sh, "sh");
        boolean isValid = sh.getSurface().isValid();
        int i = this.index;
        Log.i("SelsaNorVD", "SURFDBG surfaceCreated index=" + i + " valid=" + isValid);
        final DisplaySlot displaySlot = this.slot;
        VirtualDisplay virtualDisplay = displaySlot.virtualDisplay;
        DisplayController displayController = this.controller;
        if (virtualDisplay != null) {
            // The display already exists: resize it if needed and re-attach the new surface
            try {
                // Re-attach clamps to at least 320x240: a 300x200 view gives 320x240, while
                // 1280x720 passes through unchanged.
                int width = displaySlot.view.getWidth();
                if (width < 320) {
                    width = 320;
                }
                int height = displaySlot.view.getHeight();
                int clampedHeight = height >= 240 ? height : 240;
                // The slot keeps the last applied size, so a re-attach at the same size skips
                // resize and only swaps the surface.
                if (displaySlot.width != width || displaySlot.height != clampedHeight) {
                    ((VirtualDisplay) virtualDisplay).resize(width, clampedHeight, displayController.densityFor(displaySlot));
                    displaySlot.width = width;
                    displaySlot.height = clampedHeight;
                    Log.i("SelsaNorVD", "re-attach resize #" + displaySlot.displayId + " -> " + width + "x" + clampedHeight);
                }
                ((VirtualDisplay) virtualDisplay).setSurface(sh.getSurface());
            } catch (Throwable ignored) {
            }
            // Runs even if resize or setSurface threw, because that failure is swallowed above.
            Log.i("SelsaNorVD", "re-attach surface to display #" + displaySlot.displayId);
            // Code 7 selects the DisplaySlotTask's action, which runs 1200 ms later on the
            // controller's handler.
            displayController.handler.postDelayed(new DisplaySlotTask(displayController, displaySlot, 7), 1200L);
            return;
        }
        DisplayManager displayManager = (DisplayManager) displayController.context.getSystemService(DisplayManager.class);
        // Unlike re-attach, creation does not clamp: it takes the view size when positive, else
        // the defaults.
        int width2 = displaySlot.view.getWidth() > 0 ? displaySlot.view.getWidth() : this.defaultWidth;
        int height2 = displaySlot.view.getHeight() > 0 ? displaySlot.view.getHeight() : this.defaultHeight;
        displaySlot.width = width2;
        displaySlot.height = height2;
        // Read the flag values by reflection, falling back to fixed values when the lookup fails
        Object touchFlag;
        try {
            touchFlag = DisplayManager.class.getField("VIRTUAL_DISPLAY_FLAG_SUPPORTS_TOUCH").getInt(null);
        } catch (Throwable e) {
            touchFlag = new FailedResult(e);
        }
        // A missing or inaccessible field leaves a FailedResult, which is replaced by the fixed
        // fallback so the cast to Number below always succeeds.
        if (touchFlag instanceof FailedResult) {
            touchFlag = 64;
        }
        int baseFlags = ((Number) touchFlag).intValue() | 9;
        Object trustedFlag;
        try {
            trustedFlag = DisplayManager.class.getField("VIRTUAL_DISPLAY_FLAG_TRUSTED").getInt(null);
        } catch (Throwable e) {
            trustedFlag = new FailedResult(e);
        }
        if (trustedFlag instanceof FailedResult) {
            trustedFlag = 1024;
        }
        // With both fallbacks the flags are 64 | 9 | 1024 = 1097, which the log line below prints
        // as 0x449.
        int flags = ((Number) trustedFlag).intValue() | baseFlags;
        Checks.checkRadix(16);
        String num = Integer.toString(flags, 16);
        Checks.checkNotNullValue(num, "toString(...)");
        Log.i("SelsaNorVD", "createVirtualDisplay flags=0x" + num + " size=" + width2 + "x" + height2);
        int density = this.densityDpi;
        Object created;
        try {
            created = displayManager.createVirtualDisplay("selsanor-col-" + i, width2, height2, density, sh.getSurface(), flags);
        } catch (Throwable e) {
            created = new FailedResult(e);
        }
        // A non-null error means the flagged create threw; the retry passes only the flag value 1.
        Throwable error = ResultUtils.errorOf(created);
        if (error != null) {
            Log.e("SelsaNorVD", "createVirtualDisplay(trusted) failed: " + error.getMessage());
            // Retry without the trusted and touch flags
            try {
                created = displayManager.createVirtualDisplay("selsanor-col-" + i, width2, height2, density, sh.getSurface(), 1);
            } catch (Throwable e) {
                created = new FailedResult(e);
            }
            // If the retry also fails the method returns with the slot still empty, so the next
            // surfaceCreated tries creation again.
            if (created instanceof FailedResult) {
                created = null;
            }
        }
        VirtualDisplay virtualDisplay2 = (VirtualDisplay) created;
        if (virtualDisplay2 == null) {
            return;
        }
        displaySlot.virtualDisplay = virtualDisplay2;
        try {
            virtualDisplay2.setSurface(sh.getSurface());
        } catch (Throwable ignored) {
        }
        // displayId is assigned inside this log expression; the read on the next line depends on
        // that assignment.
        Log.i("SelsaNorVD", "display #" + (displaySlot.displayId = virtualDisplay2.getDisplay().getDisplayId()) + " " + width2 + "x" + height2 + " for " + this.label);
        int displayId = displaySlot.displayId;
        // Ids below 0 get no watcher; the daemon flag keeps the watcher thread from holding the
        // process alive.
        if (displayId >= 0) {
            Thread thread = new Thread(new DisplayWatchTask(displayController, displayId, 0));
            thread.setDaemon(true);
            thread.start();
        }
        // Called last, once the slot holds the display, its size and its id.
        displayController.onDisplayCreated(displaySlot);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder sh) {
        Checks.checkNotNullParameter(sh, "sh");
        Log.i("SelsaNorVD", "SURFDBG surfaceDestroyed index=" + this.index);
        try {
            DisplaySlot displaySlot = this.slot;
            VirtualDisplay virtualDisplay = displaySlot.virtualDisplay;
            if (virtualDisplay != null) {
                ((VirtualDisplay) virtualDisplay).setSurface(null);
            }
        } catch (Throwable ignored) {
        }
        Log.i("SelsaNorVD", "surface detached from display #" + this.slot.displayId);
    }
}
