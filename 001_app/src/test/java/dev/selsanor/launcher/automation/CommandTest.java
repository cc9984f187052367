package dev.selsanor.launcher.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.core.AppDrawer;
import app.core.MicIconView;
import app.core.PresetKind;
import app.core.SplitMode;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.PipDemoActivity;
import dev.selsanor.launcher.settings.SettingsActivity;
import dev.selsanor.stubs.StandInServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;

/** External commands, the voice companion and the mic bubble, navigation and picture-in-picture (issue 9). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class CommandTest {
    private static final String MAP = "com.autonavi.amapauto";
    private SelsaNorApp app;
    private StandInServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsProxy();
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        DesktopActivity.current = null;
        DesktopActivity.instance = null;
        AppDrawer.cachedItems = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        server.close();
    }

    private DesktopActivity desktop() {
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private void cmd(String cmd, String arg) {
        Intent intent = new Intent("dev.selsanor.launcher.CMD").putExtra("cmd", cmd);
        if (arg != null) intent.putExtra("arg", arg);
        new CmdReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextStartedClass() {
        Intent i = nextStarted();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private void installLaunchable(String pkg) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private List<Intent> voiceConfigs() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("dev.selsanor.voice.CONFIG".equals(i.getAction())) out.add(i);
        return out;
    }

    private void touch(android.view.View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void commandBroadcastReachesTheRunningDesktop() {
        DesktopActivity desktop = desktop();
        nextStarted();
        cmd("dual", null);
        assertEquals(SplitMode.SPLIT_2, desktop.desktop.getSpec().mode);
        cmd("画中画", "");
        assertEquals(PipDemoActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void commandWithoutADesktopStartsItAndRunsLater() {
        cmd("dual", "");
        Intent start = nextStarted();
        assertEquals(DesktopActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DesktopActivity desktop = desktop();
        SplitMode before = desktop.desktop.getSpec().mode;
        assertTrue(before != SplitMode.SPLIT_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(SplitMode.SPLIT_2, desktop.desktop.getSpec().mode);
    }

    @Test
    public void commandWordsMapOntoTheDesktopActions() throws Exception {
        installLaunchable(MAP);
        DesktopActivity desktop = desktop();
        nextStarted();
        cmd("SETTINGS", null);
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());
        cmd("Home", null);
        Intent home = nextStarted();
        assertEquals(DesktopActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        cmd("single", null);
        assertEquals(PresetKind.FOCUS, desktop.desktop.getSpec().preset);
        cmd("layout", null);
        assertEquals(8, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        cmd("导航", null);
        assertEquals(MAP, nextStarted().getComponent().getPackageName());
        cmd("open", MAP);
        assertEquals(MAP, nextStarted().getComponent().getPackageName());
        cmd("open", "");
        assertNull(nextStarted());
        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        cmd("next", null);
        cmd("Play_Pause", null);
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent k : shadowOf(audio).getDispatchedMediaKeyEvents()) if (k.getAction() == KeyEvent.ACTION_DOWN) keys.add(k.getKeyCode());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys);
        // unknown and empty words do nothing
        Object spec = desktop.desktop.getSpec();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        cmd("launch_rocket", "x");
        cmd("   ", "x");
        new CmdReceiver().onReceive(app, new Intent("dev.selsanor.launcher.CMD"));
        new CmdReceiver().onReceive(app, new Intent("other.ACTION").putExtra("cmd", "dual"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertSame(spec, desktop.desktop.getSpec());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void voiceStateIsStoredAndTheTickSendsConfigOnChange() {
        DesktopActivity desktop = desktop();
        // wake off: one disable, not repeated by later ticks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> sent = voiceConfigs();
        assertEquals(1, sent.size());
        assertFalse(sent.get(0).getBooleanExtra("enabled", true));
        assertEquals(new ComponentName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver"), sent.get(0).getComponent());
        new VoiceStateReceiver().onReceive(app, new Intent("dev.selsanor.voice.STATE").putExtra("enabled", true));
        assertTrue(app.getConfig().prefs.getBoolean("voice_wake_on", false));
        // the companion's service is running: nothing to send
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName("dev.selsanor.voice", "dev.selsanor.voice.VoiceService");
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(info));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(1, voiceConfigs().size());
        // it is gone: the tick raises it again with the wake word, at most every 10 s
        app.getConfig().prefs.edit().putString("voice_wake_word", "你好小车").commit();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        sent = voiceConfigs();
        assertEquals(2, sent.size());
        assertTrue(sent.get(1).getBooleanExtra("enabled", false));
        assertEquals("你好小车", sent.get(1).getStringExtra("wake"));
        new VoiceStateReceiver().onReceive(app, new Intent("dev.selsanor.voice.STATE").putExtra("enabled", false));
        new VoiceStateReceiver().onReceive(app, new Intent("other.STATE").putExtra("enabled", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        sent = voiceConfigs();
        assertEquals(3, sent.size());
        assertFalse(sent.get(2).getBooleanExtra("enabled", true));
        assertFalse(app.getConfig().prefs.getBoolean("voice_wake_on", true));
    }

    @Test
    public void micBubbleDragsSavesItsPlaceAndWakesTheAssistantForMembers() {
        app.getConfig().prefs.edit().putBoolean("mic_bubble_on", true).putString("login_level", "").commit();
        DesktopActivity desktop = desktop();
        MicIconView mic = desktop.micBubble;
        assertNotNull(mic);
        assertSame(desktop.desktop, mic.getParent());
        float w = desktop.desktop.getWidth(), h = desktop.desktop.getHeight();
        assertTrue(w > 0 && h > 0);
        touch(mic, MotionEvent.ACTION_DOWN, 1000, 300);
        touch(mic, MotionEvent.ACTION_MOVE, 600, 200);
        touch(mic, MotionEvent.ACTION_UP, 600, 200);
        float x = app.getConfig().prefs.getFloat("mic_bubble_x", -1), y = app.getConfig().prefs.getFloat("mic_bubble_y", -1);
        assertEquals((mic.getX() + mic.getWidth() / 2f) / w, x, 0.001f);
        assertEquals((mic.getY() + mic.getHeight() / 2f) / h, y, 0.001f);
        assertTrue(x < 0.9f);
        // a guest's tap: the member toast, no wake
        touch(mic, MotionEvent.ACTION_DOWN, 600, 200);
        touch(mic, MotionEvent.ACTION_UP, 600, 200);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("会员功能"));
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertFalse("dev.selsanor.voice.WAKE".equals(i.getAction()));
        app.getConfig().prefs.edit().putString("login_level", "vip").commit();
        touch(mic, MotionEvent.ACTION_DOWN, 600, 200);
        touch(mic, MotionEvent.ACTION_UP, 600, 200);
        boolean woke = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) woke |= "dev.selsanor.voice.WAKE".equals(i.getAction())
                && "dev.selsanor.voice.WakeReceiver".equals(i.getComponent().getClassName());
        assertTrue(woke);
    }

    @Test
    public void dashboardNavigationMapPickerAndPictureInPicture() throws Exception {
        installLaunchable(MAP);
        DesktopActivity desktop = desktop();
        nextStarted();
        desktop.desktop.mainView.onNav.apply2("导航");
        assertEquals(MAP, nextStarted().getComponent().getPackageName());
        desktop.desktop.mainView.onAddMap.execute();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(0);
        assertTrue(app.getConfig().prefs.getBoolean("free_map_added", false));
        assertEquals(MAP, nextStarted().getComponent().getPackageName());
        desktop.desktop.mainView.onNav.apply2("画中画");
        Intent pip = nextStarted();
        assertEquals(PipDemoActivity.class.getName(), pip.getComponent().getClassName());
        ActivityController<PipDemoActivity> pc = Robolectric.buildActivity(PipDemoActivity.class, pip).setup();
        started.add(pc);
        pc.userLeaving();
        assertTrue(pc.get().isInPictureInPictureMode());
    }
}
