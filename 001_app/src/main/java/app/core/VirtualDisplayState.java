/*
 * Mutable record of one virtual display shown in a SurfaceView for a package. The package name and
 * dpi are fixed, while size, slot, surface and display can change. displayId stays -1 until a
 * display is created.
 */
package app.core;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceView;

public final class VirtualDisplayState {
    public final String packageName;
    public int width;
    public int height;
    public final int dpi;
    public int slot; // the key of DisplayAttacher.slots
    public SurfaceView surfaceView;
    public VirtualDisplay virtualDisplay;
    public boolean active;
    public int displayId; // the created display's id, -1 before
    public int gen;
    public int retries;

    public VirtualDisplayState(int slot, SurfaceView surfaceView, String pkg, int w, int h, int dpi) {
        // Only pkg is checked for null; surfaceView is stored as given.
        LyricHelper.checkParameterNotNull(pkg, "pkg");
        this.slot = slot;
        this.surfaceView = surfaceView;
        this.packageName = pkg;
        this.width = w;
        this.height = h;
        this.dpi = dpi;
        this.displayId = -1;
    }
}
