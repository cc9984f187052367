/*
 * Listens for notifications and reads active media sessions to publish the current track into
 * AppState. When the listener connects, and after every media notification, refreshFromSessions
 * picks one MediaController. It builds title, artist, media ID, play flag, extrapolated position,
 * duration and scaled artwork into a new MediaState, hands it to AppState and then calls
 * LyricHelper. A media notification first publishes its own title, text and large icon, merged
 * with the previous MediaState, before the session refresh overwrites them. Artwork is cached per
 * title and artist, and a main-looper Handler starts a MediaPoller 1.2 s after creation.
 */
package dev.selsanor.launcher.media;

import android.app.Notification;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.core.AppState;
import app.core.Failure;
import app.core.LyricHelper;
import app.core.LyricState;
import kotlin.collections.CollectionsKt;
import app.core.MediaListenerHelper;
import app.core.MediaPoller;
import app.core.MediaState;
import app.core.MappingFunction;

import java.util.Iterator;
import java.util.List;

/**
 * Reads the system MediaSession (titles, artwork, playback state) and media
 * notifications and publishes the current track to the app state.
 */
public final class MediaListenerService extends NotificationListenerService {


    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this service, so an
     * older instance's teardown does not wipe a newer one.
     */
    public static volatile MediaListenerService instance;
    public static final MediaListenerHelper Companion = new MediaListenerHelper();

    /**
     * Last notification whose extras carried a media session; assigned in onNotificationPosted and
     * never cleared on removal.
     */
    public StatusBarNotification lastSbn;
    /**
     * Bound to the main looper, so pollTask runs on the UI thread.
     */
    public final Handler poller = new Handler(Looper.getMainLooper());
    private final MediaPoller pollTask = new MediaPoller(this);
    /**
     * artCache holds the scaled artwork for the title|artist pair stored in artKey; artworkOf
     * always changes both together.
     */
    private Bitmap artCache;
    private String artKey = "";
    private String lastLyricTitle = "";
    /**
     * True between onListenerConnected and onDestroy.
     */
    public boolean bound;

