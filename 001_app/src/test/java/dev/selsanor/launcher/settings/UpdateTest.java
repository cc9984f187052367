package dev.selsanor.launcher.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.core.DesktopActionRunnable;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.stubs.StandInServer;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

/** Self-update: the settings check, download and install, and the desktop's prompt at start (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String APK = "http://203.0.113.10/update/launcher-1.1.apk";
    private StandInServer server;
    private Application app;

    /** True once a session was committed with a status receiver. */
    public static boolean committed(PackageInstaller installer) {
        try {
            return !installer.getAllSessions().isEmpty() && statusReceiver(installer, installer.getAllSessions().get(0).getSessionId()) != null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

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
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    private static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Every text the view shows, in order. */
    private static List<String> texts(TextView v) {
        List<String> seen = new ArrayList<>();
        v.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        return seen;
    }

    /** The status receiver the app gave to PackageInstaller session id (the system sends the result to it). */
    public static IntentSender statusReceiver(PackageInstaller installer, int id) throws Exception {
        Field sessions = ShadowPackageInstaller.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        Object session = ((Map<?, ?>) sessions.get(Shadow.extract(installer))).get(id);
        if (session == null) return null;
        Field receiver = ShadowPackageInstaller.ShadowSession.class.getDeclaredField("statusReceiver");
        receiver.setAccessible(true);
        return (IntentSender) receiver.get(Shadow.extract(session));
    }

    private SettingsActivity checkNow() throws InterruptedException {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        act.showPage("关于");
        withText(act.content, "检查更新").performClick();
        assertEquals("检查中…", act.updateCheckStatusView.getText().toString());
        waitUntil(() -> !act.updateCheckStatusView.getText().toString().equals("检查中…"));
        return act;
    }

    // ---- job 1: the settings update check ----

    @Test
    public void settingsCheckOffersANewerVersionStoresTheCheckAndReportsFailure() throws Exception {
        SettingsActivity act = checkNow();
        String shown = act.updateCheckStatusView.getText().toString();
        assertTrue(shown, shown.endsWith("，发现 1.1，点此更新"));
        String lastCheck = app.getSharedPreferences("about", 0).getString("last_check", "");
        assertEquals(shown.replace("，发现 1.1，点此更新", "，检查完成"), lastCheck);
        act.showPage("关于");
        assertEquals(lastCheck, act.updateCheckStatusView.getText().toString());

        server.setVersionJson("{\"versionCode\":1,\"versionName\":\"1.0\",\"apk\":\"" + APK + "\"}");
        assertTrue(checkNow().updateCheckStatusView.getText().toString().endsWith("，已是最新"));

        server.setVersionJson("<html>busy</html>");
        assertEquals("检查失败（网络 / 服务器）", checkNow().updateCheckStatusView.getText().toString());
    }

    // ---- job 2: download and install from settings ----

    @Test
    public void settingsDownloadsTheUpdateAndInstallsItThroughASession() throws Exception {
        SettingsActivity act = checkNow();
        TextView status = act.updateCheckStatusView;
        List<String> seen = texts(status);
        PackageInstaller installer = act.getPackageManager().getPackageInstaller();
        status.performClick();
        waitUntil(() -> committed(installer));
        waitUntil(() -> ShadowToast.shownToastCount() > 0);   // Robolectric's own report of the commit, without a status
        waitUntil(() -> seen.contains("安装中…"));
        assertEquals("下载中…", seen.get(0));
        assertTrue(seen.toString(), seen.contains("下载中 100%"));
        assertEquals("安装中…", status.getText().toString());
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir", "../stubs"), "target/apk/update/launcher-1.1.apk")),
                Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath()));
        assertTrue(server.requests().contains("GET 203.0.113.10/update/launcher-1.1.apk"));

        int id = installer.getAllSessions().get(0).getSessionId();
        statusReceiver(installer, id).sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());

        act.downloadUpdate("http://203.0.113.10/update/missing.apk", status);
        waitUntil(() -> status.getText().toString().equals("下载或安装失败"));
        assertEquals(1, installer.getAllSessions().size());
    }

    // ---- job 3: the desktop's update prompt at start ----

    private void checkFromDesktop(DesktopActivity desk) throws InterruptedException {
        Thread t = new Thread(new DesktopActionRunnable(desk, 12));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void desktopOffersTheUpdateOnceHonoursLaterAndDownloadsOnUpdateNow() throws Exception {
        app.getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
        DesktopActivity desk = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("发现新版本 1.1", shadowOf(prompt).getTitle().toString());
        assertEquals("当前版本：1.0\n最新版本：1.1\n\n更新内容：\nStand-in update: a newer build with small fixes.",
                shadowOf(prompt).getMessage().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        checkFromDesktop(desk);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2L, app.getSharedPreferences("about", 0).getLong("skip_code", 0));
        checkFromDesktop(desk);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        app.getSharedPreferences("about", 0).edit().putLong("skip_code", 1).commit();
        checkFromDesktop(desk);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在下载更新，下载完会自动弹出安装", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(desk.updateDownloadId);
        assertEquals(APK, shadowOf(request).getUri().toString());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(desk).getNextStartedActivity();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, desk.updateDownloadId + 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(desk).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, desk.updateDownloadId));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(desk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/" + desk.updateDownloadId));
    }
}
