package app.core;

import android.graphics.RectF;
import android.view.Choreographer;
import android.view.View;

import java.util.LinkedHashMap;

/* Dual-pane swap animator: the SurfaceViews of two slots trade places; FrameAnimator's default case eases their bounds each frame, then finishSwap commits. */
public final class SurfaceSwitcher {

    /** slot index -> SurfaceView */
    public final LinkedHashMap surfaces = new LinkedHashMap();

    public final RectF firstBounds = new RectF();

    public final RectF secondBounds = new RectF();

    public final RectF frameBounds = new RectF();

    public final FrameAnimator frame = new FrameAnimator(1, this);

    public int fromId;

    public int toId;

    public float progress;

    public float targetProgress;

    public float durationMs = 280.0F;

    public long lastFrameNanos;

    public boolean transitionActive;

    public boolean frameScheduled;

    /** Starts moving slot from's surface to slot to's place and back the other way. */
    public void swap(int from, int to) {
        View a = (View) surfaces.get(from);
        View b = (View) surfaces.get(to);
        if (a == null || b == null) {
            finishSwap(from, to, false);
            return;
        }
        firstBounds.set(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
        secondBounds.set(b.getLeft(), b.getTop(), b.getRight(), b.getBottom());
        fromId = from;
        toId = to;
        progress = 0.0F;
        targetProgress = 1.0F;
        transitionActive = true;
        if (!frameScheduled) {
            frameScheduled = true;
            lastFrameNanos = System.nanoTime();
            Choreographer.getInstance().postFrameCallback(frame);
        }
    }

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