    /**
     * Any exception ends the call with no state update, including the SecurityException
     * getActiveSessions throws when notification access is not granted.
     */
    public final void refreshFromSessions() {
        try {
            MediaSessionManager msm = getSystemService(MediaSessionManager.class);
            if (msm == null) {
                return;
            }

            // Passing this listener's own component is what lets getActiveSessions return other
            // apps' sessions.
            List<MediaController> controllers = msm.getActiveSessions(new ComponentName(this, MediaListenerService.class));
            // Preferred player package from settings; an empty string means no preference.
            String preferredPkg = getSharedPreferences("player_pref", MODE_PRIVATE).getString("pkg", "");
            if (preferredPkg == null) {
                preferredPkg = "";
            }

            // Prefer the player chosen in settings, then any playing session, then the first session
            MediaController controller = null;
            for (Iterator<MediaController> iterator = controllers.iterator(); iterator.hasNext(); ) {
                MediaController mediaController = iterator.next();
                // With an empty saved package every session is skipped, so controller stays null
                // and selection falls to the playing-session search.
                if (!LyricHelper.equalsNullable(mediaController.getPackageName(), preferredPkg) || preferredPkg.length() <= 0) {
                    continue;
                }
                controller = mediaController;
                break;

            }

            PlaybackState preferredState = controller != null ? controller.getPlaybackState() : null;
            // The preferred player is kept outright only while it plays;
            // otherwise the first playing session wins. If nothing plays, a paused preferred
            // player is still kept, the first listed session is used only when there is no
            // preferred match, and an empty list returns without an update.
            if (controller == null || preferredState == null || preferredState.getState() != PlaybackState.STATE_PLAYING) {
                MediaController playingController = null;
                Iterator<MediaController> iterator2 = controllers.iterator();
                while (iterator2.hasNext()) {
                    MediaController session = iterator2.next();
                    PlaybackState playbackState = session.getPlaybackState();
                    if (playbackState != null && playbackState.getState() == PlaybackState.STATE_PLAYING) {
                        playingController = session;
                        break;

                    }
                }

                if (playingController == null) {
                    if (controller == null) {
                        MediaController mainController = CollectionsKt.firstOrNull(controllers);
                        if (mainController == null) {
                            return;
                        }
                        controller = mainController;
                    }
                } else {
                    controller = playingController;
                }
            }

            MediaMetadata metadata = controller.getMetadata();
            PlaybackState state = controller.getPlaybackState();
            // luna Specific Debug
            if(LyricHelper.equalsNullable(controller.getPackageName(), "com.luna.music") && metadata != null) {
                // 1. ID를 즉시 확인
                String mid = metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID);
                Log.d("MediaMeta", "id=" + mid);

                // 2. 모든 키를 전수 조사
                Iterator<String> it = metadata.keySet().iterator();
                // Dumps every metadata key, read as a string, to the debug log for this one player
                // package, and only when metadata is present.
                while (it.hasNext()) {
                    String key = it.next();
                    String value = metadata.getString(key);
                    Log.d("MediaMeta", key + " = " + value);
                }
            }

            // artistName holds the artist, or empty when metadata or the artist is missing;
            // it is passed as the artist to artworkOf, MediaState and LyricHelper.
            String artistName = "";
            String title = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : null;
            if (title == null) {
                title = "";
            }
            String artist = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) : null;
            if (artist != null) {
                artistName = artist;
            }
            // Artwork is fetched only after title and artist are known, because they form its
            // cache key.
            Bitmap artworkOf = artworkOf(metadata, title, artistName);
            boolean isPlaying = state != null && state.getState() == PlaybackState.STATE_PLAYING;
            Object f;
            if (state == null) {
                f = 0L;
            } else {
                Object obj;
                try {
                    // Position is extrapolated only while playing at a positive speed with a known
                    // update time. Example: position 60000 ms, speed 1.0 and an update 2500 ms ago
                    // give 62500 ms; a negative result is raised to 0.
                    if (state.getState() == PlaybackState.STATE_PLAYING && state.getPlaybackSpeed() > 0.0f && state.getLastPositionUpdateTime() > 0) {
                        // Extrapolate the position since the last update, if that update is recent enough
                        long sinceUpdate = SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime();
                        // A gap that is negative or above 21600000 ms (six hours) uses the raw
                        // position, so a stale update time cannot push the position far ahead.
                        if (0L <= sinceUpdate && sinceUpdate < 21600001L) {
                            obj = LyricHelper.coerceAtLeast(state.getPosition() + (long) (sinceUpdate * state.getPlaybackSpeed()), 0L);
                        } else {
                            obj = state.getPosition();
                        }
                    } else {
                        obj = state.getPosition();
                    }
                } catch (Throwable th) {
                    // Failure wraps the exception so the position falls back to 0 just below.
                    obj = new Failure(th);
                }
                f = obj;
                if (f instanceof Failure) {
                    f = 0L;
                }
            }
            long elapsed = ((Number) f).longValue();
            String mediaId = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID) : null;
            if (mediaId == null) {
                mediaId = "";
            }
            // Duration is 0 when metadata is missing; the position is a snapshot taken at this
            // call, not a running clock.
            AppState.INSTANCE.update(new MappingFunction(2, new MediaState(controller.getPackageName(), title, artistName, mediaId, isPlaying, elapsed, metadata != null ? metadata.getLong(MediaMetadata.METADATA_KEY_DURATION) : 0L, artworkOf)));
            String packageName = controller.getPackageName();
            // Called after AppState has been updated, with the same package, title, artist and
            // play flag.
            LyricHelper.onTitleChanged(packageName, title, artistName, isPlaying);
        } catch (Throwable failure) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The first poll runs 1.2 s after creation, possibly before the listener has connected.
        this.poller.postDelayed(this.pollTask, 1200L);
    }

    @Override
    public void onDestroy() {
        this.bound = false;
        // Drops any pending pollTask post from the main-thread queue.
        this.poller.removeCallbacks(this.pollTask);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        this.bound = true;
        // Sessions are read at once on connect so a player that was already active shows up
        // without waiting for a notification.
        refreshFromSessions();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The first block only records lastSbn; the code after it reads the notification again and
        // returns early for null, non-media or extras-less notifications.
        try {
            Notification notification = sbn.getNotification();
            if (isMediaNotification(notification)) {
                this.lastSbn = sbn;
            }
        } catch (Throwable th) {
        }
        Notification n = sbn.getNotification();
        if (n == null) {
            return;
        }
        if (!isMediaNotification(n)) {
            return;
        }
        Bundle bundle = n.extras;
        if (bundle == null) {
            return;
        }
        CharSequence sequence = bundle.getCharSequence("android.title");
        String title = sequence != null ? sequence.toString() : null;
        if (title == null) {
            title = "";
        }
        CharSequence sequence2 = bundle.getCharSequence("android.text");
        String text = sequence2 != null ? sequence2.toString() : null;
        if (text == null) {
            text = "";
        }
        CharSequence sequence3 = bundle.getCharSequence("android.subText");
        Bitmap notificationLargeIcon = notificationLargeIcon(bundle);
        AppState appState = AppState.INSTANCE;
        String subText = sequence3 != null ? sequence3.toString() : null;
        if (subText == null) {
            subText = "";
        }
        MediaState old = AppState.state.media;
        // Empty fields fall back: title to the previous title, artist to subText, then text, then
        // the previous artist. Example: empty title, empty subText and text "Artist" give the old
        // title with artist "Artist".
        if (title.length() == 0) {
            title = old.title;
        }
        String artist = subText;
        if (artist.length() == 0) {
            artist = text;
        }
        if (artist.length() == 0) {
            artist = old.artist;
        }
        // Marks the track playing at position 0. The large icon is used when present; without one
        // the previous bitmap is kept only if title and artist are unchanged, otherwise the
        // artwork is cleared.
        appState.update(new MappingFunction(2, MediaState.copy(old, sbn.getPackageName(), title, artist, true, 0L, notificationLargeIcon == null ? (LyricHelper.equalsNullable(title, old.title) && LyricHelper.equalsNullable(artist, old.artist)) ? old.bitmap : null : notificationLargeIcon, 104)));
        // The session refresh then overwrites these notification-derived values whenever a session
        // can be read.
        refreshFromSessions();
        try {
            String packageName = sbn.getPackageName();
            // Receives the raw text and subText, not the merged artist.
            LyricHelper.onNotificationText(packageName, title, text, subText);
        } catch (Throwable th2) {
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Only removal of a notification from the package currently shown resets state; removals
        // from other packages are ignored.
        if (LyricHelper.equalsNullable(sbn.getPackageName(), AppState.state.media.packageName)) {
            // Publishes a copy of the current MediaState built with null values, false and 0; the
            // last argument selects which of them copy applies.
            AppState.INSTANCE.update(new MappingFunction(2, MediaState.copy(AppState.state.media, null, null, null, false, 0L, null, 239)));
            try {
                // Lyric state and its status text are reset only when a lyric was active, while
                // the last lyric title and notification text are cleared either way so the next
                // track is treated as new.
                if (AppState.active) {
                    AppState.active = false;
                    AppState.INSTANCE.update(new MappingFunction(1, new LyricState(false, null, null, null, null, 0.0f, 511)));
                    AppState.statusText = "联网匹配";
                }
                LyricHelper.lastLyricTitle = "";
                LyricHelper.lastNotifyText = "";
            } catch (Throwable th) {
            }
        }
    }

    private final boolean isMediaNotification(Notification notification) {
        try {
            Bundle bundle = notification.extras;
            // A notification counts as media only when its extras carry the android.mediaSession
            // key, which MediaStyle notifications set.
            return bundle != null ? bundle.containsKey("android.mediaSession") : false;
        } catch (Exception e) {
            return false;
        }
    }

    private final Bitmap notificationLargeIcon(Bundle bundle) {
        Object obj;
        try {
            Drawable drawable;
            // A Bitmap stored under this key fails the Icon cast with ClassCastException, which
            // becomes null like any other failure.
            Icon icon = (Icon) bundle.getParcelable("android.largeIcon");
            if (icon != null && (drawable = icon.loadDrawable(getApplicationContext())) != null) {
                obj = drawableToBitmap(drawable);
            } else {
                obj = null;
            }
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        return (Bitmap) ((obj instanceof Failure) ? null : obj);
    }

    private final Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, so each side is clamped to 1 to keep
        // createBitmap from throwing.
        int width = drawable.getIntrinsicWidth();
        if (width < 1) {
            width = 1;
        }
        int height = drawable.getIntrinsicHeight();
        if (height < 1) {
            height = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must match the bitmap so draw fills the whole canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private final Bitmap artworkOf(MediaMetadata mediaMetadata, String title, String artist) {
        Object bitmap;
        String key = title + '|' + artist;
        // Returns the cached bitmap when title and artist match; a cached null is never reused, so
        // missing artwork is retried on every call.
        if (LyricHelper.equalsNullable(key, this.artKey) && this.artCache != null) {
            return this.artCache;
        }
        Object obj;
        try {
            // Falls back from album art to art to display icon, taking the first one present.
            if (mediaMetadata == null || (bitmap = mediaMetadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)) == null) {
                bitmap = mediaMetadata != null ? mediaMetadata.getBitmap(MediaMetadata.METADATA_KEY_ART) : null;
            }
            if (bitmap == null) {
                bitmap = mediaMetadata != null ? mediaMetadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON) : null;
            }
            Bitmap source = (Bitmap) bitmap;
            if (source != null) {
                // Downscale so the longer side is at most 720 px
                int max = Math.max(source.getWidth(), source.getHeight());
                // Example: 1440x1080 gives scale 0.5 and a 720x540 copy; an image whose longer
                // side is at most 720 px gets scale of at least 1 and is returned unscaled.
                float scale = 720.0f / max;
                if (scale < 1.0f) {
                    int width = (int) (source.getWidth() * scale);
                    if (width < 1) {
                        width = 1;
                    }
                    int height = (int) (source.getHeight() * scale);
                    if (height < 1) {
                        height = 1;
                    }
                    source = Bitmap.createScaledBitmap(source, width, height, true);
                }
            }
            obj = source;
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        Bitmap resized = (Bitmap) ((obj instanceof Failure) ? null : obj);
        if (resized == null) {
            // On missing art the key is updated and the cache dropped, so an older track's artwork
            // is never returned for the new one.
            if (!LyricHelper.equalsNullable(key, this.artKey)) {
                this.artKey = key;
                this.artCache = null;
            }
            return null;
        }
        this.artKey = key;
        this.artCache = resized;
        return resized;
    }
}
