package dev.selsanor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import app.core.AutomationManager;
import app.core.LyricHelper;
import app.core.RootShell;
import app.core.ShellChannel;
import app.core.ShellResult;
import app.core.CommandShell;
import dev.selsanor.launcher.automation.BootReceiver;
import dev.selsanor.launcher.keymap.KeyMapService;
import dev.selsanor.launcher.settings.SettingsActivity;
import dev.selsanor.launcher.shell.ShellUserService;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The launcher's foundation: application start, automation, key mapping and the privileged shell. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private SelsaNorApp app;
    private final File deviceLog = new File(System.getenv("STUB_LOG"));

    @Before
    public void setUp() {
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        deviceLog.delete();
    }

    private void rules(String json) throws Exception {
        Files.write(new File(app.getFilesDir(), "automation.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private int volume() {
        return app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void applicationStartBuildsServicesAndReceivers() {
        assertSame(app, SelsaNorApp.instance);
        assertNotNull(app.getConfig());
        assertNotNull(app.getCapability());
        assertNotNull(app.getLyrics());
        assertNotNull(app.getShell());
        assertNotNull(app.automation);
        assertNotNull(app.player);
        assertEquals("back", app.getSharedPreferences("selsanor_keymap", 0).getString("key_4", null));
        assertEquals("app_list", app.getSharedPreferences("selsanor_keymap", 0).getString("key_219", null));
        boolean screen = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            screen |= w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) && w.intentFilter.hasAction("android.intent.action.ACTION_POWER_CONNECTED");
        }
        assertTrue(screen);
        File readme = new File("/sdcard/SelsaNor/lyrics/说明.txt");
        assertTrue(readme.exists());
    }

    @Test
    public void unlockReceiverRunsInitAgain() {
        app.config = null;
        new UnlockReceiver(app).onReceive(app, new Intent("android.intent.action.USER_UNLOCKED"));
        assertNotNull(app.config);
        app.config = null;
        new UnlockReceiver(app).onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(app.config);
    }

    @Test
    public void screenReceiverIsRegisteredWhenTheUnlockRunsTheDeferredInit() throws Exception {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ScreenEventReceiver) app.unregisterReceiver(w.broadcastReceiver);
        }
        app.config = null;
        IntentFilter f = new IntentFilter();
        f.addAction("android.intent.action.USER_UNLOCKED");
        f.addAction("android.intent.action.BOOT_COMPLETED");
        app.registerReceiver(new UnlockReceiver(app), f);
        app.sendBroadcast(new Intent("android.intent.action.USER_UNLOCKED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.config);
        rules("[{\"trigger\":\"CHARGING\",\"actions\":[{\"kind\":\"home\"}]}]");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void bootRunsItsRulesNowAndDelayedOnes() throws Exception {
        rules("[{\"trigger\":\"BOOT\",\"actions\":[{\"kind\":\"launch\",\"pkg\":\"" + app.getPackageName() + "\"},{\"kind\":\"volume\",\"percent\":40}]},"
                + "{\"trigger\":\"BOOT\",\"delayMs\":5000,\"actions\":[{\"kind\":\"home\"}]},"
                + "{\"trigger\":\"BOOT\",\"enabled\":false,\"actions\":[{\"kind\":\"volume\",\"percent\":100}]},"
                + "{\"trigger\":\"NOPE\",\"actions\":[{\"kind\":\"home\"}]}]");
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent launched = nextStarted();
        assertEquals(EntryActivity.class.getName(), launched.getComponent().getClassName());
        int max = app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max * 40 / 100, volume());
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertNull(nextStarted());
    }

    @Test
    public void bootLaunchStartsTheDesktopAfterItsDelay() throws Exception {
        rules("[]");
        app.getConfig().prefs.edit().putBoolean("boot_launch", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("dev.selsanor.launcher.desktop.DesktopActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenAndChargingBroadcastsFireTheirTriggers() throws Exception {
        rules("[{\"trigger\":\"SCREEN_ON\",\"actions\":[{\"kind\":\"volume\",\"percent\":20}]},"
                + "{\"trigger\":\"SCREEN_OFF\",\"actions\":[{\"kind\":\"volume\",\"percent\":60}]},"
                + "{\"trigger\":\"CHARGING\",\"actions\":[{\"kind\":\"home\"}]}]");
        int max = app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(max * 20 / 100, volume());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(max * 60 / 100, volume());
        assertNull(nextStarted());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void keyMapTurnsKeysIntoGlobalActions() {
        KeyMapService service = Robolectric.setupService(KeyMapService.class);
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 4)));
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 3)));
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 82)));
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 4)));
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        List<Integer> done = shadowOf(service).getGlobalActionsPerformed();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS), done);
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 219)));
        assertEquals(SettingsActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenOffKeyLocksTheScreen() {
        app.getSharedPreferences("selsanor_keymap", 0).edit().putString("key_26", "screen_off").commit();
        KeyMapService service = Robolectric.setupService(KeyMapService.class);
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 26)));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void privilegedShellFallsBackToRootAndReachesTheDevice() throws Exception {
        CommandShell shell = LyricHelper.resolveShellBackend(app);
        assertTrue(shell instanceof RootShell);
        assertEquals("root", shell.getName());
        ShellResult result = shell.request("input keyevent 3", 5000L);
        assertEquals(0, result.code);
        assertTrue(Files.readAllLines(deviceLog.toPath()).contains("input keyevent 3"));
        assertTrue(shell.request("id", 5000L).out.contains("uid=0"));
        assertFalse(ShellChannel.NONE.isEnabled());
    }

    @Test
    public void rootShellReturnsOutputLargerThanThePipe() {
        RootShell root = (RootShell) LyricHelper.resolveShellBackend(app);
        ShellResult result = root.request("seq 1 100000", 5000L);
        assertEquals(0, result.code);
        assertTrue(result.out.endsWith("99999\n100000\n"));
        assertFalse(root.execBlocked);
    }

    @Test
    public void shellServiceReturnsOutputLargerThanThePipe() throws Exception {
        IBinder binder = Robolectric.setupService(ShellUserService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("dev.selsanor.launcher.shell.IShellService");
        data.writeString("seq 1 100000");
        try {
            assertTrue(binder.transact(1, data, reply, 0));
            reply.setDataPosition(0);
            reply.readException();
            assertTrue(reply.readString().endsWith("99999\n100000\n"));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void systemShellTimesOutACommandThatKeepsItsOutputOpen() {
        long start = System.currentTimeMillis();
        ShellResult result = ShellChannel.SYSTEM.request("sleep 8", 500L);
        assertTrue(System.currentTimeMillis() - start < 5000L);
        assertEquals(-1, result.code);
        assertEquals("timeout", result.err);
        assertEquals("line\n", ShellChannel.SYSTEM.request("echo line", 5000L).out);
    }

    @Test
    public void shellResultsWithoutTextHashAlike() {
        HashSet<ShellResult> results = new HashSet<>();
        results.add(new ShellResult(-1, null, null));
        assertTrue(results.contains(new ShellResult(-1, null, null)));
        assertEquals(3105, new ShellResult(0, "a", "b").hashCode());
    }
}
