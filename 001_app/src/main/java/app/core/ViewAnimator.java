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

    public ViewAnimator(DesktopView specHolder, int mode) {
        this.mode = mode;
        this.target = specHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DesktopView specHolder = this.target;
                specHolder.phase += 0.16f;
                long uptimeMillis = SystemClock.uptimeMillis();
                // A nextTime of zero means no pulse is scheduled yet, so the first one is set 2.6
                // seconds out.
                if (specHolder.nextTime == 0) {
                    specHolder.nextTime = uptimeMillis + 2600;
                }
                if (uptimeMillis > specHolder.nextTime) {
                    specHolder.getClass();
                    // Next pulse 2.6 to 4.8 seconds from now
                    specHolder.nextTime = uptimeMillis / 37 % 2200L + (uptimeMillis + 2600);
                }
                specHolder.invalidate();
                specHolder.postOnAnimationDelayed(this, 90L);
                return;
            default:
                DesktopView specHolder2 = this.target;
                specHolder2.scanOffset += 0.55f;
                specHolder2.invalidate();
                DesktopView specHolder3 = this.target;
                if (!specHolder3.mediaInfo.playing) {
                    // Clears pendingRunnable and returns without reposting, which ends this loop.
                    specHolder3.pendingRunnable = null;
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
