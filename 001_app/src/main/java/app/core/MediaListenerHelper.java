/*
 * Static helpers around the media notification listener service. isListenerAccessGranted asks
 * NotificationManager whether the listener component is enabled, and rebindListener uses that
 * check to decide whether to ask the system to rebind. seekActiveSession reads the shared
 * MediaListenerService.instance, uses it as a Context to list active media sessions, and seeks the
 * chosen one. Every call catches its own errors, so callers never see an exception from the
 * platform.
 */
package app.core;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.service.notification.NotificationListenerService;

import dev.selsanor.launcher.media.MediaListenerService;

import java.util.Iterator;
import java.util.List;

public final class MediaListenerHelper {
    /**
     * Checks the same component that seekActiveSession passes to getActiveSessions, so a true
     * result is what lets that lookup succeed.
     */
    public static final boolean isListenerAccessGranted(Context context) {
        Object granted;
        LyricHelper.checkParameterNotNull(context, "ctx");
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return false;
            }
            granted = Boolean.valueOf(notificationManager.isNotificationListenerAccessGranted(new ComponentName(context, MediaListenerService.class)));
        } catch (Throwable th) {
            granted = new Failure(th);
        }
        // Any thrown error, such as a SecurityException, is wrapped in Failure and reported as
        // false instead of propagating.
        return (Boolean) (granted instanceof Failure ? Boolean.FALSE : granted);
    }

    /**
     * Does nothing when a live instance is already bound or when access has not been granted.
     */
    public static final void rebindListener(Context context) {
        LyricHelper.checkParameterNotNull(context, "ctx");
        MediaListenerService service = MediaListenerService.instance;
        // The && binds tighter than ||, so this reads as (instance exists and is bound) or access
        // is missing.
        if (service != null && service.bound || !isListenerAccessGranted(context)) {
            return;
        }
        try {
            ComponentName componentName = new ComponentName(context, (Class<?>) MediaListenerService.class);
            // Any error from requestRebind is swallowed, so a failed rebind is silent.
            NotificationListenerService.requestRebind(componentName);
        } catch (Throwable th) {
        }
    }

    /**
     * Returns without effect when the listener service has no live instance.
     */
    public static final void seekActiveSession(long ms) {
        Object obj;
        Object result;
        Context svc = MediaListenerService.instance;
        if (svc == null) {
            return;
        }
        try {
            MediaSessionManager msm = (MediaSessionManager) svc.getSystemService(MediaSessionManager.class);
            if (msm == null) {
                return;
            }
            // The platform throws SecurityException here unless this listener component is
            // enabled; that lands in the catch below.
            List<MediaController> sessions = msm.getActiveSessions(new ComponentName(svc, MediaListenerService.class));
            LyricHelper.requireNonNullMessage(sessions, "getActiveSessions(...)");
            // Prefer the session that is currently playing (state 3), else take one from the list.
            Iterator<MediaController> it = sessions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                MediaController controller = (MediaController) obj;
                PlaybackState playbackState = controller.getPlaybackState();
                if (playbackState != null) {
                    if (playbackState.getState() == 3) {
                        break;
                    }
                }
            }
            MediaController mediaController = (MediaController) obj;
            MediaController mc = mediaController;
            // With no playing session, the first session in the list is used; an empty list
            // returns without seeking.
            if (mc == null && (mc = (MediaController) kotlin.collections.CollectionsKt.firstOrNull(sessions)) == null) {
                return;
            }
            // The requested position goes through LyricHelper.maxLong together with 0 before
            // seekTo is called.
            mc.getTransportControls().seekTo(LyricHelper.maxLong(ms, 0L));
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        // The outcome is computed but not returned or stored.
        Boolean succeeded = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }
}
