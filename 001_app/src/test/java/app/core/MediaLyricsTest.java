package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.core.CardsTest.await;
import static app.core.CardsTest.idle;
import static app.core.CardsTest.startDesktop;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.desktop.DesktopAction;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.media.MediaListenerService;
import dev.selsanor.stubs.StandInServer;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTransportControls;

/** Now playing, lyrics and the floating lyric plate (issue 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaLyricsTest {
    private static final String SONG = "[ti:Test Road]\n[ar:Test Band]\n[00:01.00]first line\n[00:05.00]second line\n[00:09.00]third line\n[00:13.00]fourth line\n";
    private SelsaNorApp app;
    private final List<File> written = new ArrayList<>();

    @Before
    public void setUp() {
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        AppState.listeners.clear();
        AppState.state = new Snapshot();
        AppState.active = false;
        AppState.tint = 0;
        LyricHelper.lastLyricTitle = "";
        LyricHelper.lastNotifyText = "";
    }

    @After
    public void tearDown() {
        for (File f : written) f.delete();
    }

    // ---- helpers ----

    private MediaController session(String pkg, String title, String artist, int state, long position) {
        MediaController c = new MediaSession(app, pkg).getController();
        shadowOf(c).setPackageName(pkg);
        shadowOf(c).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).putLong(MediaMetadata.METADATA_KEY_DURATION, 200000).build());
        shadowOf(c).setPlaybackState(new PlaybackState.Builder().setState(state, position, 1f).build());
        return c;
    }

    /** The active sessions as every context here sees them. */
    private void sessions(android.content.Context ctx, MediaController... cs) {
        MediaSessionManager m = ctx.getSystemService(MediaSessionManager.class);
        shadowOf(m).clearControllers();
        for (MediaController c : cs) shadowOf(m).addController(c);
    }

    private static void publish(MediaState m) {
        AppState.INSTANCE.update(new MappingFunction(2, m));
    }

    private static ShadowTransportControls controls(MediaController c) {
        return (ShadowTransportControls) Shadow.extract(c.getTransportControls());
    }

    private static RectF rect(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (RectF) f.get(owner);
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    private File lrcFile(String dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        written.add(f);
        return f;
    }

    /** Records the texts drawn, with their x, text size and colour, and the drawColor backgrounds. */
    public static final class TextCanvas extends Canvas {
        public final List<String> texts = new ArrayList<>();
        final List<Float> xs = new ArrayList<>();
        final List<Float> sizes = new ArrayList<>();
        public final List<Integer> colors = new ArrayList<>();
        /** The colours given to drawColor, in order. */
        public final List<Integer> backgrounds = new ArrayList<>();

        public TextCanvas() {
            super(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            xs.add(x);
            sizes.add(paint.getTextSize());
            colors.add(paint.getColor());
        }

        @Override
        public void drawColor(int color) {
            backgrounds.add(color);
        }
    }

    private static TextCanvas draw(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        TextCanvas c = new TextCanvas();
        v.draw(c);
        return c;
    }

    private static View findText(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = findText(((ViewGroup) v).getChildAt(i), prefix);
            if (hit != null) return hit;
        }
        return null;
    }

    // ---- job 1: now playing ----

    @Test
    public void listenerPublishesChosenSessionAndCardShowsIt() {
        MediaListenerService svc = Robolectric.setupService(MediaListenerService.class);
        MediaController a = session("com.player.a", "Song A", "Artist A", PlaybackState.STATE_PAUSED, 1000);
        MediaController b = session("com.player.b", "Song B", "Artist B", PlaybackState.STATE_PLAYING, 2000);
        sessions(svc, a, b);
        svc.onListenerConnected();
        assertEquals("Song B", AppState.state.media.title);
        assertTrue(AppState.state.media.playing);
        // the chosen player wins while it plays; paused, nothing playing: it is still kept
        app.getSharedPreferences("player_pref", 0).edit().putString("pkg", "com.player.a").commit();
        shadowOf(b).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 2000, 1f).build());
        svc.refreshFromSessions();
        assertEquals("com.player.a", AppState.state.media.packageName);
        assertEquals(200000, AppState.state.media.duration);

        NowPlayingCard card = new NowPlayingCard(app);
        card.setSnapshot(AppState.state);
        TextCanvas c = draw(card, 400, 360);
        assertTrue(c.texts.toString(), c.texts.contains("Song A"));
        assertTrue(c.texts.toString(), c.texts.contains("Artist A · com.player.a"));
        assertTrue(c.texts.toString(), c.texts.contains("0:01") && c.texts.contains("3:20"));
    }

    // ---- job 2: controls ----

    @Test
    public void cardControlsSessionSeekPickerAndMediaKeys() throws Exception {
        DesktopActivity act = startDesktop();
        MediaListenerService svc = Robolectric.setupService(MediaListenerService.class);
        MediaController b = session("com.player.b", "Song B", "Artist B", PlaybackState.STATE_PLAYING, 2000);
        sessions(app, b);
        sessions(svc, b);
        NowPlayingCard card = new NowPlayingCard(app);
        card.setSnapshot(new Snapshot(0L, new MediaState("com.player.b", "Song B", "Artist B", "", true, 2000, 200000, null), new LyricState(false, null, null, null, null, 0f, 511), new WeatherState("", null, "", 0, 0, 0)));
        draw(card, 400, 360);
        RectF center = rect(card, "centerRect"), next = rect(card, "nextRect"), prev = rect(card, "prevRect"), pick = rect(card, "pickRect");
        tap(card, center.centerX(), center.centerY());
        assertEquals(PlaybackState.ACTION_PAUSE, controls(b).getLastPerformedAction());
        tap(card, next.centerX(), next.centerY());
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls(b).getLastPerformedAction());
        tap(card, prev.centerX(), prev.centerY());
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, controls(b).getLastPerformedAction());
        MediaListenerHelper.seekActiveSession(90000);
        assertEquals(90000, controls(b).getSeekToPositionMs());

        tap(card, pick.centerX(), pick.centerY());
        idle(10);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        assertEquals("关联音乐 App", shadowOf(picker).getTitle().toString());

        act.handleCommand("next", "");
        List<KeyEvent> keys = shadowOf(act.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(keys.size() - 1).getKeyCode());
    }

    // ---- job 3: artwork colours ----

    @Test
    public void artworkColourTintsDesktopWhenFollowing() {
        app.getConfig().prefs.edit().putBoolean("follow_music_color", true).commit();
        DesktopActivity act = startDesktop();
        Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.rgb(200, 40, 40));
        publish(new MediaState("com.player.b", "Red Song", "Artist", "", false, 0, 1000, art));
        idle(10);
        float[] hsv = new float[3];
        Color.colorToHSV(AppState.tint, hsv);
        assertTrue("tint " + Integer.toHexString(AppState.tint), hsv[0] < 10f || hsv[0] > 350f);
        assertEquals(AppState.tint, act.desktop.defaultTint);
        assertNotNull(act.desktop.artworkBitmap);
        assertEquals("Red Song|Artist", act.desktop.lastKey);
        assertEquals(AppState.tint, LyricHelper.INSTANCE.getBackgroundIndexColor());
        app.getConfig().prefs.edit().putBoolean("follow_music_color", false).commit();
        assertEquals(LyricHelper.DARK_COLORS[0], LyricHelper.INSTANCE.getBackgroundIndexColor());
    }

    @Test
    public void artworkArrivingLaterReplacesThePlaceholderBackdrop() {
        DesktopActivity act = startDesktop();
        publish(new MediaState("com.player.b", "Late Cover", "Artist", "", true, 0, 1000, null));
        idle(10);
        Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.rgb(200, 40, 40));
        publish(new MediaState("com.player.b", "Late Cover", "Artist", "", true, 100, 1000, art));
        idle(10);
        int px = act.desktop.artworkBitmap.getPixel(240, 240);
        assertTrue("backdrop " + Integer.toHexString(px), Color.red(px) > 150 && Color.green(px) < 80);
        float[] hsv = new float[3];
        Color.colorToHSV(AppState.tint, hsv);
        assertTrue("tint " + Integer.toHexString(AppState.tint), hsv[0] < 10f || hsv[0] > 350f);
    }

    // ---- job 4: lyrics for a track ----

    @Test
    public void localLrcLoadsAndFollowsPlayback() throws Exception {
        lrcFile("/sdcard/SelsaNor/lyrics", "T7 Local Road - T7 Band.lrc", SONG);
        DesktopActivity act = startDesktop();
        publish(new MediaState("com.player.b", "T7 Local Road", "T7 Band", "", true, 5200, 20000, null));
        await(() -> "second line".equals(AppState.state.lyric.current));
        assertEquals("本地 LRC", AppState.statusText);
        assertEquals("third line", AppState.state.lyric.next);
        idle(10);
        assertEquals("second line", act.desktop.lyricView.model.lyric.current);
        idle(4000);
        assertEquals("third line", AppState.state.lyric.current);
        // pausing stops the clock
        publish(MediaState.copy(AppState.state.media, null, null, null, false, 0L, null, 239));
        idle(10);
        idle(8000);
        assertEquals("third line", AppState.state.lyric.current);
    }

    @Test
    public void onlineLyricsFromTheLyricService() throws Exception {
        File cache = new File("/sdcard/SelsaNor/lyrics_cache/Harbor Lights.lrc");
        cache.delete();
        written.add(cache);
        try (StandInServer s = StandInServer.start().useAsProxy()) {
            startDesktop();
            publish(new MediaState("com.player.b", "Harbor Lights", "Mira Vale", "", true, 5000, 35000, null));
            await(() -> "The harbor lights are counting boats tonight".equals(AppState.state.lyric.current));
            assertEquals("联网匹配", AppState.statusText);
            assertTrue(s.requests().toString(), s.requests().stream().anyMatch(r -> r.startsWith("GET lyrics.kugou.com/download")));
        }
        assertTrue(cache.exists());
    }

    // ---- job 5: lyrics from text ----

    @Test
    public void notificationTextAndPushedLinesReachTheLyricState() {
        publish(new MediaState("com.meizu.media.music", "Some Song", "Some Singer", "", true, 0, 100000, null));
        LyricHelper.onNotificationText("com.meizu.media.music", "Some Song", "Some Singer", "");
        assertFalse(AppState.state.lyric.hasLyric);
        LyricHelper.onNotificationText("com.meizu.media.music", "Some Song", "the night road hums along", "");
        assertEquals("the night road hums along", AppState.state.lyric.current);
        assertEquals("实时：通知歌词（魅族音乐）", AppState.statusText);

        AppState.active = false;
        LyricController lyrics = app.getLyrics();
        lyrics.pushLine("line one from the screen");
        idle(300);
        lyrics.pushLine("line two from the screen");
        assertEquals("line two from the screen", AppState.state.lyric.current);
        assertEquals("line one from the screen", AppState.state.lyric.prev1);
        assertEquals("播放器歌词", AppState.statusText);
    }

    // ---- job 6: the floating lyric plate and its menu ----

    @Test
    public void plateDragsAndTapOpensTheLyricMenu() {
        app.getConfig().setFloatingLyric(true);
        app.getSharedPreferences("player_pref", 0).edit().putString("pkg", "com.player.b").commit();
        DesktopActivity act = startDesktop();
        LyricOverlayView plate = act.desktop.lyricView;
        assertEquals(View.VISIBLE, plate.getVisibility());
        plate.model = new Snapshot(0L, new MediaState(), new LyricState(true, "a current line", "", "", "", "", 0.3f, 0, false), new WeatherState("", null, "", 0, 0, 0));
        RectF r = plate.computeBounds(new RectF());
        long t = SystemClock.uptimeMillis();
        plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        plate.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, r.centerX() + 120, r.centerY() + 40, 0));
        plate.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, r.centerX() + 120, r.centerY() + 40, 0));
        assertEquals(120f, plate.prefs.getFloat("ox", 0f), 0.01f);
        assertNull(findText(act.getWindow().getDecorView(), "底板"));

        View root = act.getWindow().getDecorView();
        pick(plate, root, "底板：淡一点");
        assertEquals(85, plate.plateAlpha);
        assertTrue(plate.showPlate);
        pick(plate, root, "换歌词颜色");
        assertEquals(-1, plate.lyricColor);
        assertEquals(-1, plate.prefs.getInt("color2", 0));
        pick(plate, root, "只要歌词");
        assertFalse(plate.prefs.getBoolean("plate", true));
        pick(plate, root, "改回自动");
        assertEquals("", app.getSharedPreferences("player_pref", 0).getString("pkg", ""));
        pick(plate, root, "关闭歌词");
        assertEquals(View.GONE, plate.getVisibility());
        assertFalse(act.floatingLyric);
        assertFalse(app.getConfig().prefs.getBoolean("floating_lyric", true));
    }

    @Test
    public void plateKeepsItsDraggedPlaceAcrossARestart() {
        app.getConfig().setFloatingLyric(true);
        app.getSharedPreferences("lyric_overlay", 0).edit().putFloat("ox", 150f).putFloat("oy2", 60f).commit();
        DesktopActivity act = startDesktop();
        LyricOverlayView plate = act.desktop.lyricView;
        assertTrue(plate.getWidth() > 0);
        assertEquals(150f, plate.offsetX, 0.01f);
        assertEquals(60f, plate.offsetY, 0.01f);
        assertEquals(150f, plate.prefs.getFloat("ox", 0f), 0.01f);
        assertEquals(60f, plate.prefs.getFloat("oy2", 0f), 0.01f);
    }

    /** Taps the plate (DesktopAction 12's menu) and picks the row starting with label. */
    private static void pick(LyricOverlayView plate, View root, String label) {
        RectF r = plate.computeBounds(new RectF());
        tap(plate, r.centerX(), r.centerY());
        View row = findText(root, label);
        assertNotNull(label, row);
        row.performClick();
        idle(500);
    }

    // ---- job 7: lyric options ----

    @Test
    public void lyricOptionsChangeWhatThePlateShows() {
        LyricOverlayView plate = new LyricOverlayView(app);
        plate.model = new Snapshot(0L, new MediaState(), new LyricState(true, "now", "next one", "prev one", "prev two", "next two", 0.5f, 0, false), new WeatherState("", null, "", 0, 0, 0));
        android.content.SharedPreferences p = app.getConfig().prefs;
        p.edit().putInt("lyric_lines", 1).commit();
        List<String> one = draw(plate, 1280, 400).texts;
        assertEquals(List.of("now"), one.subList(1, one.size()));
        p.edit().putInt("lyric_lines", 5).commit();
        List<String> five = draw(plate, 1280, 400).texts;
        assertEquals(List.of("prev two", "prev one", "now", "next one", "next two"), five.subList(1, five.size()));
        p.edit().putInt("lyric_lines", 3).putInt("lyric_scale", 100).commit();
        TextCanvas left = draw(plate, 1280, 400);
        p.edit().putInt("lyric_scale", 150).putBoolean("lyric_center", true).commit();
        TextCanvas big = draw(plate, 1280, 400);
        int i = left.texts.indexOf("now"), j = big.texts.indexOf("now");
        assertEquals(left.sizes.get(i) * 1.5f, big.sizes.get(j), 0.01f);
        assertTrue(big.xs.get(j) > left.xs.get(i));
    }

    // ---- faults in the rules ----

    @Test
    public void parseLrcReadsMetaTimeAndWordTags() {
        Timeline t = LyricHelper.INSTANCE.parseLrc("[ti:Song][ar:Singer]\n[al:Album]\n[offset:+250]\n[00:00.00]Singer - Song\n"
                + "[00:01.5][00:20.05]twice\n[00:03.005]<0,300>one <300,50>two\n[00:07.00]\n[00:09.00]last");
        assertEquals("Song", t.title);
        assertEquals("Singer", t.artist);
        assertEquals(250, t.offsetMs);
        List<String> texts = new ArrayList<>();
        for (Object o : t.lines) texts.add(((LyricLine) o).text);
        assertEquals(List.of("twice", "onetwo", "last", "twice"), texts);
        LyricLine first = (LyricLine) t.lines.get(0), words = (LyricLine) t.lines.get(1), last = (LyricLine) t.lines.get(3);
        assertEquals(1500, first.startMs);
        assertEquals(3005, first.endMs);
        assertEquals(20050, last.startMs);
        assertEquals(24050, last.endMs);
        assertTrue(words.isWordByWord);
        assertEquals(3005, words.startMs);
        WordTiming w2 = (WordTiming) words.words.get(1);
        assertEquals(3305, w2.startMs);
        assertEquals(3425, w2.endMs);
        assertEquals(3805, words.endMs);
    }

    @Test
    public void lrcOffsetShowsLinesSooner() {
        // [offset:+500]: a positive offset makes every line appear 500 ms sooner
        Timeline t = LyricHelper.INSTANCE.parseLrc("[offset:500]\n[00:01.00]a\n[00:02.00]b\n");
        assertEquals(0, t.indexAt(600));
        assertEquals(1, t.indexAt(1500));
        assertEquals(0.5f, t.progressOf((LyricLine) t.lines.get(0), 1000), 0.01f);
    }

    @Test
    public void lyricTimingSettingShiftsTheLine() {
        LyricController lyrics = app.getLyrics();
        lyrics.loadLyrics(SONG, "本地 LRC");
        // 提前 1 秒: lines come one second early
        app.getConfig().prefs.edit().putInt("lyric_offset_ms", -1000).commit();
        lyrics.seekTo(4200);
        assertEquals("second line", AppState.state.lyric.current);
        assertEquals("third line", AppState.state.lyric.next);
        // 推后 0.5 秒: half a second late
        app.getConfig().prefs.edit().putInt("lyric_offset_ms", 500).commit();
        lyrics.seekTo(5300);
        assertEquals("first line", AppState.state.lyric.current);
        assertEquals("second line", AppState.state.lyric.next);
    }
}
