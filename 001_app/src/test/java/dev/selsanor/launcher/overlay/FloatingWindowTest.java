package dev.selsanor.launcher.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import app.core.AppInfo;
import app.core.FloatingAppLauncher;
import app.core.Frame;
import app.core.MessageResult;
import app.core.OkResult;
import app.core.ShellChannel;
import app.core.Slot;
import app.core.WindowMode;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Apps in floating windows through the privileged shell, and the notification that closes them (issue 9, job 3). */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private static final String NAV = "com.example.nav";
    private SelsaNorApp app;
    private final File deviceLog = new File(System.getenv("STUB_LOG"));

    @Before
    public void setUp() throws Exception {
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        deviceLog.delete();
        File tasks = new File(deviceLog.getParentFile(), "tasks");
        File[] old = tasks.listFiles();
        if (old != null) for (File f : old) f.delete();
        ComponentName c = new ComponentName(NAV, NAV + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    private List<String> device() throws Exception {
        return Files.readAllLines(deviceLog.toPath());
    }

    private Object open(WindowMode mode, String pkg, FloatingAppLauncher launcher) {
        return launcher.createItemView(null, new Slot(new AppInfo(pkg, "导航", 0, false), new Frame(0f, 0f, 1f, 1f)), new Rect(100, 50, 700, 450));
    }

    private NotificationManager nm() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void freeformWindowOpensAndItsCloseActionStopsTheAppAndReturnsHome() throws Exception {
        FloatingAppLauncher launcher = new FloatingAppLauncher(app, app.getShell(), WindowMode.FREEFORM);
        assertSame(OkResult.INSTANCE, open(WindowMode.FREEFORM, NAV, launcher));
        List<String> log = device();
        assertTrue(log.contains("settings put global enable_freeform_support 1"));
        assertTrue(log.contains("am start --windowingMode 5 -n " + NAV + "/.Main"));
        String resize = null;
        for (String l : log) if (l.startsWith("am task resize ")) resize = l;
        assertTrue(resize, resize.matches("am task resize \\d+ 96 46 704 454"));
        Notification n = shadowOf(nm()).getNotification(WindowControlNotifier.ID);
        assertEquals("关闭小窗", n.actions[0].title.toString());
        Intent close = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(WindowControlNotifier.CloseWindowReceiver.class.getName(), close.getComponent().getClassName());
        new WindowControlNotifier.CloseWindowReceiver().onReceive(app, close);
        assertTrue(device().contains("am force-stop " + NAV));
        assertNull(shadowOf(nm()).getNotification(WindowControlNotifier.ID));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(launcher.findTaskInfo(NAV));
    }

    @Test
    public void pictureInPictureOnlyForAppsThatDeclareIt() throws Exception {
        FloatingAppLauncher pip = new FloatingAppLauncher(app, app.getShell(), WindowMode.PIP);
        assertSame(OkResult.INSTANCE, open(WindowMode.PIP, app.getPackageName(), pip));
        assertNull(pip.notice);
        assertEquals("pinned", pip.findTaskInfo(app.getPackageName()).mode);
        assertSame(OkResult.INSTANCE, open(WindowMode.PIP, NAV, pip));
        assertTrue(pip.notice.contains("没声明画中画"));
        assertEquals("freeform", pip.findTaskInfo(NAV).mode);
        assertFalse(device().contains("am start --windowingMode 2 -n " + NAV + "/.Main"));
    }

    @Test
    public void noShellOrABadPackageDoesNotReachTheDevice() throws Exception {
        Object r = new FloatingAppLauncher(app, ShellChannel.NONE, WindowMode.FREEFORM).createItemView(null,
                new Slot(new AppInfo(NAV, "导航", 0, false), new Frame(0f, 0f, 1f, 1f)), new Rect());
        assertTrue(((MessageResult) r).message.contains("需要 Shizuku 或 root"));
        WindowControlNotifier.show(app, NAV);
        new WindowControlNotifier.CloseWindowReceiver().onReceive(app, new Intent().putExtra("pkg", "x; reboot"));
        assertFalse(deviceLog.exists() && String.join("\n", device()).contains("force-stop"));
        assertNull(shadowOf(nm()).getNotification(WindowControlNotifier.ID));
    }
}
