package dev.selsanor.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AboutUpdateAction;
import app.core.Action;
import app.core.ActivityAction;
import app.core.CheckChangeListener;
import app.core.ChipToggleListener;
import app.core.ClickRouter;
import app.core.ColorPickerClickListener;
import app.core.DialogClickListener;
import app.core.IntRef;
import app.core.LazyValue;
import app.core.LineAccessor;
import app.core.LyricHelper;
import app.core.LyricOptionHandler;
import app.core.MediaListenerHelper;
import app.core.NotificationAccessAction;
import app.core.ObjectHolder;
import app.core.PrefToggleAction;
import app.core.AboutPrefToggleAction;
import app.core.PrefsStore;
import app.core.SectionToggleListener;
import app.core.SeekBarTextListener;
import app.core.SettingsCallback;
import app.core.SettingsChoiceCallback;
import app.core.SettingsChangeHandler;
import app.core.SettingsClickListener;
import app.core.SettingsMenuAction;
import app.core.SingleChoiceDialog;
import app.core.TaskRunnable;
import app.core.ToolPanelPrefs;
import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.kiosk.BootToggleListener;
import dev.selsanor.launcher.kiosk.ForceDesktop;
import dev.selsanor.launcher.kiosk.ToggleListener;
import dev.selsanor.toolsvm.ToolsPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The launcher's settings screen, UI built in code. */
public class SettingsActivity extends Activity {
    /** Read by the settings lambdas; its value is not used. */
    public static int defaultFlag;

    /** The pages of the left list, in order; settings_nav/page remembers the last one. */
    public static final String[] PAGES = {"桌面", "外观", "高级功能", "外加工具", "账号", "关于"};

