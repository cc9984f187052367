/*
 * Runnable that drives one of two animation loops on a DesktopView, chosen by mode, and
 * reposts itself with postOnAnimationDelayed after each frame. Mode 0 advances a phase value every
 * 90 ms and schedules occasional pulse times. Any other mode advances a scan offset and keeps
 * running only while the view's track (mediaInfo) is playing.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

import android.os.SystemClock;

public final class ViewAnimator implements Runnable {

    public final int mode;
    public final DesktopView target;

    public ViewAnimator(DesktopView view, int mode) {
        this.mode = mode;
        this.target = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DesktopView view = this.target;
                view.phase += 0.16f;
                long uptimeMillis = SystemClock.uptimeMillis();
                // A nextTime of zero means no pulse is scheduled yet, so the first one is set 2.6
                // seconds out.
                if (view.nextTime == 0) {
                    view.nextTime = uptimeMillis + 2600;
                }
                if (uptimeMillis > view.nextTime) {
                    view.getClass();
                    // Next pulse 2.6 to 4.8 seconds from now
                    view.nextTime = uptimeMillis / 37 % 2200L + (uptimeMillis + 2600);
                }
                view.invalidate();
                view.postOnAnimationDelayed(this, 90L);
                return;
            default:
                DesktopView scanView = this.target;
                scanView.scanOffset += 0.55f;
                scanView.invalidate();
                DesktopView target = this.target;
                if (!target.mediaInfo.playing) {
                    // Clears pendingRunnable and returns without reposting, which ends this loop.
                    target.pendingRunnable = null;
                    return;
                }
                Object obj = Boolean.FALSE;
                try {
                    LyricState lyric = AppState.state.lyric;
                    obj = Boolean.valueOf(lyric.current.length() > 0);
                } catch (Throwable th) {
                    obj = new Failure(th);
                }
                // If reading the lyric text fails, it counts as no text, which gives the slower 70
                // ms delay.
                if (obj instanceof Failure) {
                    obj = Boolean.FALSE;
                }
                // Faster frames while there is text to show
                this.target.postOnAnimationDelayed(this, ((Boolean) obj).booleanValue() ? 16L : 70L);
                return;
        }
    }
}
