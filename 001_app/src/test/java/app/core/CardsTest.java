package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.stubs.StandInServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Desktop cards and panels: weather, clock, pet, tool panel and connectivity tiles (issue 8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CardsTest {
    private SelsaNorApp app;

    @Before
    public void setUp() {
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        AppState.listeners.clear();
        AppState.state = new Snapshot();
        ShellChannel.lastFetchTime = 0;
        ShellChannel.weatherFetching = false;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static DesktopActivity startDesktop() {
        DesktopActivity act = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        idle(10);
        return act;
    }

    private static List<String> draw(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        MediaLyricsTest.TextCanvas c = new MediaLyricsTest.TextCanvas();
        v.draw(c);
        return c.texts;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void city(String name) {
        app.getConfig().prefs.edit().putString("weather_city", name).commit();
    }

    private static long weatherRequests(StandInServer s) {
        return s.requests().stream().filter(r -> r.contains("open-meteo.com")).count();
    }

    // ---- job 1: weather ----

    @Test
    public void weatherIsFetchedPublishedAndShown() throws Exception {
        try (StandInServer s = StandInServer.start().useAsProxy()) {
            city("北京");
            ShellChannel.refreshWeather(false);
            await(() -> !ShellChannel.weatherFetching);
            WeatherState w = AppState.state.weather;
            assertEquals(new WeatherState("北京", 18, ShellChannel.weatherText(1), 23, 11, 41, 10), w);
            WeatherWidget card = new WeatherWidget(app);
            card.setSnapshot(AppState.state);
            List<String> texts = draw(card, 400, 300);
            assertTrue(texts.toString(), texts.containsAll(List.of("北京", "18°", "晴间多云", "11°~23°  湿度41%")));
        }
    }

    @Test
    public void weatherThrottleUnknownCityAndFailure() throws Exception {
        try (StandInServer s = StandInServer.start().useAsProxy()) {
            city("");
            ShellChannel.refreshWeather(true);
            assertFalse(ShellChannel.weatherFetching);
            assertEquals(0, weatherRequests(s));
            city("上海");
            ShellChannel.refreshWeather(false);
            await(() -> !ShellChannel.weatherFetching);
            long n = weatherRequests(s);
            assertEquals(Integer.valueOf(22), AppState.state.weather.temp);
            // within 30 minutes only a forced refresh goes out
            city("广州");
            ShellChannel.refreshWeather(false);
            assertFalse(ShellChannel.weatherFetching);
            assertEquals(n, weatherRequests(s));
            ShellChannel.lastFetchTime -= 1_800_000L;
            ShellChannel.refreshWeather(false);
            await(() -> !ShellChannel.weatherFetching);
            assertEquals("小雨", AppState.state.weather.desc);
            // an unknown city: the city with no temperature
            city("Atlantis");
            ShellChannel.refreshWeather(true);
            await(() -> !ShellChannel.weatherFetching);
            assertEquals("Atlantis", AppState.state.weather.city);
            assertNull(AppState.state.weather.temp);
            WeatherWidget card = new WeatherWidget(app);
            card.setSnapshot(AppState.state);
            assertTrue(draw(card, 400, 300).contains("—°"));
        }
        // the service unreachable: nothing published, the next refresh tries again
        long last = ShellChannel.lastFetchTime;
        city("北京");
        ShellChannel.refreshWeather(true);
        await(() -> !ShellChannel.weatherFetching);
        assertEquals("Atlantis", AppState.state.weather.city);
        assertEquals(last, ShellChannel.lastFetchTime);
    }

    // ---- job 2: clock and status cards ----

    @Test
    public void clockCardsShowTimeDateTrackAndSatellites() {
        ClockWidget clock = new ClockWidget(app);
        List<String> texts = draw(clock, 400, 300);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")) && texts.stream().anyMatch(t -> t.matches("\\d+月\\d+日  星期.")));
        ClockStatusView status = new ClockStatusView(app);
        status.setSnapshot(new Snapshot(0L, new MediaState("com.player.b", "Night Drive", "Someone", "", true, 0, 1000, null),
                new LyricState(false, null, null, null, null, 0f, 511), new WeatherState("", null, "", 0, 0, 0)));
        texts = draw(status, 600, 200);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")) && texts.contains("Night Drive") && texts.contains("Someone"));

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        DesktopActivity act = startDesktop();
        android.location.GnssStatus gnss = new android.location.GnssStatus.Builder()
                .addSatellite(1, 5, 30f, 10f, 20f, true, true, true, false, 0f, false, 0f)
                .addSatellite(1, 6, 30f, 10f, 20f, true, true, false, false, 0f, false, 0f)
                .addSatellite(3, 7, 30f, 10f, 20f, true, true, true, false, 0f, false, 0f).build();
        assertNotNull(act.desktop.gnssCallback);
        act.desktop.gnssCallback.onSatelliteStatusChanged(gnss);
        assertEquals(2, act.desktop.usedSatellites);
    }

    // ---- job 3: the pet ----

    @Test
    public void petAsksGuestsToLogInAndPlaysWithUsers() {
        DesktopActivity act = startDesktop();
        act.desktop.petView.performClick();
        assertTrue(act.desktop.hintText.startsWith("先登录吧"));
        assertEquals("宠物要登录才能玩", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        app.getConfig().setLoginPhone("13800000001");
        act.desktop.petView.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("宠物 · Lv.1 / 90", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        assertTrue(PetCare.feedMessages.contains(act.desktop.hintText) || act.desktop.hintText.startsWith("升级啦"));
        assertTrue(act.desktop.hintUntil > SystemClock.uptimeMillis());
        SharedPreferences pet = app.getSharedPreferences("pet_care_13800000001", 0);
        assertEquals(1, pet.getInt("feeds", 0));
        assertEquals(1, PetCare.getRemainingFeeds(act));

        act.desktop.petView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(PetCare.isSleeping(act));
        assertTrue(PetCare.sleepMessages.contains(act.desktop.hintText));
        act.desktop.petView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("呼…呼…（它睡着了，先别闹它 \uD83D\uDE34）", act.desktop.hintText);
        act.desktop.petView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(PetCare.isSleeping(act));
        act.desktop.petView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(PetCare.playMessages.contains(act.desktop.hintText));
        // saved per user
        app.getConfig().setLoginPhone("13800000002");
        assertEquals(2, PetCare.getRemainingFeeds(act));
        assertEquals(0, PetCare.prefs(act).getInt("feeds", 0));
    }

    @Test
    public void petFeedsTwiceADayAndLevelsUp() {
        DesktopActivity act = startDesktop();
        app.getConfig().setLoginPhone("13800000003");
        SharedPreferences pet = PetCare.prefs(act);
        pet.edit().putInt("feeds", 2).commit();
        act.onPetAction(0, false, 1);
        assertEquals("升级啦！我现在是 Lv.2 \uD83C\uDF89", act.desktop.hintText);
        act.onPetAction(0, false, 2);
        act.onPetAction(0, false, 2);
        assertEquals("今天喂过 2 次啦，明天再来 \uD83D\uDD50", act.desktop.hintText);
        assertEquals(4, pet.getInt("feeds", 0));
        assertEquals(0, PetCare.getRemainingFeeds(act));
        // a new day: two feeds again
        pet.edit().putString("day", "20000101").commit();
        assertEquals(2, PetCare.getRemainingFeeds(act));
        act.onPetAction(0, false, 2);
        assertEquals(5, pet.getInt("feeds", 0));
        assertEquals(1, pet.getInt("today", 0));
    }

    // ---- job 4: the tool panel ----

    @Test
    public void toolPanelFollowsPrefsAndTogglesAndSlides() {
        ToolPanelPrefs tp = new ToolPanelPrefs(app);
        tp.prefs.edit().putBoolean("enabled_v2", true).putInt("width_dp", 200).putBoolean("show_bt", false).commit();
        DesktopActivity act = startDesktop();
        ToolPanelView panel = act.toolPanel;
        assertNotNull(panel);
        assertEquals((int) UiUtilsKt.dpToPx(act, 200), panel.getLayoutParams().width);
        draw(panel, (int) UiUtilsKt.dpToPx(act, 200), 700);
        assertEquals(List.of(0, 2), panel.itemKinds);
        assertEquals(2, panel.sliderBounds.size());

        WifiManager wifi = panel.wifi;
        boolean wifiOn = wifi.isWifiEnabled();
        RectF w = (RectF) panel.itemBounds.get(0);
        tap(panel, w.centerX(), w.centerY());
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        AudioManager audio = panel.audio;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        RectF sound = (RectF) panel.itemBounds.get(1);
        tap(panel, sound.centerX(), sound.centerY());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(panel, sound.centerX(), sound.centerY());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ToolSlider volume = (ToolSlider) panel.sliderBounds.get(0), bright = (ToolSlider) panel.sliderBounds.get(1);
        tap(panel, volume.x, volume.top);
        assertEquals(panel.getMaxVolume(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(panel, bright.x, bright.bottom);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1));

        tp.prefs.edit().putBoolean("enabled_v2", false).commit();
        act.showToolPanel();
        assertNull(act.toolPanel);
        assertEquals(-1, act.desktop.indexOfChild(panel));
    }

    // ---- job 5: connectivity tiles ----

    @Test
    public void connectivityTilesActOnTap() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        ConnectivityTiles tiles = new ConnectivityTiles(app);
        draw(tiles, 800, 240);
        WifiManager wifi = tiles.wifiManager;
        boolean wifiOn = wifi.isWifiEnabled();
        tap(tiles, tiles.tileBounds[0].centerX(), tiles.tileBounds[0].centerY());
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        BluetoothAdapter bt = tiles.bluetoothAdapter;
        boolean btOn = bt.isEnabled();
        tap(tiles, tiles.tileBounds[1].centerX(), tiles.tileBounds[1].centerY());
        assertEquals(!btOn, bt.isEnabled());
        tap(tiles, tiles.tileBounds[2].centerX(), tiles.tileBounds[2].centerY());
        Intent hotspot = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, hotspot.getAction());
        tap(tiles, tiles.tileBounds[3].centerX(), tiles.tileBounds[3].centerY());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
    }
}
