/*
 * Forwards touches on an embedded surface to the virtual display in holder, scaling coordinates to
 * the display's size. On touch down it records the point and time on host and notes whether direct
 * forwarding failed. If it failed, later moves and cancels are dropped, and the release replays
 * the gesture as a shell input task on a daemon thread. The listener always consumes the event.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

public final class DesktopTouchListener implements View.OnTouchListener {
    public final DisplayAttacher host;
    public final VirtualDisplayState holder;

    public DesktopTouchListener(DisplayAttacher host, VirtualDisplayState holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        DisplayAttacher host = this.host;
        LyricHelper.checkParameterNotNull(host, "this$0");
        VirtualDisplayState holder = this.holder;
        LyricHelper.checkParameterNotNull(holder, "$holder");
        LyricHelper.checkNotNull(event);
        View surfaceView = holder.surfaceView;
        // A surface that has not been laid out reports zero size, which would divide by zero, so
        // its events are consumed without action.
        if (surfaceView.getWidth() != 0 && surfaceView.getHeight() != 0) {
            // Map view coordinates onto the virtual display's size.
            float ratioX = (float) holder.width / surfaceView.getWidth();
            float ratioY = (float) holder.height / surfaceView.getHeight();
            // For example, a 1920-wide display in a 960-wide view gives ratioX 2, so x 100 becomes
            // 200.
            float x = event.getX() * ratioX;
            float y = event.getY() * ratioY;
            int actionMasked = event.getActionMasked();
            // Masked actions 0 to 3 are down, up, move and cancel; other actions, such as extra
            // pointers, are ignored.
            if (actionMasked != MotionEvent.ACTION_DOWN) {
                if (actionMasked != MotionEvent.ACTION_UP) {
                    if (actionMasked != MotionEvent.ACTION_MOVE) {
                        if (actionMasked == MotionEvent.ACTION_CANCEL && !host.downFailed) {
                            host.forwardTouch(holder, event);
                        }
                    } else if (!host.downFailed) {
                        host.forwardTouch(holder, event);
                    }
                } else if (host.downFailed) {
                    // Direct forwarding failed on touch down: replay the gesture through the shell.
                    int displayId = holder.displayId;
                    float downX = host.downX;
                    float downY = host.downY;
                    // Gesture duration, the up time minus the down time stored on host; it is
                    // passed to the task together with the distance between the down and up
                    // points.
                    long duration = event.getEventTime() - host.downTime;
                    // A negative display id or a disabled shell drops the release with nothing sent.
                    if (displayId >= 0) {
                        CommandShell shell = LyricHelper.appOf(host.activity).getShell();
                        if (shell.isEnabled()) {
                            double distance = Math.hypot(x - downX, y - downY);
                            ShellInputTask task = new ShellInputTask(host, distance, duration, shell, displayId, (int) x, (int) y,
                                    (int) downX, (int) downY);
                            Thread thread = new Thread(task);
                            thread.setDaemon(true);
                            thread.start();
                        }
                    }
                } else {
                    host.forwardTouch(holder, event);
                }
            } else {
                host.downX = x;
                host.downY = y;
                host.downTime = event.getEventTime();
                host.downFailed = !host.forwardTouch(holder, event);
            }
        }
        return true;
    }
}
