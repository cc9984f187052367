package app.core;

import android.graphics.RectF;
import android.view.View;

import java.util.LinkedHashMap;

/* The swap state FrameAnimator's default case reads: it eases two slots' SurfaceViews between their bounds each frame, then finishSwap commits. Nothing starts a swap here: the slot swap (LauncherTask 0, swapSlots) puts both apps on new displays. */
public final class SurfaceSwitcher {

    /** slot index -> SurfaceView */
    public final LinkedHashMap surfaces = new LinkedHashMap();

    public final RectF firstBounds = new RectF();

    public final RectF secondBounds = new RectF();

    public final RectF frameBounds = new RectF();

    public int fromId;

    public int toId;

    public float progress;

    public float targetProgress;

    public float durationMs = 280.0F;

    public long lastFrameNanos;

    public boolean transitionActive;

    public boolean frameScheduled;

    public static void interpolateBounds(SurfaceSwitcher sw, View view, RectF a, RectF b, float t) {
        RectF r = sw.frameBounds;
        r.set(a.left + (b.left - a.left) * t, a.top + (b.top - a.top) * t,
                a.right + (b.right - a.right) * t, a.bottom + (b.bottom - a.bottom) * t);
        applyBounds(view, r);
    }

    public static void applyBounds(View view, RectF r) {
        view.layout(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** The two slots trade their surfaces in the map; each view keeps the place it moved to. */
    public void finishSwap(int from, int to, boolean animated) {
        Object a = surfaces.get(from);
        Object b = surfaces.get(to);
        if (a != null && b != null) {
            surfaces.put(from, b);
            surfaces.put(to, a);
            if (animated) {
                applyBounds((View) a, secondBounds);
                applyBounds((View) b, firstBounds);
            }
        }
    }
}
