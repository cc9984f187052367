package dev.selsanor.launcher.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.media.MediaListenerService;
import dev.selsanor.stubs.StandInServer;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** First-run onboarding: the permission items, their screens, and Done once the required ones are granted (issue 10, job 8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class OnboardingTest {
    private SelsaNorApp app;
    private StandInServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsProxy();
        app = (SelsaNorApp) RuntimeEnvironment.getApplication();
        DesktopActivity.current = null;
        DesktopActivity.instance = null;
        ShadowSettings.setCanDrawOverlays(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        server.close();
    }

    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private String nextStartedClass() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private List<String> rows(OnboardingActivity act) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < act.list.getChildCount(); i++) out.add(((TextView) act.list.getChildAt(i)).getText().toString());
        return out;
    }

    private TextView done(OnboardingActivity act) {
        ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        return (TextView) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void firstRunShowsOnboardingUntilDoneThenTheDesktop() {
        Intent onboarding = null;
        start(DesktopActivity.class, null);
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && OnboardingActivity.class.getName().equals(i.getComponent().getClassName())) onboarding = i;
        }
        OnboardingActivity act = start(OnboardingActivity.class, onboarding);
        List<String> rows = rows(act);
        assertEquals(6, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("通知使用权（必需）  去开启"));
        assertTrue(rows.get(4), rows.get(4).startsWith("悬浮窗（必需）  去开启"));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(new ComponentName(app, MediaListenerService.class), true);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<?> c = started.get(started.size() - 1);
        c.pause().resume();
        assertTrue(rows(act).get(0).startsWith("通知使用权（必需）  已开启"));
        done(act).performClick();
        assertTrue(app.getSharedPreferences("onboard", 0).getBoolean("done", false));
        assertTrue(act.isFinishing());
        assertEquals(DesktopActivity.class.getName(), nextStartedClass());
        // not shown again
        start(DesktopActivity.class, null);
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent() != null && OnboardingActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void eachItemOpensItsPermissionScreenOrRequest() {
        OnboardingActivity act = start(OnboardingActivity.class, null);
        ShadowActivity sa = shadowOf(act);
        act.list.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, sa.getNextStartedActivity().getAction());
        act.list.getChildAt(1).performClick();
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_AUDIO"}, sa.getLastRequestedPermission().requestedPermissions);
        assertEquals(11, sa.getLastRequestedPermission().requestCode);
        act.list.getChildAt(2).performClick();
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, sa.getLastRequestedPermission().requestedPermissions);
        assertEquals(12, sa.getLastRequestedPermission().requestCode);
        act.list.getChildAt(3).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, sa.getNextStartedActivity().getAction());
        act.list.getChildAt(4).performClick();
        Intent overlay = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        act.list.getChildAt(5).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, sa.getNextStartedActivity().getAction());
        // a granted request shows at once
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        act.onRequestPermissionsResult(11, new String[]{"android.permission.READ_MEDIA_AUDIO"}, new int[]{0});
        assertTrue(rows(act).get(1), rows(act).get(1).startsWith("读取音频（可选）  已开启"));
    }

    @Test
    public void doneIsRefusedUntilEveryRequiredItemIsGranted() {
        OnboardingActivity act = start(OnboardingActivity.class, null);
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        ShadowSettings.setCanDrawOverlays(true);
        done(act).performClick();
        assertFalse(act.isFinishing());
        assertFalse(app.getSharedPreferences("onboard", 0).getBoolean("done", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(new ComponentName(app, MediaListenerService.class), true);
        done(act).performClick();
        assertFalse(act.isFinishing());
        assertFalse(app.getSharedPreferences("onboard", 0).getBoolean("done", false));
        ShadowSettings.setCanDrawOverlays(true);
        done(act).performClick();
        assertTrue(act.isFinishing());
        assertTrue(app.getSharedPreferences("onboard", 0).getBoolean("done", false));
    }
}
