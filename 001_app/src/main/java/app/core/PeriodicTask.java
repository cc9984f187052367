/*
 * A self-rescheduling tick shared by several animated views and the lyric controller, with kind
 * choosing which owner type it drives. View kinds invalidate and repost every 40 ms, about 25
 * frames a second, and keep going as long as the view's queue accepts them. The lyric controller
 * kind ticks every 200 ms and stops rescheduling once live is false.
 */
package app.core;

import android.os.SystemClock;
import android.view.View;

public final class PeriodicTask implements Runnable {
    public void run() {
        final Object owner = this.owner;
        final int clockWidgetTick = 0;
        final int lyricControllerTick = 1;
        final int lyricsViewTick = 2;
        final int clockStatusViewTick = 3;
        final int weatherWidgetTick = 4;
        switch (kind) {
            case clockWidgetTick: {
                final ClockWidget self = (ClockWidget) owner;
                View view = self;
                view.invalidate();
                view.postDelayed(this, 40L);
                return;
            }
            case lyricControllerTick: {
                final LyricController self = (LyricController) owner;
                // When startedAt is known, the position is measured from startedAt and
                // lastPositionMs; otherwise it adds the time since the previous tick. For example,
                // startedAt 1000, now 3000 and last 500 give 2500 ms. scheduledAt is then set to
                // now, so the next fallback step adds only the gap since this tick.
                if (self.live) {
                    long elapsed = SystemClock.elapsedRealtime();
                    if (self.startedAt > 0L) {
                        self.positionMs = (elapsed - self.startedAt) + self.lastPositionMs;
                    } else if (self.scheduledAt > 0L) {
                        self.positionMs = (elapsed - self.scheduledAt) + self.positionMs;
                    }
                    self.scheduledAt = elapsed;
                    self.refresh();
                    self.handler.postDelayed(this, 200L);
                }
                return;
            }
            case lyricsViewTick: {
                final LyricsView self = (LyricsView) owner;
                View view = self;
                view.invalidate();
                view.postDelayed(this, 40L);
                return;
            }
            case clockStatusViewTick: {
                final ClockStatusView self = (ClockStatusView) owner;
                View view = self;
                view.invalidate();
                view.postDelayed(this, 40L);
                return;
            }
            default: {
                final WeatherWidget self = (WeatherWidget) owner;
                // The phase steps by 0.01 each tick and wraps at 1, so one full cycle takes 100
                // ticks, about 4 seconds.
                self.phase = (self.phase + 0.01f) % 1.0f;
                self.invalidate();
                self.postDelayed(this, 40L);
                return;
            }
        }
    }

    public final int kind;
    public final Object owner;

    /**
     * kind picks the branch, and owner must be the matching owner type or run fails on the
     * cast.
     */
    public PeriodicTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
