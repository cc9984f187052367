package dev.selsanor.toolsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static dev.selsanor.launcher.settings.UpdateTest.committed;
import static dev.selsanor.launcher.settings.UpdateTest.statusReceiver;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import dev.selsanor.launcher.settings.SettingsActivity;
import dev.selsanor.stubs.StandInServer;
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
import org.robolectric.shadows.ShadowToast;

/** The plug-in tools page of settings: catalogue, installed state, download and install (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class ToolsPageTest {
    private static final String TRIP = "dev.selsanor.standin.tripnotes", TYRE = "dev.selsanor.standin.tyrecheck";
    private static final String TRIP_APK = "http://203.0.113.10/%E5%A4%96%E5%8A%A0%E5%B7%A5%E5%85%B7%E7%BB%84/trip-notes.apk";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 7000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    private static TextView startingWith(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = startingWith(((ViewGroup) root).getChildAt(i), prefix);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The install/open label of the tool row named name. */
    private static TextView state(LinearLayout box, String name) {
        View row = (View) startingWith(box, name).getParent().getParent();
        return (TextView) ((ViewGroup) row).getChildAt(1);
    }

    private void installed(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.lastUpdateTime = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private SettingsActivity toolsPage() throws InterruptedException {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        act.showPage("外加工具");
        waitUntil(() -> startingWith(act.content, "共 ") != null);
        return act;
    }

    @Test
    public void catalogueShowsInstalledStateAndInstallsATool() throws Exception {
        installed(TYRE);
        SettingsActivity act = toolsPage();
        assertEquals("共 2 款 · 清单 http://203.0.113.10/tools.json", startingWith(act.content, "共 ").getText().toString());
        assertEquals("打开", state(act.content, "Tyre Check").getText().toString());
        assertEquals("Stand-in tool: tyre pressure reminders · 1 KB", startingWith(act.content, "Stand-in tool: tyre").getText().toString());
        TextView trip = state(act.content, "Trip Notes");
        assertEquals("安装", trip.getText().toString());

        List<String> seen = new ArrayList<>();
        trip.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        PackageInstaller installer = act.getPackageManager().getPackageInstaller();
        ((View) trip.getParent()).performClick();
        waitUntil(() -> committed(installer));
        waitUntil(() -> ShadowToast.shownToastCount() > 0);   // Robolectric's own report of the commit, without a status
        assertTrue(server.requests().contains("GET 203.0.113.10/外加工具组/trip-notes.apk"));
        assertEquals(TRIP, app.getSharedPreferences("tools", 0).getString("pkg:" + TRIP_APK, ""));   // read from the archive
        int id = installer.getAllSessions().get(0).getSessionId();
        installed(TRIP);
        statusReceiver(installer, id).sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("安装成功"));
        waitUntil(() -> "Trip Notes 装好了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("打开", trip.getText().toString());
        assertEquals("下载 0%", seen.get(0));
        assertTrue(seen.toString(), seen.contains("下载 100%") && seen.contains("安装中…"));

        act.showPage("外加工具");
        waitUntil(() -> startingWith(act.content, "共 ") != null);
        assertEquals("打开", state(act.content, "Trip Notes").getText().toString());
        assertEquals(1, installer.getAllSessions().size());
    }

    @Test
    public void aToolWhoseInstallFailsIsNotReportedInstalled() throws Exception {
        SettingsActivity act = toolsPage();
        PackageInstaller installer = act.getPackageManager().getPackageInstaller();
        ((View) state(act.content, "Trip Notes").getParent()).performClick();
        waitUntil(() -> committed(installer));
        int id = installer.getAllSessions().get(0).getSessionId();
        statusReceiver(installer, id).sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "Trip Notes 没装上".equals(ShadowToast.getTextOfLatestToast()));   // after the page's 60 s wait for the package
        waitUntil(() -> startingWith(act.content, "共 ") != null);
        assertEquals("安装", state(act.content, "Trip Notes").getText().toString());
    }

    @Test
    public void unreadableCatalogueFallsBackToTheBuiltInListWhoseDownloadsFail() throws Exception {
        app.getSharedPreferences("tools", 0).edit().putString("api", "http://203.0.113.10/no-tools.json").commit();
        SettingsActivity act = toolsPage();
        assertEquals("共 9 款 · 服务器 http://203.0.113.10/外加工具组/", startingWith(act.content, "共 ").getText().toString());
        assertTrue(server.requests().contains("GET 203.0.113.10/no-tools.json"));
        TextView carPlay = state(act.content, "CarPlay");
        ((View) carPlay.getParent()).performClick();
        waitUntil(() -> "下载失败：CarPlay".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("安装", carPlay.getText().toString());
        assertTrue(act.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void loadedCatalogueKeepsTheHeaderAndHint() throws Exception {
        SettingsActivity act = toolsPage();
        assertNotNull(startingWith(act.content, "工具组"));
        assertNotNull(startingWith(act.content, "服务器上的应用，点一下"));
        assertNotNull(startingWith(act.content, "Trip Notes"));
    }

    @Test
    public void aCatalogueArrivingAfterThePageWasLeftStaysOffTheNextPage() throws Exception {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        act.showPage("外加工具");
        act.showPage("关于");
        waitUntil(() -> server.requests().contains("GET 203.0.113.10/tools.json"));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(startingWith(act.content, "共 "));
        assertNull(startingWith(act.content, "Trip Notes"));
    }
}
