/*
 * Re-checks the media sessions every 1200 ms while the service is bound, swallowing any failure.
 * It always reposts itself, so polling continues across unbound periods.
 */
package app.core;

import dev.selsanor.launcher.media.MediaListenerService;

public final class MediaPoller implements Runnable {
    public final MediaListenerService service;

    public MediaPoller(MediaListenerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (service.bound) {
            try {
                service.refreshFromSessions();
            } catch (Throwable e) {}
        }
        service.poller.postDelayed(this, 1200L);
    }
}
