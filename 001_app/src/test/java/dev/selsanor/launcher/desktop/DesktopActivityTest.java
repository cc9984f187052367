package dev.selsanor.launcher.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.core.AppDrawerTest;
import app.core.AppInfo;
import app.core.AppState;
import app.core.DockEntry;
import app.core.DockSide;
import app.core.DockSpec;
import app.core.EmptyContent;
import app.core.HomeView;
import app.core.Frame;
import app.core.LayoutSpec;
import app.core.MediaLyricsTest;
import app.core.MediaState;
import app.core.Pair;
import app.core.PresetKind;
import app.core.Slot;
import app.core.SlotContent;
import app.core.Snapshot;
import app.core.SplitMode;
import app.core.Widget;
import app.core.WindowCard;
import dev.selsanor.launcher.EntryActivity;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.account.LoginActivity;
import dev.selsanor.launcher.settings.OnboardingActivity;
import dev.selsanor.stubs.StandInServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The home screen: DesktopActivity and its DesktopView (issue 4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DesktopActivityTest {
    private SelsaNorApp app;

    @Before
    public void setUp() {
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
    }

    /** Saves a layout (three columns) with these slot contents and dock entries, as the desktop reads it at start. */
    public static void saveLayout(SplitMode mode, DockEntry[] dock, SlotContent... contents) {
        SelsaNorApp app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        ArrayList<Slot> slots = new ArrayList<>();
        for (SlotContent c : contents) slots.add(new Slot(c, Frame.ZERO));
        LayoutSpec base = app.getConfig().loadLayout(app.getCapability());
        LayoutSpec spec = LayoutSpec.copy(base, mode, 0.5f, PresetKind.PRIMARY_SUB, 3, null, slots,
                new DockSpec(DockSide.LEFT, 0.075f, true, Arrays.asList(dock)), false, 16);
        app.getConfig().saveLayout(app.getCapability(), spec);
    }

    private DesktopActivity start() {
        DesktopActivity act = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        idle(Duration.ofMillis(10));
        return act;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        return sb.toString();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The dock's paw button, in its last cell. */
    private static View paw(DesktopActivity act) {
        ViewGroup bar = act.desktop.dockBar;
        return ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void entryStartsTheDesktopWhichShowsTheSavedLayout() {
        saveLayout(SplitMode.SPLIT_3, new DockEntry[0], new Widget("clock"), EmptyContent.INSTANCE, new Widget("weather"));
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        DesktopActivity act = Robolectric.buildActivity(DesktopActivity.class, next).setup().get();
        assertSame(act, DesktopActivity.instance);
        assertSame(act, DesktopActivity.current);
        assertTrue(AppState.listeners.contains(act));
        assertSame(act.desktop, ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(SplitMode.SPLIT_3, act.desktop.getSpec().mode);
        assertEquals(3, act.desktop.cards.size());
        assertNull("onboarding is done: nothing else opens", nextStarted());
    }

    @Test
    public void firstRunOpensOnboardingOnce() {
        app.getSharedPreferences("onboard", 0).edit().clear().commit();
        start();
        assertEquals(OnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void eachSlotGetsACardShowingItsWidgetAppOrAddPrompt() {
        saveLayout(SplitMode.SPLIT_3, new DockEntry[0], new Widget("clock"), new AppInfo("com.example.music", "音乐", 0, false), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        WindowCard widget = act.desktop.cards.get(0);
        assertEquals("clock", widget.widgetType);
        assertNotNull(widget.contentView);
        assertSame(widget, widget.contentView.getParent());
        assertTrue(text(act.desktop.cards.get(1)).contains("音乐"));
        assertTrue(text(act.desktop.cards.get(2)).contains("放入应用或组件"));
        // cards are laid out side by side inside the desktop
        RectF a = new RectF(widget.getLeft(), widget.getTop(), widget.getRight(), widget.getBottom());
        assertTrue(a.width() > 0 && a.height() > 0);
        assertTrue(act.desktop.cards.get(1).getLeft() >= widget.getRight());
    }

    @Test
    public void dashboardDockBatteryAndGnssAreWired() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[]{new DockEntry("com.example.maps", "地图"), new DockEntry("act:SETTINGS", "设置")},
                new Widget("clock"), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        // the dashboard's nav buttons and login button answer taps once drawn
        View root = act.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF pip = null;
        for (Object o : act.desktop.mainView.navItems) if ("画中画".equals(((Pair) o).first)) pip = (RectF) ((Pair) o).second;
        tap(act.desktop.mainView, pip.centerX(), pip.centerY());
        assertEquals(PipDemoActivity.class.getName(), nextStarted().getComponent().getClassName());
        RectF login = act.desktop.mainView.loginRect;
        tap(act.desktop.mainView, login.centerX(), login.centerY());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the dock shows the spec's entries; an action cell runs its action
        assertEquals(2, act.desktop.dockBar.getItems().size());
        act.desktop.dockBar.findViewWithTag("act:SETTINGS").performClick();
        assertEquals("dev.selsanor.launcher.settings.SettingsActivity", nextStarted().getComponent().getClassName());
        // battery receiver and GNSS callback
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle(Duration.ofMillis(10));
        assertEquals(37, act.desktop.batteryLevel);
        assertTrue(act.desktop.charging);
        assertNotNull(act.desktop.gnssCallback);
    }

    @Test
    public void layoutActionsSwitchAndTheLayoutIsSavedDebounced() {
        saveLayout(SplitMode.SPLIT_3, new DockEntry[]{new DockEntry("act:DUAL", "双屏")}, new Widget("clock"), new Widget("weather"), new Widget("media"));
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class).setup();
        DesktopActivity act = c.get();
        act.desktop.dockBar.findViewWithTag("act:DUAL").performClick();
        assertEquals(SplitMode.SPLIT_2, act.desktop.getSpec().mode);
        assertEquals(2, act.desktop.cards.size());
        idle(Duration.ofMillis(400));
        assertEquals("not saved before 500 ms", SplitMode.SPLIT_3, app.getConfig().loadLayout(app.getCapability()).mode);
        idle(Duration.ofMillis(200));
        assertEquals(SplitMode.SPLIT_2, app.getConfig().loadLayout(app.getCapability()).mode);
        act.desktop.dockBar.findViewWithTag("act:DUAL").performClick();
        assertEquals("DUAL again goes back", SplitMode.SPLIT_3, act.desktop.getSpec().mode);
        act.handleCommand("single", "");
        assertEquals(PresetKind.FOCUS, act.desktop.getSpec().preset);
        assertEquals(SplitMode.PRESET, act.desktop.getSpec().mode);
        act.handleCommand("SINGLE", "");
        assertEquals(SplitMode.SPLIT_3, act.desktop.getSpec().mode);
        act.handleCommand("LAYOUT", "");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        assertEquals(SplitMode.GRID_9, act.desktop.getSpec().mode);
        // swap, fullscreen and back
        SlotContent first = act.desktop.getItemAt(0), second = act.desktop.getItemAt(1);
        act.swapSlots(0, 1);
        assertEquals(second, act.desktop.getItemAt(0));
        assertEquals(first, act.desktop.getItemAt(1));
        act.desktop.onFullscreenSlot.apply2(1);
        idle(Duration.ofMillis(10));
        assertEquals(1, act.desktop.expanded);
        assertEquals(act.desktop.getWidth(), act.desktop.cards.get(1).getWidth());
        act.handleCommand("HOME", "");
        idle(Duration.ofMillis(10));
        assertEquals(-1, act.desktop.expanded);
        assertTrue(act.desktop.cards.get(1).getWidth() < act.desktop.getWidth());
        // a pending save is written when the desktop goes
        c.pause().stop().destroy();
        assertEquals(SplitMode.GRID_9, app.getConfig().loadLayout(app.getCapability()).mode);
    }

    private static long geoRequests(StandInServer server) {
        return server.requests().stream().filter(r -> r.contains("geocoding-api.open-meteo.com")).count();
    }

    @Test
    public void periodicWorkRunsAndStopsWithTheDesktop() throws Exception {
        try (StandInServer server = StandInServer.start().useAsProxy()) {
            server.setVersionJson("{\"versionCode\":999,\"versionName\":\"9.9\",\"apk\":\"http://203.0.113.10/a.apk\",\"notes\":\"n\"}");
            saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("clock"), EmptyContent.INSTANCE);
            app.getConfig().prefs.edit().putString("weather_city", "北京").commit();
            app.getSharedPreferences("default_slot", 0).edit().putInt(app.getPackageName(), 1).commit();
            ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class).setup();
            DesktopActivity act = c.get();
            idle(Duration.ofMillis(1100));
            // the 1-second tick: pane positions in paneinfo, the voice companion told to stop listening
            String panes = act.getSharedPreferences("paneinfo", 0).getString("v1", "");
            assertTrue(panes, panes.startsWith("0||") && panes.contains(";1|" + app.getPackageName() + "|"));
            Intent voice = null;
            for (Intent i : shadowOf(app).getBroadcastIntents()) if ("dev.selsanor.voice.CONFIG".equals(i.getAction())) voice = i;
            assertFalse(voice.getBooleanExtra("enabled", true));
            // default-slot restore at 600 ms
            assertEquals(app.getPackageName(), ((AppInfo) act.desktop.getItemAt(1)).pkg);
            // the update check at 5 s offers the newer version from version.json
            for (int i = 0; i < 100 && !act.updateShown; i++) {
                Thread.sleep(20);
                idle(Duration.ofMillis(100));
            }
            assertTrue(server.requests().toString(), server.requests().toString().contains("/version.json"));
            assertTrue(act.updateShown);
            // the 30-minute weather refresh
            assertEquals(1, geoRequests(server));
            for (int i = 0; i < 31; i++) idle(Duration.ofMinutes(1));
            for (int i = 0; i < 100 && geoRequests(server) < 2; i++) Thread.sleep(20);
            assertEquals(2, geoRequests(server));
            // onDestroy: listeners, receivers and posted work go
            c.pause().stop().destroy();
            assertNull(DesktopActivity.instance);
            assertFalse(AppState.listeners.contains(act));
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) assertFalse(w.getBroadcastReceiver() instanceof DesktopBatteryReceiver);
            act.getSharedPreferences("paneinfo", 0).edit().clear().commit();
            idle(Duration.ofSeconds(3));
            assertEquals("", act.getSharedPreferences("paneinfo", 0).getString("v1", ""));
        }
    }

    @Test
    public void snapshotsReachTheCardsAndTheBackdrop() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("media"), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        Bitmap cover = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.rgb(200, 30, 30));
        MediaState media = new MediaState("com.example.music", "Song", "Singer", "1", true, 1000, 200000, cover);
        AppState.INSTANCE.update(s -> Snapshot.copy((Snapshot) s, 5, media, null, null, 4 | 8));
        idle(Duration.ofMillis(100));
        assertEquals("Song", act.desktop.mediaInfo.title);
        assertEquals("the media card is rebound", "Song", ((app.core.SnapshotView) act.desktop.cards.get(0).contentView).getSnapshot().media.title);
        assertEquals("Song|Singer", act.desktop.lastKey);
        assertNotNull(act.desktop.artworkBitmap);
        assertSame(media, act.desktop.artworkView.state.media);
        assertSame(media, act.desktop.lyricView.model.media);
        float[] hsv = new float[3];
        Color.colorToHSV(AppState.tint, hsv);
        assertTrue("tint follows the red artwork: " + Integer.toHexString(AppState.tint), hsv[0] < 20 || hsv[0] > 340);
    }

    // Issue 16

    @Test
    public void aTapOnAWidgetOrEmptyCardShowsItsSlotMenu() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("clock"), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        for (int i = 0; i < 2; i++) {
            View card = act.desktop.cards.get(i);
            tap(card, card.getWidth() / 2f, card.getHeight() / 2f);
            idle(Duration.ofMillis(10));
            assertEquals((i + 1) + " 号窗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void theDashboardLiesBesideTheDockOnEachEdge() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("clock"), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        View home = act.desktop.mainView, dock = act.desktop.dockBar;
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        int windows = decor.getChildCount();
        float dp = home.getResources().getDisplayMetrics().density;
        tap(act.desktop, home.getLeft() + 50 * dp, home.getBottom() - 170 * dp); // the weather card's temperature
        idle(Duration.ofMillis(10));
        assertEquals("no dock picker", windows, decor.getChildCount());
        for (DockSide edge : new DockSide[]{DockSide.LEFT, DockSide.RIGHT, DockSide.BOTTOM}) {
            DockSpec d = act.desktop.getSpec().dock;
            act.applySpec(LayoutSpec.copy(act.desktop.getSpec(), null, 0f, null, 0, null, null, new DockSpec(edge, d.widthPct, d.showLabels, d.entries), false, 1 | 2 | 4 | 8 | 16 | 32 | 1024 | 2048));
            idle(Duration.ofMillis(10));
            assertTrue(edge.name(), home.getWidth() > 0 && !android.graphics.Rect.intersects(new android.graphics.Rect(home.getLeft(), home.getTop(), home.getRight(), home.getBottom()),
                    new android.graphics.Rect(dock.getLeft(), dock.getTop(), dock.getRight(), dock.getBottom())));
        }
    }

    @Test
    public void pawLongPressWakesTheAssistantForMembersAndAFailedCardReloads() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new AppInfo("com.example.music", "音乐", 0, false), new Widget("clock"));
        AppDrawerTest.install("com.example.music", "音乐");
        DesktopActivity act = start();
        paw(act).performLongClick();
        assertEquals("语音助手是会员功能，请到 设置 → 账号 登录并开通会员", ShadowToast.getTextOfLatestToast());
        WindowCard card = act.desktop.cards.get(0);
        card.setFailed(true);
        ArrayList<View> reload = new ArrayList<>();
        card.findViewsWithText(reload, "重新载入", View.FIND_VIEWS_WITH_TEXT);
        reload.get(reload.size() - 1).performClick(); // the button; the message above it names it too
        assertEquals(0, act.prefs().getInt("com.example.music", -1));
        idle(Duration.ofMillis(700));
        assertEquals("已放入 1 号窗：音乐", ShadowToast.getTextOfLatestToast());
        // the dock's focus and layout switches (no DockBar cell calls them)
        act.desktop.dockBar.onFocusMode.execute();
        assertEquals(PresetKind.FOCUS, act.desktop.getSpec().preset);
        act.desktop.dockBar.onLayoutSwitch.execute();
        assertEquals("选择布局", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aDockTapOpensTheAppInItsDefaultSlot() {
        saveLayout(SplitMode.SPLIT_3, new DockEntry[]{new DockEntry("com.example.music", "音乐")}, new Widget("clock"), EmptyContent.INSTANCE, EmptyContent.INSTANCE);
        app.getSharedPreferences("default_slot", 0).edit().putInt("com.example.music", 2).commit();
        DesktopActivity act = start();
        act.desktop.dockBar.findViewWithTag("com.example.music").performClick();
        assertEquals("com.example.music", ((AppInfo) act.desktop.getItemAt(2)).pkg);
        assertEquals(EmptyContent.INSTANCE, act.desktop.getItemAt(1));
    }

    @Test
    public void theDockPickerRefusesAnEntryTheDockHolds() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[]{new DockEntry("act:LAYOUT", "切换布局")}, new Widget("clock"), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        act.desktop.dockBar.getChildAt(1).performClick();
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        AppDrawerTest.later();
        AppDrawerTest.cell(decor.getChildAt(decor.getChildCount() - 1), "切换布局").performClick();
        assertEquals("「切换布局」已经在左侧栏第 1 格了", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(new DockEntry("act:LAYOUT", "切换布局")), act.desktop.getSpec().dock.entries);
    }

    @Test
    public void columnsShowsFromTheFirstSwitchWhatARestartShows() {
        DesktopActivity act = start();
        paw(act).performClick();
        AppDrawerTest.later();
        AppDrawerTest.cell(act.appDrawer.rootLayout, "切换布局").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        idle(Duration.ofMillis(600));
        View second = act.desktop.cards.get(1);
        assertTrue("two columns", second.getLeft() > act.desktop.cards.get(0).getRight());
        assertEquals(second.getLeft(), start().desktop.cards.get(1).getLeft());
    }

    @Test
    public void anAppInstalledWhileAwayIsInTheDrawerOnReturn() {
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class).setup();
        DesktopActivity act = c.get();
        paw(act).performClick();
        c.pause().stop();
        AppDrawerTest.install("org.example.notes", "Notes");
        c.restart().resume();
        idle(Duration.ofMillis(10));
        paw(act).performClick();
        assertTrue(text(act.appDrawer.rootLayout).contains("Notes"));
    }

    @Test
    public void theDashboardClockDrawsTheTimeOpaque() {
        DesktopActivity act = start();
        MediaLyricsTest.TextCanvas c = new MediaLyricsTest.TextCanvas();
        act.desktop.mainView.draw(c);
        int i = 0;
        while (!c.texts.get(i).matches("\\d\\d:\\d\\d")) i++;
        assertEquals(0xFFF2F6FF, (int) c.colors.get(i));
    }

    // Card highlight, add-map square, pet menu

    /** Records the rounded rects stroked with one paint and the last clip set before each. */
    private static final class StrokeCanvas extends Canvas {
        final Paint paint;
        final ArrayList<RectF> rects = new ArrayList<>(), clips = new ArrayList<>();
        RectF clip = new RectF(0, 0, 1280, 800);

        StrokeCanvas(Paint paint) {
            super(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888));
            this.paint = paint;
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint p) {
            if (p != paint) return;
            rects.add(new RectF(rect));
            clips.add(new RectF(clip));
        }

        @Override
        public boolean clipRect(float left, float top, float right, float bottom) {
            clip = new RectF(left, top, right, bottom);
            return super.clipRect(left, top, right, bottom);
        }
    }

    @Test
    public void aCardsTopHighlightTracesTheCardsTopEdge() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("clock"), EmptyContent.INSTANCE);
        DesktopActivity act = start();
        WindowCard card = act.desktop.cards.get(0);
        StrokeCanvas c = new StrokeCanvas(card.topHighlightPaint);
        card.draw(c);
        assertEquals(1, c.rects.size());
        RectF stroke = c.rects.get(0), clip = c.clips.get(0);
        float dp = card.getResources().getDisplayMetrics().density;
        assertTrue("the card's own outline, inset: " + stroke, stroke.height() > card.getHeight() - 10 * dp);
        assertTrue("only its top shows: " + clip, clip.height() <= 11 * dp && clip.top <= stroke.top + 1);
    }

    private static void drawHome(View home) {
        home.draw(new Canvas(Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theAddMapSquareAnswersOnlyWhileItIsDrawn() {
        saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("clock"), EmptyContent.INSTANCE);
        AppDrawerTest.install("com.example.maps", "地图");
        DesktopActivity act = start();
        HomeView home = act.desktop.mainView;
        home.setPanesMode(false); // as on a desktop without cards: the dashboard's map card shows
        drawHome(home);
        RectF add = new RectF(home.addMapRect);
        tap(home, add.centerX(), add.centerY());
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选地图应用", shadowOf(picker).getTitle().toString());
        int maps = -1;
        for (int i = 0; i < picker.getListView().getCount(); i++) if ("地图".equals(picker.getListView().getItemAtPosition(i).toString())) maps = i;
        picker.getListView().performItemClick(null, maps, maps);
        idle(Duration.ofMillis(10));
        drawHome(home);
        ShadowAlertDialog.reset();
        tap(home, add.centerX(), add.centerY());
        assertNull("the map is drawn there now, no add button", ShadowAlertDialog.getLatestAlertDialog());
        // panes mode leaves the map card out
        app.getConfig().prefs.edit().putBoolean("free_map_added", false).commit();
        drawHome(home);
        home.setPanesMode(true);
        drawHome(home);
        tap(home, add.centerX(), add.centerY());
        assertNull("no map card in panes mode", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void thePetMenuOffersWakeToASleepingPetAndSleepToAnAwakeOne() {
        app.getConfig().prefs.edit().putString("login_phone", "13800000000").commit();
        DesktopActivity act = start();
        act.desktop.petView.performClick();
        assertEquals("睡觉（睡 30 分钟）", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1).toString());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        act.desktop.petView.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1).toString().startsWith("叫醒它（还有 30 分钟）"));
    }
}
