package app.core;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceView;

public final class VirtualDisplayState {
    public final String pkg;
    public int w;
    public int h;
    public final int dpi;
    public int did;
    public SurfaceView surfaceView;
    public VirtualDisplay vd;
    public boolean active;
    public int rotation;
    public int gen;
    public int retries;

    public VirtualDisplayState(int did, SurfaceView surfaceView, String pkg, int w, int h, int dpi) {
        LyricHelper.checkParameterNotNull(pkg, "pkg");
        this.did = did;
        this.surfaceView = surfaceView;
        this.pkg = pkg;
        this.w = w;
        this.h = h;
        this.dpi = dpi;
        this.rotation = -1;
    }
}
