/*
 * Touch listener with two modes chosen by constructor; startX and startY hold different types in
 * each mode. Mode 0 drags a floating child of a DesktopView and keeps it inside the parent. On
 * release it either reports the new centre or treats the gesture as a tap. Mode 1 arms a 900 ms
 * long-press task on a DockBar and cancels it on release or on a move past 24 dp. State that must
 * survive between events lives in the FloatRef and BooleanHolder boxes, which the caller supplies.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Mode 0 drags a floating view inside a {@link DesktopView}; mode 1 detects a long press on a {@link DockBar}.
 */
public final class TouchGestureListener implements View.OnTouchListener {
    public final int mode;
    public final FloatRef downX;
    public final FloatRef downY;
    public final ViewGroup owner;
    public final BooleanHolder moved;
    public final Object startX;
    public final Object startY;

    /**
     * Mode 0: startX and startY are FloatRefs holding the view's position at touch down.
     */
    public TouchGestureListener(final FloatRef downX, final FloatRef downY, final FloatRef startX, final FloatRef startY, final BooleanHolder moved, final DesktopView owner) {
        this.mode = 0;
        this.downX = downX;
        this.downY = downY;
        this.startX = startX;
        this.startY = startY;
        this.moved = moved;
        this.owner = owner;
    }

    /**
     * Mode 1: startX is the Handler and startY the long-press task. If moved is true on release,
     * the up event is consumed and the flag is reset.
     */
    public TouchGestureListener(final FloatRef downX, final FloatRef downY, final BooleanHolder moved, final Handler startX, final TaskRunnable startY, final DockBar owner) {
        this.mode = 1;
        this.downX = downX;
        this.downY = downY;
        this.moved = moved;
        this.startX = startX;
        this.startY = startY;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (this.mode) {
            // This branch serves mode 0 and every mode other than 1.
            default: {
                final FloatRef downX = this.downX;
                final FloatRef downY = this.downY;
                final FloatRef startX = (FloatRef) this.startX;
                final FloatRef startY = (FloatRef) this.startY;
                final BooleanHolder moved = this.moved;
                final DesktopView desktopLayout = (DesktopView) this.owner;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates keep the delta correct while the view moves under
                        // the finger; view-local coordinates would shift after each setX.
                        downX.value = motionEvent.getRawX();
                        downY.value = motionEvent.getRawY();
                        startX.value = view.getX();
                        startY.value = view.getY();
                        moved.value = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (moved.value) {
                            // ACTION_CANCEL takes this path as well, so a cancelled gesture that
                            // never passed the threshold still counts as a tap.
                            final Combiner onMoved = desktopLayout.onFloatMoved;
                            if (onMoved != null) {
                                // Reports the view centre as a fraction of the layout size.
                                onMoved.apply((view.getX() + view.getWidth() / 2.0f) / desktopLayout.getWidth(), (view.getY() + view.getHeight() / 2.0f) / desktopLayout.getHeight());
                            }
                        }
                        else {
                            final Action onTap = desktopLayout.onFloatTap;
                            if (onTap != null) {
                                onTap.execute();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float dx = motionEvent.getRawX() - downX.value;
                        final float dy = motionEvent.getRawY() - downY.value;
                        // Once either axis exceeds the threshold the drag flag turns on, and it
                        // stays on until the next down event.
                        if (Math.abs(dx) > UiUtils.readDimen(desktopLayout, "getContext(...)", 4.0f) || Math.abs(dy) > UiUtils.readDimen(desktopLayout, "getContext(...)", 4.0f)) {
                            moved.value = true;
                        }
                        // The new position is start plus delta, clamped to the range from 0 to
                        // parent size minus view size; the max with 0 keeps the range valid when
                        // the view is larger than the parent. For example, parent 1000, view 200,
                        // start 700 and dx 300 gives 1000, clamped to 800.
                        view.setX(LyricHelper.clampFloat(startX.value + dx, 0.0f, LyricHelper.maxFloat(desktopLayout.getWidth() - view.getWidth(), 0.0f)));
                        view.setY(LyricHelper.clampFloat(startY.value + dy, 0.0f, LyricHelper.maxFloat(desktopLayout.getHeight() - view.getHeight(), 0.0f)));
                        break;
                    }
                }
                // Returning true for every event keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
            case 1: {
                final FloatRef downX2 = this.downX;
                final FloatRef downY2 = this.downY;
                final BooleanHolder booleanHolder = this.moved;
                final Handler handler = (Handler) this.startX;
                final Runnable runnable = (Runnable) this.startY;
                final DockBar dockBar = (DockBar) this.owner;
                switch (motionEvent.getActionMasked()) {
                    // Other actions, such as a second pointer going down, are passed on untouched.
                    default: {
                        return false;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        downX2.value = motionEvent.getX();
                        downY2.value = motionEvent.getY();
                        booleanHolder.value = false;
                        // The task runs 900 ms after the touch unless it is removed first;
                        // returning false lets the view's own touch handling run as well.
                        handler.postDelayed(runnable, 900L);
                        return false;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // The pending long press is always removed on release. A set flag consumes
                        // the up event so the view's own handling does not see it, then resets for
                        // the next gesture.
                        handler.removeCallbacks(runnable);
                        if (booleanHolder.value) {
                            booleanHolder.value = false;
                            return true;
                        }
                        return false;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Moving too far cancels the pending long press.
                        if (!(Math.abs(motionEvent.getX() - downX2.value) > UiUtilsKt.dpToPx(dockBar.getContext(), 24.0f))) {
                            final Context context = dockBar.getContext();
                            if (!(Math.abs(motionEvent.getY() - downY2.value) > UiUtilsKt.dpToPx(context, 24.0f))) {
                                return false;
                            }
                        }
                        // Either axis past 24 dp cancels the task; for example, a 30 dp horizontal
                        // move cancels it even with no vertical movement.
                        handler.removeCallbacks(runnable);
                        return false;
                    }
                }
            }
        }
    }
}