    public final String apiBase = "http://203.0.113.10/api/";
    /** The page shown on the right. */
    public String currentPage = PAGES[0];
    /** Status label of the about page's update row. */
    public TextView updateCheckStatusView;
    /** The settings_fold store, which remembers which sections are unfolded. */
    public final LazyValue prefs = new LazyValue(new SettingsMenuAction(this, 21));
    public LinearLayout nav;
    public LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setBackgroundColor(0xFF10151C);
        nav = new LinearLayout(this);
        nav.setOrientation(LinearLayout.VERTICAL);
        nav.setPadding(dp(12), dp(12), dp(12), dp(12));
        root.addView(nav, new LinearLayout.LayoutParams(dp(150), ViewGroup.LayoutParams.MATCH_PARENT));
        ScrollView scroll = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(24));
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        setContentView(root);
        showPage(getSharedPreferences("settings_nav", MODE_PRIVATE).getString("page", PAGES[0]));
    }

    /** The app's one settings store. */
    public final PrefsStore getAppState() {
        return ((SelsaNorApp) getApplication()).getConfig();
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** An information dialog with one button. */
    public final void showMessage(String title, String body) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(body).setPositiveButton("知道了", null).show();
    }

    public final void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable e) {
            showToast("打不开：" + url);
        }
    }

    /** Tells the voice plug-in whether to listen all the time and which wake word to use. */
    public final void sendVoiceConfig(String wake, boolean on) {
        try {
            sendBroadcast(new Intent("dev.selsanor.voice.CONFIG").setClassName("dev.selsanor.voice", "dev.selsanor.voice.ConfigReceiver")
                    .setPackage("dev.selsanor.voice").addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES).putExtra("enabled", on).putExtra("wake", wake));
        } catch (Throwable ignored) {
        }
    }

    /** Starts downloading the update apk; TaskRunnable shows the progress in status, then installs it. */
    public final void downloadUpdate(String url, TextView status) {
        status.setText("下载中…");
        status.setOnClickListener(null);
        new Thread(new TaskRunnable(this, url, status, 5)).start();
    }

    /** Shows the notification-access state in the row under the follow-music-colour switch. */
    public final void updateStatusText(TextView v) {
        v.setText(MediaListenerHelper.isListenerAccessGranted(this) ? "通知使用权：已开启" : "通知使用权：未开启，点这里去开");
    }

    /** Switches the right side to the named page (also re-renders the current one). */
    public final void showPage(String name) {
        currentPage = name;
        getSharedPreferences("settings_nav", MODE_PRIVATE).edit().putString("page", name).apply();
        nav.removeAllViews();
        TextView back = text("‹ 返回", 18f);
        back.setOnClickListener(new SettingsClickListener(back, this));
        nav.addView(back);
        for (String page : PAGES) {
            TextView item = text(page, 17f);
            item.setPadding(dp(8), dp(14), dp(8), dp(14));
            if (page.equals(name)) item.setTextColor(LyricHelper.getAccentColor());
            item.setOnClickListener(new ClickRouter(this, page, 5));
            nav.addView(item);
        }
        content.removeAllViews();
        updateCheckStatusView = null;
        PrefsStore store = getAppState();
        SharedPreferences p = store.prefs;
        switch (name) {
            case "桌面": {
                LinearLayout b = section("布局与 Dock", "desk_dock");
                switchRow(b, "显示底部 Dock", !p.getBoolean("dock_hidden", false), new SettingsCallback(this, 22));
                choiceRow(b, "Dock 格数", new String[]{"4", "5", "6"}, p.getInt("dock_slots", 6) - 4, new SettingsCallback(this, 23));
                String[] icons = {"36", "40", "46", "52", "58", "64"};
                choiceRow(b, "Dock 图标大小", icons, java.util.Arrays.asList(icons).indexOf(String.valueOf(store.getDockIconDp())), new SettingsChoiceCallback(this, icons, 4));
                switchRow(b, "分屏按钮", p.getBoolean("split_chips_shown", true), new SettingsCallback(this, 21));
                switchRow(b, "纯净桌面", p.getBoolean("plain_desktop", false), new SettingsCallback(this, 20));
                b = section("顶栏与底栏", "desk_bars");
                switchRow(b, "顶栏", p.getBoolean("top_bar", true), new SettingsCallback(this, 8));
                switchRow(b, "底栏", p.getBoolean("bottom_bar", true), new SettingsCallback(this, 9));
                ObjectHolder chips = new ObjectHolder();
                chips.value = p;
                String[] chipNames = {"时间", "日期"};
                for (int i = 0; i < chipNames.length; i++) {
                    switchRow(b, "顶栏显示「" + chipNames[i] + "」", p.getBoolean("chip_" + i, true), new ChipToggleListener(chips, i, this, chipNames[i]));
                }
                b = section("天气", "desk_weather");
                ObjectHolder city = new ObjectHolder();
                city.value = p.getString("weather_city", "");
                actionRow(b, "天气地区：" + city.value, new ActivityAction(this, city, 1));
                break;
            }
            case "外观": {
                LinearLayout b = section("颜色", "look_colors");
                colorRow(b, "背景色", LyricHelper.DARK_COLORS, LyricHelper.INSTANCE.getMOOD_COLOR_NAMES(), p.getInt("bg_color_idx", 0), 10);
                colorRow(b, "强调色", LyricHelper.ACCENT_COLORS, LyricHelper.INSTANCE.getACCENT_COLOR_NAMES(), store.getAccentIdx(), 11);
                colorRow(b, "文字颜色", LyricHelper.LIGHT_COLORS, LyricHelper.INSTANCE.getLIGHT_COLOR_NAMES(), store.getSettingsTextColor(), 12);
                colorRow(b, "玻璃颜色", new int[]{0xFFFFFFFF, 0xFF20242B, 0xFF8FB8FF, 0xFF7CC7FF, 0xFF8FD64F, 0xFFB36BFF, 0xFFFFD24A},
                        new String[]{"白", "深灰", "雾蓝", "天蓝", "草绿", "紫", "金"}, p.getInt("glass_color", 0), 13);
                colorRow(b, "爪印颜色", LyricHelper.ACCENT_COLORS, LyricHelper.INSTANCE.getACCENT_COLOR_NAMES(), p.getInt("paw_color", 0), 14);
                colorRow(b, "边框颜色", new int[]{0xFFFFFFFF, 0xFFB6C2CE, 0xFF101010, 0x00000000},
                        new String[]{"白", "银灰", "黑", "无"}, p.getInt("border_color", 0), 16);
                b = section("玻璃与圆角", "look_glass");
                sliderRow(b, "玻璃浓度", new String[]{"淡", "中", "浓"}, p.getInt("glass_strength", 1), new SettingsCallback(this, 7));
                choiceRow(b, "圆角", new String[]{"小", "中", "大"}, store.getCornerStyle(), new SettingsCallback(this, 15));
                b = section("亮度与音量", "look_screen");
                switchRow(b, "自动亮度", store.isAutoBright(), new SettingsCallback(this, 5));
                int[] levels = {25, 60, 110, 160, 210, 255};
                int bright = p.getInt("bright_level", 170), sel = 0;
                for (int i = 0; i < levels.length; i++) if (levels[i] <= bright) sel = i;
                choiceRow(b, "屏幕亮度", new String[]{"很暗", "暗", "较暗", "中", "亮", "最亮"}, sel, new SettingsCallback(this, 6));
                switchRow(b, "记住音量", p.getBoolean("vol_mem_on", false), new SettingsCallback(this, 3));
                String[] vols = new String[16];
                for (int i = 0; i < vols.length; i++) vols[i] = String.valueOf(i);
                sliderRow(b, "开机音量", vols, p.getInt("vol_mem_level", 8), new SettingsCallback(this, 4));
                b = section("跟随音乐变色", "look_music");
                TextView status = text("", 14f);
                switchRow(b, "跟随音乐颜色", store.isFollowMusicColor(), new SettingsChoiceCallback(this, status, 3));
                updateStatusText(status);
                status.setOnClickListener(new SettingsClickListener(this, status));
                b.addView(status);
                break;
            }
            case "高级功能": {
                LinearLayout b = section("歌词", "adv_lyric");
                switchRow(b, "悬浮歌词", p.getBoolean("floating_lyric", false), new SettingsCallback(this, 17));
                int[] lineCounts = {0, 1, 3, 5};
                String[] lines = {"默认", "1 行", "3 行", "5 行"};
                choiceRow(b, "歌词行数", lines, indexOf(lineCounts, p.getInt("lyric_lines", 0)), new LyricOptionHandler(this, lineCounts, lines, 0));
                int[] scales = {60, 80, 100, 120, 150, 180};
                String[] scaleNames = {"60%", "80%", "100%", "120%", "150%", "180%"};
                choiceRow(b, "歌词字号", scaleNames, indexOf(scales, p.getInt("lyric_scale", 100)), new LyricOptionHandler(this, scales, scaleNames, 1));
                int[] offsets = {-1000, -500, 0, 500, 1000};
                String[] offsetNames = {"提前 1 秒", "提前 0.5 秒", "不调", "推后 0.5 秒", "推后 1 秒"};
                choiceRow(b, "歌词对时", offsetNames, indexOf(offsets, p.getInt("lyric_offset_ms", 0)), new LyricOptionHandler(this, offsets, offsetNames, 2));
                choiceRow(b, "歌词对齐", new String[]{"靠左", "居中"}, p.getBoolean("lyric_center", false) ? 1 : 0, new SettingsCallback(this, 25));
                switchRow(b, "演示歌词", store.isDemoLyric(), v -> { app.core.UiUtils.putBoolean(p, "demo_lyric", (Boolean) v); return app.core.ShellChannel.UNIT; });
                boolean granted = MediaListenerHelper.isListenerAccessGranted(this);
                actionRow(b, granted ? "歌词通知权限：已开启" : "歌词通知权限：去开启", new NotificationAccessAction(granted, this));
                b = section("语音", "adv_voice");
                switchRow(b, "常驻监听唤醒词", p.getBoolean("voice_wake_on", false), new SettingsCallback(this, 26));
                actionRow(b, "唤醒词：" + store.getVoiceWakeWord(), new SettingsMenuAction(this, 18));
                actionRow(b, "打开「小爪同学」", new SettingsMenuAction(this, 19));
                actionRow(b, "叫它出来", new SettingsMenuAction(this, 20));
                switchRow(b, "麦克风气泡", p.getBoolean("mic_bubble_on", false), new SettingsCallback(this, 24));
                actionRow(b, "云端识别地址", new SettingsMenuAction(this, 15));
                actionRow(b, "云端口令", new SettingsMenuAction(this, 16));
                b = section("左侧工具面板", "adv_tools");
                ToolPanelPrefs tp = new ToolPanelPrefs(this);
                switchRow(b, "工具面板", tp.prefs.getBoolean("enabled_v2", false), new SettingsChoiceCallback(tp, this, 1));
                String[] widths = {"120", "150", "170", "200", "230", "260"};
                choiceRow(b, "面板宽度", widths, java.util.Arrays.asList(widths).indexOf(String.valueOf(tp.prefs.getInt("width_dp", 170))), new SettingsChoiceCallback(tp, widths, 2));
                String[] tools = {"Wi-Fi", "蓝牙", "声音", "音量", "亮度"};
                String[] toolKeys = {"show_wifi", "show_bt", "show_sound", "show_volume", "show_brightness"};
                for (int i = 0; i < tools.length; i++) {
                    switchRow(b, "显示" + tools[i], tp.prefs.getBoolean(toolKeys[i], true), new PrefToggleAction(tp, i));
                }
                b = section("开机", "adv_boot");
                switchRow(b, "开机自启动", p.getBoolean("boot_launch", false), new SettingsCallback(this, 2));
                actionRow(b, "系统自启动设置", new SettingsMenuAction(this, 13));
                actionRow(b, "应用信息", new SettingsMenuAction(this, 14));
                break;
            }
            case "外加工具":
                ToolsPage.render(this, content);
                break;
            case "账号": {
                LinearLayout b = section("账号", "account_login");
                b.addView(text(store.getLoginToken().length() == 0 ? "未登录" : "已登录：" + store.getLoginPhone() + "（" + planLabel(store.getLoginLevel()) + "）"
                        + (store.getLoginExpire().length() > 0 ? "，到期 " + store.getLoginExpire() : ""), 16f));
                EditText ph = new EditText(this);
                ph.setHint("手机号（11 位）");
                ph.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                ph.setText(store.getLoginPhone());
                EditText pw = new EditText(this);
                pw.setHint("密码（至少 6 位）");
                pw.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                b.addView(ph);
                b.addView(pw);
                app.core.Pair phoneRow = new app.core.Pair(b, ph), pwdRow = new app.core.Pair(b, pw);
                TextView st = text("", 14f);
                actionRow(b, "注册", new app.core.SettingsAuthAction(phoneRow, pwdRow, st, this, 0));
                actionRow(b, "登录", new app.core.SettingsAuthAction(phoneRow, pwdRow, st, this, 1));
                b.addView(st);
                b = section("会员", "account_member");
                String[] rows = {"扫码登录", "刷新会员状态", "卡密激活", "会员中心", "退出登录"};
                for (int i = 0; i < rows.length; i++) actionRow(b, rows[i], new SettingsMenuAction(this, 8 + i));
                break;
            }
            default: {
                LinearLayout b = section("版本", "about_update");
                SharedPreferences about = getSharedPreferences("about", MODE_PRIVATE);
                long code = 0;
                try {
                    code = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
                } catch (Throwable ignored) {
                }
                actionRow(b, "检查更新", new AboutUpdateAction(this, code));
                updateCheckStatusView = text(about.getString("last_check", ""), 14f);
                b.addView(updateCheckStatusView);
                IntRef channel = new IntRef();
                channel.value = about.getInt("channel", 0);
                choiceRow(b, "更新通道", new String[]{"正式版", "测试版"}, channel.value, new SettingsChangeHandler(channel, about, this, 0));
                switchRow(b, "自动检查更新", about.getBoolean("auto_check", true), new AboutPrefToggleAction(about, 1));
                switchRow(b, "发送崩溃报告", about.getBoolean("crash_report", true), new AboutPrefToggleAction(about, 0));
                ObjectHolder qq = new ObjectHolder();
                qq.value = about.getString("qq", "");
                TextView qqRow = text("QQ：" + qq.value, 16f);
                qqRow.setOnClickListener(v -> showEditDialog(this, "QQ", (String) qq.value, "用于反馈时联系你", new SettingsChangeHandler(qq, about, this, 1)));
                b.addView(qqRow);
                b = section("桌面守护", "about_kiosk");
                switchRow(b, "开机进入桌面", ForceDesktop.prefs(this).getBoolean(ForceDesktop.BOOT_KEY, false), new BootToggleListener(this));
                switchRow(b, "强制桌面", ForceDesktop.isEnabled(this), new ToggleListener(this));
                actionRow(b, "应用信息与权限", new SettingsMenuAction(this, 17));
                b = section("关于", "about_info");
                String[] items = {"用户协议", "隐私政策", "会员协议", "使用帮助", "恢复出厂设置", "意见反馈", "作者主页", "官网"};
                for (int i = 0; i < items.length; i++) actionRow(b, items[i], new SettingsMenuAction(this, i));
                break;
            }
        }
    }

    /** A dialog with one EditText; OK passes the trimmed text to cb. */
    public static void showEditDialog(SettingsActivity act, String title, String initial, String hint, LineAccessor cb) {
        EditText et = new EditText(act);
        et.setText(initial);
        et.setHint(hint);
        et.setSingleLine(true);
        new AlertDialog.Builder(act).setTitle(title).setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogClickListener(cb, et, 2)).show();
    }

    /** Starts the voice app; false when it is not installed. */
    public static boolean launchVoiceApp(SettingsActivity act) {
        Intent intent = act.getPackageManager().getLaunchIntentForPackage("dev.selsanor.voice");
        if (intent == null) return false;
        try {
            act.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Folds or unfolds a section: the body shows or hides and the header's arrow follows. */
    public static void setSectionExpanded(View header, LinearLayout body, boolean expanded) {
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
        TextView h = (TextView) header;
        String title = h.getText().toString().substring(2);
        h.setText((expanded ? "▾ " : "▸ ") + title);
    }

    /** A foldable section under the current page; returns its body. Its state lives in settings_fold. */
    public final LinearLayout section(String title, String key) {
        kotlin.jvm.internal.Ref.BooleanRef expanded = new kotlin.jvm.internal.Ref.BooleanRef();
        expanded.element = ((SharedPreferences) prefs.getValue()).getBoolean(key, true);
        TextView header = text("▾ " + title, 19f);
        header.setPadding(0, dp(14), 0, dp(6));
        header.setTextColor(LyricHelper.getAccentColor());
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        setSectionExpanded(header, body, expanded.element);
        header.setOnClickListener(new SectionToggleListener(expanded, header, body, this, key));
        content.addView(header);
        content.addView(body);
        return body;
    }

    public final TextView text(String s, float size) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(size);
        t.setTextColor(LyricHelper.getThemeColor());
        t.setPadding(0, dp(10), 0, dp(10));
        return t;
    }

    public final void switchRow(LinearLayout body, String label, boolean on, LineAccessor cb) {
        Switch sw = new Switch(this);
        sw.setText(label);
        sw.setTextSize(16f);
        sw.setTextColor(LyricHelper.getThemeColor());
        sw.setPadding(0, dp(8), 0, dp(8));
        sw.setChecked(on);
        sw.setOnCheckedChangeListener(new CheckChangeListener(cb, 0));
        body.addView(sw);
    }

    public final void sliderRow(LinearLayout body, String label, String[] labels, int progress, LineAccessor cb) {
        LinearLayout row = new LinearLayout(this);
        row.addView(text(label, 16f));
        TextView value = text("", 16f);
        value.setPadding(dp(12), dp(10), 0, dp(10));
        row.addView(value);
        body.addView(row);
        SeekBar bar = new SeekBar(this);
        bar.setMax(labels.length - 1);
        bar.setOnSeekBarChangeListener(new SeekBarTextListener(value, labels, cb));
        bar.setProgress(progress);
        if (progress >= 0 && progress < labels.length) value.setText(labels[progress]);
        body.addView(bar);
    }

    public final void choiceRow(LinearLayout body, String label, String[] opts, int sel, LineAccessor cb) {
        TextView row = text(label + "：" + (sel >= 0 && sel < opts.length ? opts[sel] : "—"), 16f);
        row.setOnClickListener(new ClickRouter(row, new SingleChoiceDialog(this, label, opts, sel, cb), 4));
        body.addView(row);
    }

    public final void colorRow(LinearLayout body, String label, int[] colors, String[] names, int sel, int mode) {
        TextView row = text(label + "：" + (sel >= 0 && sel < names.length ? names[sel] : "—"), 16f);
        row.setOnClickListener(new ColorPickerClickListener(this, colors, label, new SettingsCallback(this, mode), sel, names));
        body.addView(row);
    }

    public final void actionRow(LinearLayout body, String label, Action action) {
        TextView row = text(label, 16f);
        row.setOnClickListener(new ClickRouter(row, action, 4));
        body.addView(row);
    }

    public final int dp(float v) {
        return (int) app.core.UiUtilsKt.dpToPx(this, v);
    }

    public static int indexOf(int[] values, int v) {
        for (int i = 0; i < values.length; i++) if (values[i] == v) return i;
        return -1;
    }

    /**
     * Starts a PackageInstaller session for the downloaded apk; its status reaches
     * InstallReceiver. True once the session is committed.
     */
    public final boolean installApk(File apk) throws IOException {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(id)) {
            try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                session.fsync(out);
            }
            Intent status = new Intent(this, InstallReceiver.class).setPackage(getPackageName());
            session.commit(PendingIntent.getBroadcast(this, id, status, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        }
        return true;
    }

    /** Display name of a membership level ("vip" = member). */
    public static String planLabel(String level) {
        return "vip".equals(level) ? "会员" : "普通会员";
    }

    /**
     * Register ("reg") or log in ("login") with the account page's inputs (Pair.second is the
     * EditText), checked before sending; UiActionTask kind 1 sends it, LoginTask mode 1 applies the reply.
     */
    public static void submitAuth(app.core.Pair phoneRow, app.core.Pair pwdRow, TextView status, SettingsActivity act, String action) {
        String phone = ((EditText) phoneRow.second).getText().toString().trim();
        String pwd = ((EditText) pwdRow.second).getText().toString();
        if (!phone.matches("1[3-9]\\d{9}")) {
            status.setText("手机号必须是 11 位数字（1 开头）");
            return;
        }
        if (pwd.length() < 6) {
            status.setText("密码至少 6 位");
            return;
        }
        status.setText(action.equals("reg") ? "注册中…" : "登录中…");
        new Thread(new app.core.UiActionTask(act, action, phone, pwd, status, action.equals("reg"), 1)).start();
    }
}
