/*
 * Per-frame Choreographer callback that steps one of two animations toward its target and reposts
 * itself until the target is reached. Mode 0 drives an AppDrawer's open progress. Any other mode
 * drives a SurfaceSwitcher's swap between two surface views. In both cases the target object owns
 * all the state: timestamps, progress, goal and a posted/scheduled flag. The callback updates that
 * state on every frame and clears the flag when it stops, so a caller can tell whether it needs to
 * post a new callback.
 */
package app.core;

import android.graphics.RectF;
import android.view.Choreographer;
import android.view.SurfaceView;
import android.view.View;

import java.util.LinkedHashMap;

public final class FrameAnimator implements Choreographer.FrameCallback {

    /**
     * Selects which target type is cast and animated: 0 means AppDrawer, and anything else means
     * SurfaceSwitcher.
     */
    public final int mode;

    public final Object target;

    public FrameAnimator(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        switch (this.mode) {
            case 0: {
                AppDrawer panel = (AppDrawer) this.target;
                // With the drawer's root layout gone there is nothing to animate, so the flag is
                // cleared and the callback is not reposted.
                if (panel.rootLayout == null) {
                    panel.frameCallbackPosted = false;
                } else {
                    // Elapsed milliseconds since the last frame, capped to avoid large jumps
                    float elapsed = LyricHelper.clampFloat((frameTimeNanos - panel.animStartNanos) / 1E06F, 0.0F, 64.0F);
                    panel.animStartNanos = frameTimeNanos;
                    // Progress moves by elapsed time divided by duration. For example, a 16ms
                    // frame with a 200ms duration advances it by 0.08, and the 64ms cap limits one
                    // jump to 0.32 of that duration.
                    float step = elapsed / panel.durationMillis;
                    float progress = panel.openProgress;
                    float goal = panel.overlayAlpha;
                    float next;
                    // Progress steps toward the goal from either side and is clamped at the goal,
                    // so it lands on it exactly and never overshoots.
                    if (progress < goal) {
                        next = LyricHelper.atMost(progress + step, goal);
                    } else {
                        next = LyricHelper.atLeast(progress - step, goal);
                    }
                    panel.openProgress = next;
                    panel.applyOpenProgress(next);
                    float current = panel.openProgress;
                    float finalGoal = panel.overlayAlpha;
                    // Reaching a goal of zero or below means the drawer has fully closed, so the
                    // panel is reset.
                    if (current == finalGoal && finalGoal <= 0.0F) {
                        panel.frameCallbackPosted = false;
                        panel.resetPanel();
                    } else if (current == finalGoal) {
                        panel.frameCallbackPosted = false;
                        try {
                            View view = panel.panelLayout;
                            if (view != null) {
                                view.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        } catch (Throwable ignored) {
                        }
                    } else {
                        // The callback reposts itself without touching frameCallbackPosted, which
                        // stays true while frames keep running.
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                }
                return;
            }
            default: {
                SurfaceSwitcher switcher = (SurfaceSwitcher) this.target;
                // If no transition is active, scheduling simply stops.
                if (!switcher.transitionActive) {
                    switcher.frameScheduled = false;
                } else {
                    float elapsed = LyricHelper.clampFloat((frameTimeNanos - switcher.lastFrameNanos) / 1E06F, 0.0F, 64.0F);
                    switcher.lastFrameNanos = frameTimeNanos;
                    float step = elapsed / switcher.durationMs;
                    float progress = switcher.progress;
                    float goal = switcher.targetProgress;
                    float next;
                    if (progress < goal) {
                        next = LyricHelper.atMost(progress + step, goal);
                    } else {
                        next = LyricHelper.atLeast(progress - step, goal);
                    }
                    switcher.progress = next;
                    // Progress is clamped to 0..1 before easing so the curve stays inside its
                    // range; at t = 0.5 the eased value is 0.5, and at 0 and 1 it is 0 and 1.
                    float t = LyricHelper.clampFloat(next, 0.0F, 1.0F);
                    // Smootherstep easing: 6t^5 - 15t^4 + 10t^3
                    float eased = ((6.0F * t - 15.0F) * t + 10.0F) * (t * t * t);
                    LinkedHashMap surfaces = switcher.surfaces;
                    SurfaceView fromView = (SurfaceView) surfaces.get(switcher.fromId);
                    RectF secondBounds = switcher.secondBounds;
                    RectF firstBounds = switcher.firstBounds;
                    if (fromView != null) {
                        // The source view moves from the first bounds to the second, and the
                        // destination view moves the opposite way, so the two views trade places.
                        SurfaceSwitcher.interpolateBounds(switcher, fromView, firstBounds, secondBounds, eased);
                    }
                    SurfaceView toView = (SurfaceView) surfaces.get(switcher.toId);
                    if (toView != null) {
                        SurfaceSwitcher.interpolateBounds(switcher, toView, secondBounds, firstBounds, eased);
                    }
                    float current = switcher.progress;
                    // A finished forward transition clears both flags before finishSwap runs, so
                    // finishSwap sees the switcher as idle.
                    if (current >= 1.0F) {
                        int fromId = switcher.fromId;
                        int toId = switcher.toId;
                        switcher.transitionActive = false;
                        switcher.frameScheduled = false;
                        switcher.finishSwap(fromId, toId, true);
                    } else if (current <= 0.0F && switcher.targetProgress <= 0.0F) {
                        SurfaceView resetFrom = (SurfaceView) surfaces.get(switcher.fromId);
                        if (resetFrom != null) {
                            SurfaceSwitcher.applyBounds(resetFrom, firstBounds);
                        }
                        SurfaceView resetTo = (SurfaceView) surfaces.get(switcher.toId);
                        if (resetTo != null) {
                            SurfaceSwitcher.applyBounds(resetTo, secondBounds);
                        }
                        switcher.transitionActive = false;
                        switcher.frameScheduled = false;
                    } else {
                        Choreographer.getInstance().postFrameCallback(this);
                    }
                }
                return;
            }
        }
    }
}
