package dev.selsanor.launcher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import app.core.PrefsStore;
import app.core.SettingsMenuAction;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.settings.SettingsActivity;
import dev.selsanor.stubs.StandInServer;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, QR login, membership and payment, against the stand-in server (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800138000", PWD = "secret66";
    private StandInServer server;
    private PrefsStore store;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsProxy();
        store = ((SelsaNorApp) RuntimeEnvironment.getApplication()).getConfig();
    }

    @After
    public void tearDown() {
        server.close();
    }

    // ---- helpers ----

    /** Idles the main looper (advancing the clock by stepMs) until cond holds; fails after maxSteps. */
    private static void waitUntil(BooleanSupplier cond, long stepMs, int maxSteps) throws InterruptedException {
        for (int i = 0; i < maxSteps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        waitUntil(cond, 0, 1000);
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static TextView withText(View root, String text) {
        for (View v : views(root)) if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return null;
    }

    private static TextView startingWith(View root, String prefix) {
        for (View v : views(root)) if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        return null;
    }

    private static EditText withHint(View root, String hint) {
        for (View v : views(root)) if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        return null;
    }

    private long requests(String path) {
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    /** Registers a user with the stand-in and stores its login as the app does; returns the reply. */
    private JSONObject registeredAndLoggedIn() throws Exception {
        try (Reader r = new InputStreamReader(new URL("http://203.0.113.10/api/reg.ashx?phone=" + PHONE + "&pwd=" + PWD).openStream(), StandardCharsets.UTF_8)) {
            StringBuilder b = new StringBuilder();
            for (int c; (c = r.read()) >= 0; ) b.append((char) c);
            JSONObject o = new JSONObject(b.toString());
            store.setLoginToken(o.getString("token"));
            store.setLoginPhone(o.getString("phone"));
            store.setLoginLevel(o.getString("level"));
            store.setLoginExpire(o.getString("expire"));
            return o;
        }
    }

    private SettingsActivity settingsOn(String page) {
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        act.showPage(page);
        return act;
    }

    // ---- job 1: the settings account page ----

    @Test
    public void accountPageRegistersLogsInAndShowsTheServersRefusal() throws Exception {
        SettingsActivity act = settingsOn("账号");
        withHint(act.content, "手机号（11 位）").setText("12345");
        withHint(act.content, "密码（至少 6 位）").setText(PWD);
        withText(act.content, "注册").performClick();
        assertNotNull(withText(act.content, "手机号必须是 11 位数字（1 开头）"));
        withHint(act.content, "手机号（11 位）").setText(PHONE);
        withHint(act.content, "密码（至少 6 位）").setText("123");
        withText(act.content, "登录").performClick();
        assertNotNull(withText(act.content, "密码至少 6 位"));
        assertTrue(server.requests().isEmpty());

        withHint(act.content, "密码（至少 6 位）").setText(PWD);
        withText(act.content, "注册").performClick();
        waitUntil(() -> store.getLoginToken().length() > 0);
        assertEquals(PHONE, store.getLoginPhone());
        assertEquals("normal", store.getLoginLevel());
        assertEquals("", store.getLoginExpire());
        assertNotNull(withText(act.content, "已登录：" + PHONE + "（普通会员）"));
        assertEquals(1, requests("/api/reg.ashx"));

        withHint(act.content, "密码（至少 6 位）").setText("wrong-password");
        withText(act.content, "登录").performClick();
        waitUntil(() -> withText(act.content, "登录失败：密码错误") != null);
        assertEquals(1, requests("/api/login.ashx"));
    }

    @Test
    public void accountPageSendsThePasswordOutsideTheAddress() throws Exception {
        SettingsActivity act = settingsOn("账号");
        withHint(act.content, "手机号（11 位）").setText(PHONE);
        withHint(act.content, "密码（至少 6 位）").setText(PWD);
        withText(act.content, "注册").performClick();
        waitUntil(() -> store.getLoginToken().length() > 0);
        assertEquals(List.of("POST 203.0.113.10/api/reg.ashx"), server.requests());
    }

    // ---- job 2: the standalone login screen ----

    @Test
    public void loginScreenLogsInAndRefreshesMembership() throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("未登录", act.status.getText().toString());
        act.phoneEt.setText(PHONE);
        act.pwdEt.setText("12345");
        act.regBtn.performClick();
        assertEquals("密码至少 6 位", act.status.getText().toString());
        assertTrue(server.requests().isEmpty());

        act.pwdEt.setText(PWD);
        act.regBtn.performClick();
        assertFalse(act.loginBtn.isEnabled());
        waitUntil(() -> act.status.getText().toString().startsWith("注册成功"));
        act.loginBtn.performClick();
        waitUntil(() -> act.status.getText().toString().startsWith("登录成功"));
        assertEquals("登录成功：" + PHONE + "（普通会员）", act.status.getText().toString());
        assertTrue(act.loginBtn.isEnabled() && act.regBtn.isEnabled());
        assertEquals(PHONE, store.getLoginPhone());
        assertEquals(1, requests("/api/log.ashx"));

        withText((View) act.status.getParent(), "刷新会员状态").performClick();
        waitUntil(() -> act.status.getText().toString().startsWith("当前："));
        assertEquals("当前：" + PHONE + "（普通会员）", act.status.getText().toString());
        assertTrue(server.requests().get(server.requests().size() - 1).contains("/api/me.ashx?token=" + store.getLoginToken()));

        store.setLoginToken("stale");
        withText((View) act.status.getParent(), "刷新会员状态").performClick();
        waitUntil(() -> act.status.getText().toString().startsWith("查询失败"));
        assertEquals("查询失败：登录已失效，请重新登录", act.status.getText().toString());
    }

    @Test
    public void loginScreenSendsThePasswordOutsideTheAddress() throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        act.phoneEt.setText(PHONE);
        act.pwdEt.setText(PWD);
        act.regBtn.performClick();
        waitUntil(() -> act.status.getText().toString().startsWith("注册成功"));
        act.loginBtn.performClick();
        waitUntil(() -> act.status.getText().toString().startsWith("登录成功"));
        assertEquals(List.of("POST 203.0.113.10/api/reg.ashx", "POST 203.0.113.10/api/log.ashx"), server.requests());
    }

    // ---- job 3: QR login ----

    private Dialog openQrLogin(SettingsActivity act) throws InterruptedException {
        new SettingsMenuAction(act, 8).execute();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        waitUntil(() -> withText(root, "用手机扫码，确认后自动登录") != null);
        assertNotNull(server.lastQrSession());
        for (View v : views(root)) if (v instanceof ImageView) assertNotNull(((ImageView) v).getDrawable());
        return dialog;
    }

    @Test
    public void qrLoginLogsInOnceTheSessionIsConfirmed() throws Exception {
        registeredAndLoggedIn();
        store.setLoginToken("");
        SettingsActivity act = settingsOn("账号");
        Dialog dialog = openQrLogin(act);
        waitUntil(() -> requests("/api/qrpoll.ashx?session=" + server.lastQrSession()) >= 1, 1500, 200);
        assertTrue(dialog.isShowing());
        assertTrue(server.confirmQr(server.lastQrSession(), PHONE));
        waitUntil(() -> !dialog.isShowing(), 1500, 200);
        assertTrue(store.getLoginToken().length() > 0);
        assertEquals(PHONE, store.getLoginPhone());
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(withText(act.content, "已登录：" + PHONE + "（普通会员）"));
    }

    @Test
    public void qrLoginSaysWhenTheSessionExpiredAndStopsWhenClosed() throws Exception {
        SettingsActivity act = settingsOn("账号");
        Dialog dialog = openQrLogin(act);
        View root = dialog.getWindow().getDecorView();
        waitUntil(() -> withText(root, "二维码已过期，请关闭后重新扫码") != null, 1500, 2000);
        assertTrue(dialog.isShowing());
        assertEquals("", store.getLoginToken());

        Dialog second = openQrLogin(act);
        waitUntil(() -> requests("/api/qrpoll.ashx?session=" + server.lastQrSession()) >= 1, 1500, 200);
        second.dismiss();
        Thread.sleep(100);
        long polls = requests("/api/qrpoll.ashx");
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Thread.sleep(20);
        }
        assertEquals(polls, requests("/api/qrpoll.ashx"));
    }

    // ---- job 4: membership refresh, card redeem, logout ----

    @Test
    public void membershipRefreshRedeemAndLogout() throws Exception {
        registeredAndLoggedIn();
        store.setLoginLevel("vip");
        SettingsActivity act = settingsOn("账号");
        withText(act.content, "刷新会员状态").performClick();
        waitUntil(() -> "会员状态：普通会员".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("normal", store.getLoginLevel());

        withText(act.content, "卡密激活").performClick();
        AlertDialog redeem = (AlertDialog) ShadowDialog.getLatestDialog();
        withHint(redeem.getWindow().getDecorView(), "粘贴你买到的卡密，例如 ABCD-EFGH-IJKL").setText(" abcd-efgh ");
        redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("激活失败"));
        assertEquals("激活失败：卡密无效或已被使用", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().get(server.requests().size() - 1).endsWith("&code=ABCD-EFGH"));
        assertEquals("normal", store.getLoginLevel());

        withText(act.content, "退出登录").performClick();
        assertEquals("", store.getLoginToken());
        assertEquals("", store.getLoginPhone());
        assertNotNull(withText(act.content, "未登录"));
    }

    // ---- job 5: buying membership ----

    @Test
    public void payScreenRefusesGuestsAndShowsTheOrderUntilPaid() throws Exception {
        PayActivity guest = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("未登录：请先到 设置 → 账号 登录", guest.statusText.getText().toString());
        withText(guest.getWindow().getDecorView(), "月度会员（30 天）").performClick();
        assertEquals("请先到 设置 → 账号 登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        registeredAndLoggedIn();
        SettingsActivity settings = settingsOn("账号");
        withText(settings.content, "会员中心").performClick();
        PayActivity act = Robolectric.buildActivity(PayActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("当前：" + PHONE + "（普通会员）", act.statusText.getText().toString());
        withText(act.getWindow().getDecorView(), "月度会员（30 天）").performClick();
        waitUntil(() -> act.qrBox.getChildCount() > 0);
        assertTrue(act.qrBox.getChildAt(0) instanceof ImageView);
        assertNotNull(((ImageView) act.qrBox.getChildAt(0)).getDrawable());
        assertEquals("请用支付宝扫码付款 ¥15.00，付完自动开通…", act.statusText.getText().toString());
        String order = server.lastOrderId();
        waitUntil(() -> requests("action=status&orderId=" + order) >= 2, 2000, 200);
        assertTrue(server.markPaid(order));
        waitUntil(() -> act.statusText.getText().toString().startsWith("开通成功"), 2000, 200);
        String expire = LocalDate.now().plusDays(30).toString();
        assertEquals("开通成功！到期 " + expire, act.statusText.getText().toString());
        assertEquals("vip", store.getLoginLevel());
        assertEquals(expire, store.getLoginExpire());
        assertNotNull(withText(act.qrBox, "✓ 支付成功\n\n会员已开通"));
    }

    @Test
    public void unpaidOrderStopsPollingWithTheTimeoutMessage() throws Exception {
        registeredAndLoggedIn();
        PayActivity act = Robolectric.buildActivity(PayActivity.class).setup().get();
        withText(act.getWindow().getDecorView(), "年度会员（365 天）").performClick();
        waitUntil(() -> act.statusText.getText().toString().contains("¥182.50"));
        String order = server.lastOrderId();
        waitUntil(() -> act.statusText.getText().toString().startsWith("还没收到支付结果"), 2000, 2000);
        assertEquals("还没收到支付结果，可以稍后在账号页点「刷新会员状态」", act.statusText.getText().toString());
        assertEquals(90, requests("action=status&orderId=" + order));
        assertEquals("normal", store.getLoginLevel());
    }
}
