package dev.selsanor.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import app.core.AppDrawer;
import app.core.AppState;
import app.core.CardsTest;
import app.core.DockEntry;
import app.core.EmptyContent;
import app.core.LyricHelper;
import app.core.MediaLyricsTest;
import app.core.ShortcutAction;
import app.core.ShortcutItem;
import app.core.Snapshot;
import app.core.SplitMode;
import app.core.Widget;
import app.desktop.DesktopActions;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopActivityTest;
import dev.selsanor.launcher.kiosk.ForceDesktopService;
import dev.selsanor.stubs.StandInServer;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: how it opens, its pages and sections, and what every entry stores and does (issue 10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class SettingsActivityTest {
    private SelsaNorApp app;
    private StandInServer server;
    private SettingsActivity act;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsProxy();
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        DesktopActivity.current = null;
        DesktopActivity.instance = null;
        AppDrawer.cachedItems = null;
        AppState.listeners.clear();
        AppState.state = new Snapshot();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        server.close();
    }

    private SettingsActivity settings() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        started.add(c);
        act = c.get();
        return act;
    }

    private SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, 0);
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root)) if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The control of the entry labelled label on the current page: a Switch, a SeekBar or the row's TextView. */
    private View control(String label) {
        for (View v : views(act.content)) {
            if (!(v instanceof TextView)) continue;
            String t = ((TextView) v).getText().toString();
            if (!t.equals(label) && !t.startsWith(label + "：")) continue;
            if (v instanceof Switch) return v;
            ViewGroup row = (ViewGroup) v.getParent();
            if (row.getParent() instanceof ViewGroup && row != act.content && row.getChildAt(0) == v) {
                ViewGroup body = (ViewGroup) row.getParent();
                int i = body.indexOfChild(row);
                if (i + 1 < body.getChildCount() && body.getChildAt(i + 1) instanceof SeekBar) return body.getChildAt(i + 1);
            }
            return v;
        }
        throw new AssertionError("no entry " + label + " on " + act.currentPage);
    }

    /** Flips a switch, drags a slider to pick, or opens a list / colour picker and picks item pick. */
    private void use(String label, Integer pick) {
        View v = control(label);
        if (v instanceof Switch) {
            v.performClick();
        } else if (v instanceof SeekBar) {
            shadowOf((SeekBar) v).getOnSeekBarChangeListener().onProgressChanged((SeekBar) v, pick, true);
        } else {
            v.performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d.getListView() != null) {
                shadowOf(d).clickOnItem(pick);
            } else {
                List<View> swatches = new ArrayList<>();
                for (View s : views(d.getWindow().getDecorView())) if (s instanceof LinearLayout && s.hasOnClickListeners()) swatches.add(s);
                swatches.get(pick).performClick();
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void click(String label) {
        control(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Types text into the dialog that the entry label opens and confirms it. */
    private void enter(String label, String text) {
        click(label);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) views(d.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText).findFirst().get()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entry label of page used as use() does. */
    private Runnable entry(String page, String label, Integer pick) {
        return () -> {
            act.showPage(page);
            use(label, pick);
        };
    }

    /**
     * What the desktop shows after change on the settings screen (opened from the desktop, left
     * with ‹ 返回): the desktop the user comes back to, then a new one (a restart).
     */
    private void desktopShows(Object expected, Runnable change, Function<DesktopActivity, Object> what) {
        ActivityController<DesktopActivity> dc = Robolectric.buildActivity(DesktopActivity.class).setup();
        CardsTest.idle(10);
        dc.get().openSettings();
        dc.pause().stop();
        settings();
        change.run();
        act.nav.getChildAt(0).performClick();
        dc.restart().resume();
        CardsTest.idle(10);
        assertEquals("back on the desktop", expected, what.apply(dc.get()));
        dc.pause().stop().destroy();
        ActivityController<DesktopActivity> restarted = Robolectric.buildActivity(DesktopActivity.class).setup();
        started.add(restarted);
        CardsTest.idle(10);
        assertEquals("after a restart", expected, what.apply(restarted.get()));
    }

    /** What v draws: its texts and background colours. */
    private static MediaLyricsTest.TextCanvas drawn(View v) {
        MediaLyricsTest.TextCanvas c = new MediaLyricsTest.TextCanvas();
        v.draw(c);
        return c;
    }

    @Test
    public void settingsOpenFromTheDesktopAndBackLeavesThem() {
        ActivityController<DesktopActivity> dc = Robolectric.buildActivity(DesktopActivity.class).setup();
        started.add(dc);
        DesktopActivity desktop = dc.get();
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted();
        desktop.openSettings();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        new DesktopActions(desktop, 1).invoke(new ShortcutItem(ShortcutAction.SETTINGS, "小爪 设置"));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        desktop.desktop.onDockAction.apply2("act:SETTINGS");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings();
        TextView back = (TextView) act.nav.getChildAt(0);
        assertEquals("‹ 返回", back.getText().toString());
        back.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void pagesSwitchTheRightSideAndSectionsRememberTheirFolding() {
        settings();
        assertEquals("桌面", act.currentPage);
        assertEquals(7, act.nav.getChildCount());
        String[] marks = {"显示底部 Dock", "背景色：", "悬浮歌词", null, "扫码登录", "检查更新"};
        for (int i = 0; i < SettingsActivity.PAGES.length; i++) {
            act.nav.getChildAt(i + 1).performClick();
            assertEquals(SettingsActivity.PAGES[i], act.currentPage);
            if (marks[i] != null) assertNotNull(control(marks[i].replace("：", "")));
        }
        act.nav.getChildAt(2).performClick();
        TextView header = (TextView) act.content.getChildAt(0);
        View body = act.content.getChildAt(1);
        assertEquals("▾ 颜色", header.getText().toString());
        header.performClick();
        assertEquals(View.GONE, body.getVisibility());
        assertEquals("▸ 颜色", header.getText().toString());
        assertFalse(prefs("settings_fold").getBoolean("look_colors", true));
        // a new settings screen opens on the last page, the section still folded
        settings();
        assertEquals("外观", act.currentPage);
        assertEquals(View.GONE, act.content.getChildAt(1).getVisibility());
        ((TextView) act.content.getChildAt(0)).performClick();
        assertEquals(View.VISIBLE, act.content.getChildAt(1).getVisibility());
        assertTrue(prefs("settings_fold").getBoolean("look_colors", false));
    }

    /** One entry: its page, label, the item picked (null: flip the switch), the store and key, and the value stored. */
    private static final Object[][] ENTRIES = {
            {"桌面", "显示底部 Dock", null, "selsanor", "dock_hidden", true},
            {"桌面", "Dock 格数", 0, "selsanor", "dock_slots", 4},
            {"桌面", "Dock 图标大小", 4, "selsanor", "dock_icon_dp", 58},
            {"桌面", "分屏按钮", null, "selsanor", "split_chips_shown", false},
            {"桌面", "纯净桌面", null, "selsanor", "plain_desktop", true},
            {"桌面", "顶栏", null, "selsanor", "top_bar", false},
            {"桌面", "底栏", null, "selsanor", "bottom_bar", false},
            {"桌面", "顶栏显示「日期」", null, "selsanor", "chip_1", false},
            {"外观", "背景色", 3, "selsanor", "bg_color_idx", 3},
            {"外观", "强调色", 6, "selsanor", "accent_idx", 6},
            {"外观", "文字颜色", 2, "selsanor", "settings_text_color", 2},
            {"外观", "玻璃颜色", 4, "selsanor", "glass_color", 4},
            {"外观", "爪印颜色", 1, "selsanor", "paw_color", 1},
            {"外观", "边框颜色", 3, "selsanor", "border_color", 3},
            {"外观", "玻璃浓度", 2, "selsanor", "glass_strength", 2},
            {"外观", "圆角", 2, "selsanor", "corner_style", 2},
            {"外观", "屏幕亮度", 2, "selsanor", "bright_level", 110},
            {"外观", "自动亮度", null, "selsanor", "auto_bright", true},
            {"外观", "开机音量", 5, "selsanor", "vol_mem_level", 5},
            {"外观", "记住音量", null, "selsanor", "vol_mem_on", true},
            {"外观", "跟随音乐颜色", null, "selsanor", "follow_music_color", true},
            {"高级功能", "悬浮歌词", null, "selsanor", "floating_lyric", true},
            {"高级功能", "歌词行数", 2, "selsanor", "lyric_lines", 3},
            {"高级功能", "歌词字号", 4, "selsanor", "lyric_scale", 150},
            {"高级功能", "歌词对时", 0, "selsanor", "lyric_offset_ms", -1000},
            {"高级功能", "歌词对齐", 1, "selsanor", "lyric_center", true},
            {"高级功能", "常驻监听唤醒词", null, "selsanor", "voice_wake_on", true},
            {"高级功能", "麦克风气泡", null, "selsanor", "mic_bubble_on", true},
            {"高级功能", "工具面板", null, "tool_panel", "enabled_v2", true},
            {"高级功能", "面板宽度", 5, "tool_panel", "width_dp", 260},
            {"高级功能", "显示Wi-Fi", null, "tool_panel", "show_wifi", false},
            {"高级功能", "显示亮度", null, "tool_panel", "show_brightness", false},
            {"高级功能", "开机自启动", null, "selsanor", "boot_launch", true},
            {"关于", "更新通道", 1, "about", "channel", 1},
            {"关于", "自动检查更新", null, "about", "auto_check", false},
            {"关于", "发送崩溃报告", null, "about", "crash_report", false},
    };

    @Test
    public void everySwitchSliderListAndColourStoresItsKey() {
        settings();
        for (Object[] e : ENTRIES) {
            act.showPage((String) e[0]);
            use((String) e[1], (Integer) e[2]);
            Object stored = prefs((String) e[3]).getAll().get((String) e[4]);
            assertEquals(e[1] + " → " + e[4], e[5], stored);
            // the page shows the new state again
            View c = control((String) e[1]);
            if (c instanceof Switch) assertEquals(e[1].toString(), !(e[4].equals("dock_hidden")) == (Boolean) e[5], ((Switch) c).isChecked());
        }
    }

    @Test
    public void entriesRunTheirSideEffects() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        settings();
        act.showPage("外观");
        use("屏幕亮度", 4);
        assertEquals(210, Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode", -1));
        use("自动亮度", null);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode", -1));
        use("开机音量", 3);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 3);
        use("记住音量", null);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        use("开机音量", 6);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        use("跟随音乐颜色", null);
        assertTrue(toast().contains("通知使用权"));
        TextView status = (TextView) control("通知使用权：未开启，点这里去开");
        status.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        act.showPage("桌面");
        use("顶栏", null);
        assertEquals("顶部状态栏已关闭，回桌面生效", toast());
        use("顶栏显示「时间」", null);
        assertEquals("顶栏隐藏「时间」", toast());
        use("纯净桌面", null);
        assertEquals("回桌面就是图标网格", toast());
        act.showPage("高级功能");
        use("歌词行数", 3);
        assertTrue(toast().contains("5 行"));
        use("歌词对齐", 1);
        assertEquals("歌词已居中", toast());
        use("麦克风气泡", null);
        assertTrue(toast().startsWith("悬浮麦克风已打开"));
        use("常驻监听唤醒词", null);
        Intent config = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("dev.selsanor.voice.CONFIG", config.getAction());
        assertTrue(config.getBooleanExtra("enabled", false));
        assertEquals("小爪同学", config.getStringExtra("wake"));
        assertEquals(new ComponentName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver"), config.getComponent());
        click("歌词通知权限：去开启");
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        use("开机自启动", null);
        assertNotNull(nextStarted());
        assertTrue(toast().contains("自启动"));
    }

    @Test
    public void textEntriesAndTheVoiceAssistant() throws Exception {
        settings();
        act.showPage("桌面");
        enter("天气地区", " 北京 ");
        assertEquals("北京", prefs("selsanor").getString("weather_city", null));
        assertNotNull(control("天气地区：北京"));
        for (int i = 0; i < 200 && server.requests().stream().noneMatch(r -> r.contains("forecast")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("forecast")));
        act.showPage("高级功能");
        String[][] edits = {{"云端识别地址", "http://10.0.0.2:8899/asr", "asr_url", "已保存，回桌面生效"}, {"云端口令", "tok123", "asr_token", "已保存"}};
        for (String[] e : edits) {
            enter(e[0], "  " + e[1]);
            assertEquals(e[1], prefs("selsanor").getString(e[2], null));
            assertEquals(e[3], toast());
            // the screen is built again, on the same page
            act = (SettingsActivity) started.get(started.size() - 1).get();
            assertEquals("高级功能", act.currentPage);
        }
        click("唤醒词");
        AlertDialog wake = ShadowAlertDialog.getLatestAlertDialog();
        EditText word = (EditText) views(wake.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText).findFirst().get();
        assertEquals("小爪同学", word.getText().toString());
        word.setText("你好小车 ");
        wake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        act = (SettingsActivity) started.get(started.size() - 1).get();
        assertEquals("你好小车", prefs("selsanor").getString("voice_wake_word", null));
        Intent config = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("dev.selsanor.voice.CONFIG", config.getAction());
        assertEquals("你好小车", config.getStringExtra("wake"));
        assertFalse(config.getBooleanExtra("enabled", true));
        assertNotNull(control("唤醒词：你好小车"));
        click("打开「小爪同学」");
        assertEquals("还没装「小爪同学」", toast());
        ComponentName voice = new ComponentName("dev.selsanor.voice", "dev.selsanor.voice.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(voice);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(voice, f);
        click("打开「小爪同学」");
        assertEquals("dev.selsanor.voice", nextStarted().getComponent().getPackageName());
        click("叫它出来");
        Intent wakeUp = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("dev.selsanor.voice.WAKE", wakeUp.getAction());
        assertEquals("dev.selsanor.voice.WakeReceiver", wakeUp.getComponent().getClassName());
    }

    @Test
    public void aboutPageLinksScreensAndDesktopGuard() {
        settings();
        act.showPage("关于");
        String[] dialogs = {"用户协议", "隐私政策", "会员协议", "使用帮助", "意见反馈"};
        String[] titles = {"用户协议", "隐私政策", "会员服务协议", "使用帮助", "建议与反馈"};
        for (int i = 0; i < dialogs.length; i++) {
            click(dialogs[i]);
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        click("作者主页");
        Intent profile = nextStarted();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertNotNull(profile.getData());
        click("官网");
        assertEquals("http://203.0.113.10", nextStarted().getDataString());
        click("应用信息与权限");
        Intent info = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + app.getPackageName(), info.getDataString());
        use("开机进入桌面", null);
        assertTrue(prefs("selsanor").getBoolean("boot_launch", false));
        use("强制桌面", null);
        assertTrue(prefs("selsanor").getBoolean("force_desktop", false));
        assertEquals(ForceDesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        use("强制桌面", null);
        assertFalse(prefs("selsanor").getBoolean("force_desktop", true));
        act.showPage("高级功能");
        click("系统自启动设置");
        assertNotNull(nextStarted());
        click("应用信息");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void factoryResetClearsWhatResetAllClearsKeepsTheAccountAndRestarts() throws Exception {
        SharedPreferences s = prefs("selsanor");
        s.edit().putString("login_phone", "13800000000").putString("login_level", "vip").putString("login_expire", "2030-01-01")
                .putString("weather_city", "北京").putInt("accent_idx", 5).putBoolean("mic_bubble_on", false).putInt("dock_slots", 6).commit();
        prefs("default_slot").edit().putInt("com.example.nav", 1).commit();
        prefs("settings_nav").edit().putString("page", "关于").commit();
        File layout = new File(app.getFilesDir(), "config/layout.json");
        layout.getParentFile().mkdirs();
        layout.createNewFile();
        settings();
        assertEquals("关于", act.currentPage);
        click("恢复出厂设置");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000000", s.getString("login_phone", null));
        assertEquals("vip", s.getString("login_level", null));
        assertEquals("2030-01-01", s.getString("login_expire", null));
        assertNull(s.getString("weather_city", null));
        assertFalse(s.contains("accent_idx"));
        assertTrue(s.getBoolean("mic_bubble_on", false));
        assertEquals(4, s.getInt("dock_slots", 0));
        assertTrue(prefs("default_slot").getAll().isEmpty());
        assertTrue(prefs("settings_nav").getAll().isEmpty());
        assertFalse(prefs("onboard").getBoolean("done", false));
        assertFalse(layout.exists());
        assertEquals("已恢复出厂设置，正在重启桌面…", toast());
        assertTrue(act.isFinishing());
        Intent restart = nextStarted();
        assertEquals("dev.selsanor.launcher.EntryActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void factoryResetKeepsTheLoginToken() throws Exception {
        SharedPreferences s = prefs("selsanor");
        s.edit().putString("login_phone", "13800000000").putString("login_token", "tok-1").putString("login_level", "vip").commit();
        settings();
        act.showPage("关于");
        click("恢复出厂设置");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000000", s.getString("login_phone", null));
        assertEquals("tok-1", s.getString("login_token", null));
    }

    @Test
    public void toolsPageHostsThePlugInTools() throws Exception {
        settings();
        act.nav.getChildAt(4).performClick();
        assertEquals("外加工具", act.currentPage);
        for (int i = 0; i < 200 && !texts(act.content).contains("Trip Notes"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(act.content).toString(), texts(act.content).contains("Trip Notes"));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("tools.json")));
    }

    // ---- what the desktop reads of the settings (issue 17) ----

    @Test
    public void dockSwitchHidesTheDock() {
        desktopShows(View.GONE, entry("桌面", "显示底部 Dock", null), d -> d.desktop.dockBar.getVisibility());
    }

    @Test
    public void splitButtonsSwitchLeavesTheDocksSplitCellsOut() {
        DesktopActivityTest.saveLayout(SplitMode.SPLIT_2, new DockEntry[]{new DockEntry("act:DUAL", "双屏"), new DockEntry("act:HOME", "主页")}, new Widget("clock"), EmptyContent.INSTANCE);
        desktopShows(true, entry("桌面", "分屏按钮", null), d -> d.desktop.dockBar.findViewWithTag("act:DUAL") == null && d.desktop.dockBar.findViewWithTag("act:HOME") != null);
    }

    @Test
    public void plainDesktopOpensTheIconGrid() {
        desktopShows(true, entry("桌面", "纯净桌面", null), d -> d.appDrawer != null && d.appDrawer.isShowing());
    }

    @Test
    public void topAndBottomBarSwitchesLeaveTheDashboardsBarsOut() {
        desktopShows(false, entry("桌面", "顶栏", null), d -> drawn(d.desktop.mainView).texts.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
        desktopShows(false, entry("桌面", "底栏", null), d -> drawn(d.desktop.mainView).texts.contains("导航"));
    }

    @Test
    public void topBarChipSwitchLeavesItsChipOut() {
        desktopShows(List.of(true, false), entry("桌面", "顶栏显示「日期」", null), d -> {
            List<String> texts = drawn(d.desktop.mainView).texts;
            return List.of(texts.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")), texts.stream().anyMatch(t -> t.contains("月")));
        });
    }

    @Test
    public void backgroundColourAndFollowingTheMusicPaintTheDesktop() {
        desktopShows(LyricHelper.DARK_COLORS[3], entry("外观", "背景色", 3), d -> drawn(d.desktop).backgrounds.get(0));
        desktopShows(true, entry("外观", "跟随音乐颜色", null), d -> AppState.tint != 0 && drawn(d.desktop).backgrounds.get(0) == (AppState.tint | 0xFF000000));
    }

    @Test
    public void autoCheckOffFetchesNoUpdateAtStart() {
        desktopShows(false, entry("关于", "自动检查更新", null), d -> {
            CardsTest.idle(6000);
            try {
                Thread.sleep(500); // time for the check's own thread, had it started
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return server.requests().stream().anyMatch(r -> r.contains("/version.json"));
        });
    }

    @Test
    public void clearedCityLeavesTheDashboardWithoutWeather() {
        settings();
        act.showPage("桌面");
        enter("天气地区", "北京");
        CardsTest.await(() -> "北京".equals(AppState.state.weather.city));
        desktopShows(true, () -> {
            act.showPage("桌面");
            enter("天气地区", "");
        }, d -> drawn(d.desktop.mainView).texts.contains("城市未设置"));
    }

    @Test
    public void unknownCityShowsNoHumidityOnTheWeatherCard() {
        DesktopActivityTest.saveLayout(SplitMode.SPLIT_2, new DockEntry[0], new Widget("weather"), EmptyContent.INSTANCE);
        desktopShows(List.of(true, false), () -> {
            act.showPage("桌面");
            enter("天气地区", "Atlantis");
            CardsTest.await(() -> "Atlantis".equals(AppState.state.weather.city));
        }, d -> {
            List<String> texts = drawn(d.desktop.cards.get(0).contentView).texts;
            return List.of(texts.contains("Atlantis"), texts.stream().anyMatch(t -> t.contains("湿度")));
        });
    }

    @Test
    public void demoLyricsRowStopsAndStartsTheSampleOnTheDesktop() {
        desktopShows("", entry("高级功能", "演示歌词", null), d -> d.desktop.lyricView.model.lyric.current);
        // its word-timed line, one character per word, as the word-timing parser joins it
        desktopShows("路灯一盏盏亮", entry("高级功能", "演示歌词", null), d -> {
            CardsTest.idle(2100);
            return d.desktop.lyricView.model.lyric.current;
        });
    }
}
