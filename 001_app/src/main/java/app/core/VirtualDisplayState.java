package app.core;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceView;

public final class VirtualDisplayState {
    public final String packageName;
    public int width;
    public int height;
    public final int dpi;
    public int displayId; // the slot index, key of DisplayAttacher.slots
    public SurfaceView surfaceView;
    public VirtualDisplay virtualDisplay;
    public boolean active;
    public int rotation; // the created display's id, -1 before
    public int gen;
    public int retries;

    public VirtualDisplayState(int did, SurfaceView surfaceView, String pkg, int w, int h, int dpi) {
        LyricHelper.checkParameterNotNull(pkg, "pkg");
        this.displayId = did;
        this.surfaceView = surfaceView;
        this.packageName = pkg;
        this.width = w;
        this.height = h;
        this.dpi = dpi;
        this.rotation = -1;
    }
}
