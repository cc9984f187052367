package dev.selsanor.launcher.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.automation.BootReceiver;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.PipDemoActivity;
import dev.selsanor.launcher.spike.VirtualDisplaySpikeActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** Boot launch, the force-desktop kiosk mode and the two diagnostic screens (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    private SelsaNorApp app;
    private final File deviceLog = new File(System.getenv("STUB_LOG"));

    @Before
    public void setUp() throws Exception {
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        Field f = ForceDesktop.class.getDeclaredField("homePkgs");
        f.setAccessible(true);
        f.set(null, null);   // the 30 s HOME-package cache is per process
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void addHome(String pkg, String cls) {
        ComponentName cn = new ComponentName(pkg, cls);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_HOME);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    private void topTask(String pkg) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(t));
    }

    private static String stockHome() throws Exception {
        Method m = ForceDesktop.class.getDeclaredMethod("findStockHome", android.content.Context.class);
        m.setAccessible(true);
        return (String) m.invoke(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void bootLaunchStartsTheDesktopAfterItsDelayAndOffStartsNothing() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new BootKioskReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(Duration.ofSeconds(10));
        assertNull("boot_launch off", nextStarted());
        assertNull(shadowOf(app).getNextStartedService());

        new BootToggleListener(app).apply2(true);
        new BootKioskReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle(Duration.ofSeconds(10));
        assertNull("only BOOT_COMPLETED launches", nextStarted());
        new BootKioskReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(Duration.ofMillis(2499));
        assertNull(nextStarted());
        idle(Duration.ofMillis(1));
        Intent launched = nextStarted();
        assertEquals(DesktopActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void forceDesktopOnMakesThisLauncherHomeAndStartsTheWatcher() throws Exception {
        deviceLog.delete();
        new ToggleListener(app).apply2(true);
        assertTrue(ForceDesktop.isEnabled(app));
        assertEquals(ForceDesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the component set as home is this app's HOME activity
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(new ComponentName(ForceDesktop.SELF_PKG, ForceDesktop.SELF_CLS));
        assertNotNull(app.getPackageManager().resolveActivity(home, 0));
        // the device's shell (/system/bin/sh, see .ci/run) sets it as home
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("force-desktop-home")) t.join(5000);
        for (Thread t : Thread.getAllStackTraces().keySet()) assertFalse(t.getName().equals("force-desktop-home"));
        assertTrue(Files.readAllLines(deviceLog.toPath()).contains("cmd package set-home-activity --user 0 " + ForceDesktop.SELF_PKG + "/" + ForceDesktop.SELF_CLS));
    }

    @Test
    public void watcherBringsTheDesktopBackFromAForeignHomeWithItsCooldown() {
        ForceDesktop.prefs(app).edit().putBoolean(ForceDesktop.KEY, true).commit();
        addHome("com.other.home", "com.other.home.Home");
        topTask(app.getPackageName());
        ServiceController<ForceDesktopService> sc = Robolectric.buildService(ForceDesktopService.class).create().startCommand(0, 1);
        idle(Duration.ofSeconds(3));
        assertNull("own desktop on top: nothing to do", nextStarted());
        topTask("com.android.packageinstaller");
        idle(Duration.ofSeconds(2));
        assertNull("installer on top: left alone", nextStarted());
        topTask("com.other.home");
        idle(Duration.ofMillis(600));
        Intent back = nextStarted();
        assertEquals(ForceDesktop.SELF_CLS, back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        idle(Duration.ofMillis(1200));
        assertNull("cooldown: 1.5 s between moves", nextStarted());
        idle(Duration.ofMillis(600));
        assertNotNull(nextStarted());
        // switched off: the next tick stops the service and no tick is left
        ForceDesktop.prefs(app).edit().putBoolean(ForceDesktop.KEY, false).commit();
        idle(Duration.ofMillis(600));
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        idle(Duration.ofSeconds(5));
        assertNull(nextStarted());
    }

    @Test
    public void foreignHomeAndTopPackageRules() {
        addHome("com.other.home", "com.other.home.Home");
        addHome("com.android.packageinstaller", "com.android.packageinstaller.Home");
        assertTrue(ForceDesktop.isForeignHome(app, "com.other.home"));
        assertFalse(ForceDesktop.isForeignHome(app, app.getPackageName()));
        assertFalse(ForceDesktop.isForeignHome(app, "com.android.packageinstaller"));
        assertFalse(ForceDesktop.isForeignHome(app, "com.example.maps"));
        assertFalse(ForceDesktop.isForeignHome(app, null));
        assertTrue("vendor launcher without a query", ForceDesktop.isForeignHome(app, "com.zte.car.launcher"));
        // HOME packages are cached for 30 s
        addHome("com.late.home", "com.late.home.Home");
        assertFalse(ForceDesktop.isForeignHome(app, "com.late.home"));
        idle(Duration.ofSeconds(31));
        assertTrue(ForceDesktop.isForeignHome(app, "com.late.home"));
        // top package: recent usage events win unless they name this app; else the running task
        topTask("com.other.home");
        assertEquals("com.other.home", ForceDesktop.topPackage(app));
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        shadowOf(usm).addEvent(app.getPackageName(), System.currentTimeMillis() - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        assertEquals("com.other.home", ForceDesktop.topPackage(app));
        shadowOf(usm).addEvent("com.example.maps", System.currentTimeMillis() - 500, UsageEvents.Event.ACTIVITY_RESUMED);
        assertEquals("com.example.maps", ForceDesktop.topPackage(app));
    }

    @Test
    public void forceDesktopOffRestoresTheStockHomeAndStopsTheWatcherAndBootReappliesIt() throws Exception {
        assertEquals("only this app is a home: the built-in stock target",
                "com.zte.mifavor.launcher/com.android.launcher3.uioverrides.QuickstepLauncher", stockHome());
        addHome("com.other.home", "com.other.home.Home");
        assertEquals("com.other.home/com.other.home.Home", stockHome());
        addHome("com.android.launcher3", "com.android.launcher3.Launcher");
        assertEquals("com.android.launcher3/com.android.launcher3.Launcher", stockHome());

        new ToggleListener(app).apply2(true);
        shadowOf(app).clearStartedServices();
        new ToggleListener(app).apply2(false);
        assertFalse(ForceDesktop.isEnabled(app));
        assertEquals(ForceDesktopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        new ToggleListener(app).apply2(true);
        shadowOf(app).clearStartedServices();
        new BootKioskReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ForceDesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(Duration.ofSeconds(5));
        assertNull("boot_launch is off", nextStarted());
    }

    @Test
    public void pipDemoEntersPictureInPictureWhenLeft() throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, PipDemoActivity.class), 0);
        assertTrue("manifest: supportsPictureInPicture", (info.flags & 0x400000) != 0);   // ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE
        ActivityController<PipDemoActivity> c = Robolectric.buildActivity(PipDemoActivity.class).setup();
        PipDemoActivity pip = c.get();
        assertEquals(View.VISIBLE, pip.hint.getVisibility());
        assertFalse(pip.isInPictureInPictureMode());
        c.userLeaving();
        assertTrue(pip.isInPictureInPictureMode());
        pip.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(View.GONE, pip.hint.getVisibility());
        pip.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals(View.VISIBLE, pip.hint.getVisibility());
    }

    @Test
    public void spikeStartsTheTargetAppOnItsVirtualDisplay() {
        Intent in = new Intent(app, VirtualDisplaySpikeActivity.class).putExtra("target", "com.example.maps/com.example.maps.Main");
        ActivityController<VirtualDisplaySpikeActivity> c = Robolectric.buildActivity(VirtualDisplaySpikeActivity.class, in).setup();
        VirtualDisplaySpikeActivity spike = c.get();
        Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("getSurface") ? surface : null);
        for (SurfaceHolder.Callback cb : shadowOf(spike.surfaceView).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        assertNotNull(spike.virtualDisplay);
        int id = spike.virtualDisplay.getDisplay().getDisplayId();
        ShadowActivity.IntentForResult started = shadowOf(spike).getNextStartedActivityForResult();
        assertEquals("com.example.maps", started.intent.getPackage());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(id, started.options.getInt("android.activity.launchDisplayId"));
        String status = spike.infoText.getText().toString();
        assertTrue(status, status.contains("displayId=" + id + " flags=1") && status.contains("startActivity ok"));
        c.pause().stop().destroy();
        assertNull(spike.virtualDisplay);
    }
}
