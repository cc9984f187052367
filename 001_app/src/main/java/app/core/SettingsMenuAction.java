/*
 * Handles a tap on a settings-screen menu entry, chosen by the index fixed at construction. Each
 * branch either shows a message or dialog through the captured SettingsActivity, starts another
 * activity or broadcast, or starts background work, and then returns Unit.INSTANCE. Entered text
 * is handed to SettingsCallback or DialogClickListener instances built with the activity and an
 * integer code (1, 18, 19, 3). Within one type, that code is the only thing that tells one
 * callback apart from another.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;
import kotlin.Unit;

/** 设置页各菜单项的点击动作，按 index 分派。 */
public final class SettingsMenuAction extends AbstractAction implements Action {
    /**
     * Position of the menu entry that the switch in run() maps to an action (0–20). If menu
     * entries are reordered, a tap fires a different action unless these numbers move with them.
     */
    public final int index;
    public final SettingsActivity activity;

    public SettingsMenuAction(SettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * Reads the activity once into r and runs the branch for index. Branches that launch other
     * apps catch every Throwable, so a missing target ends in a toast, a web fallback or nothing,
     * not a crash.
     */
    @Override
    public final Object execute() {
        SettingsActivity r = activity;
        switch (index) {
            case 0: // 用户协议
                // Cases 0, 1 and 2 show the same body text through showMessage; only the title
                // differs.
                r.showMessage("用户协议",
                        "本页为演示占位文本。\n\n小爪桌面只做本地桌面功能，不上传你的桌面内容；语音、账号相关的外发数据都只在你自己开启的功能里发生。\n\n正式条款待补：上线前把正式文本替换到这里即可。");
                return Unit.INSTANCE;
            case 1: // 隐私政策
                r.showMessage("隐私政策",
                        "本页为演示占位文本。\n\n小爪桌面只做本地桌面功能，不上传你的桌面内容；语音、账号相关的外发数据都只在你自己开启的功能里发生。\n\n正式条款待补：上线前把正式文本替换到这里即可。");
                return Unit.INSTANCE;
            case 2: // 会员服务协议
                r.showMessage("会员服务协议",
                        "本页为演示占位文本。\n\n小爪桌面只做本地桌面功能，不上传你的桌面内容；语音、账号相关的外发数据都只在你自己开启的功能里发生。\n\n正式条款待补：上线前把正式文本替换到这里即可。");
                return Unit.INSTANCE;
            case 3: // 使用帮助
                r.showMessage("使用帮助",
                        "桌面布局：设置 → 桌面 → 布局（10 张预设卡片）\n" +
                        "顶栏按钮：设置 → 桌面 → 顶栏按钮（逐颗勾选）\n" +
                        "左侧应用栏：设置 → 桌面 → 左侧应用栏\n" +
                        "配色 / 圆角 / 玻璃：设置 → 外观\n" +
                        "歌词：设置 → 桌面 → 悬浮歌词\n" +
                        "工具面板：设置 → 高级功能 → 工具面板\n" +
                        "插件：设置 → 外加工具");
                return Unit.INSTANCE;
            case 4: // 恢复出厂设置（二次确认）
                // Reset asks for a second confirmation. Cancel has no listener and only closes the
                // dialog, while Restore is wired to SettingsDialogListener with the activity and
                // code 1.
                new android.app.AlertDialog.Builder(r)
                        .setTitle("恢复出厂设置？")
                        .setMessage("桌面会回到刚装好的空白状态：\n" +
                                "· 1 个空窗口 + 空左栏（应用、分组要自己加，分屏也要自己选）\n" +
                                "· 外观主题、歌词、宠物、分屏开关、默认窗口全部回默认\n\n" +
                                "账号、会员、收款码不会动。\n\n恢复后桌面会重建一次。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("恢复", new SettingsDialogListener(r, 1))
                        .show();
                return Unit.INSTANCE;
            case 5: // 建议与反馈
                r.showMessage("建议与反馈",
                        "遇到问题 / 想要什么功能，直接发给小爪就行。\n也可以到官网 203.0.113.10 留言。");
                return Unit.INSTANCE;
            case 6: // 抖音主页
                // 优先用抖音 App 打开，打不开再走网页
                try {
                    // If no installed app handles the custom scheme, startActivity throws and the
                    // catch opens the web profile through openUrl instead.
                    Intent it = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("snssdk1128://user/profile/EXAMPLE_PROFILE_ID"));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    r.startActivity(it);
                } catch (Throwable e) { r.openUrl("https://www.iesdouyin.com/share/user/EXAMPLE_PROFILE_ID"); }
                return Unit.INSTANCE;
            case 7: // 官网
                r.openUrl("http://203.0.113.10");
                return Unit.INSTANCE;
            case 8: { // 扫码登录
                // The callback built with code 0 is given only to the poll task, not to the QR
                // worker.
                QrLoginCallback callback = new QrLoginCallback(r);
                // Every pixel size in this dialog is a dp value scaled by this density through
                // LyricHelper.roundScaled; for example, the 22 dp padding and corner radius.
                float density = r.getResources().getDisplayMetrics().density;
                Dialog dialog = new Dialog(r);
                // The title feature has to be requested before setContentView, because Android
                // rejects feature requests once content is added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout layout = new LinearLayout(r);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.setPadding(LyricHelper.roundScaled(density, 22), LyricHelper.roundScaled(density, 22),
                        LyricHelper.roundScaled(density, 22), LyricHelper.roundScaled(density, 16));
                GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{-233563605, -233826522, -233106384});
                background.setCornerRadius(LyricHelper.roundScaled(density, 22));
                background.setStroke(LyricHelper.roundScaled(density, 1), 872415231);
                layout.setBackground(background);
                TextView title = new TextView(r);
                title.setText("扫码登录");
                title.setTextSize(20.0F);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                layout.addView(title);
                TextView subtitle = new TextView(r);
                subtitle.setText("手机扫一扫，确认后车机自动登录");
                subtitle.setTextSize(12.5F);
                subtitle.setTextColor(-1711276033);
                subtitle.setGravity(Gravity.CENTER);
                subtitle.setPadding(0, LyricHelper.roundScaled(density, 4), 0, LyricHelper.roundScaled(density, 12));
                layout.addView(subtitle);
                // The QR view starts empty. The QR worker and the poll task both receive this view
                // and the density.
                ImageView qrView = new ImageView(r);
                layout.addView(qrView, new LinearLayout.LayoutParams(LyricHelper.roundScaled(density, 240),
                        LyricHelper.roundScaled(density, 240)));
                // The QR worker and poll task both receive this status label, so it starts with a
                // generating message.
                TextView status = new TextView(r);
                status.setText("正在生成二维码…");
                status.setTextSize(13.0F);
                status.setTextColor(-855638017);
                status.setGravity(Gravity.CENTER);
                status.setPadding(0, LyricHelper.roundScaled(density, 12), 0, 0);
                layout.addView(status);
                TextView cancel = new TextView(r);
                cancel.setText("取消");
                cancel.setTextSize(13.5F);
                cancel.setGravity(Gravity.CENTER);
                cancel.setTextColor(-1711276033);
                cancel.setPadding(0, LyricHelper.roundScaled(density, 10), 0, 0);
                // The cancel label is a plain TextView made clickable through
                // ClickHandler3, which is given code 3 and the dialog.
                cancel.setOnClickListener(new ClickHandler3(3, dialog));
                layout.addView(cancel);
                dialog.setContentView(layout);
                Window window = dialog.getWindow();
                // getWindow can return null; in that case the dialog keeps its default background,
                // size and dim.
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Width is fixed at 340 dp scaled by density, and height wraps the content.
                    // The transparent window background lets the rounded gradient show at its
                    // corners.
                    window.setLayout(LyricHelper.roundScaled(density, 340), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setDimAmount(0.6F);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                // These three holders are the state shared by the QR worker, the poll task and the
                // dismiss listener. sessionRef starts as an empty string, activeRef starts true,
                // and pollRef is left unset.
                ObjectHolder sessionRef = new ObjectHolder();
                sessionRef.value = "";
                BooleanHolder activeRef = new BooleanHolder();
                activeRef.value = true;
                IntRef pollRef = new IntRef();
                // The dismiss listener gets the same activeRef instance and handler that the two
                // tasks receive, so all three work from one flag.
                dialog.setOnDismissListener(new DismissCallback(activeRef, handler));
                dialog.show();
                // 后台生成二维码，1.5 秒后开始轮询登录结果
                new Thread(new LoginQrTask(handler, activeRef, status, sessionRef, qrView, density)).start();
                // The poll task is posted to the main-looper handler, with the same holders,
                // views, dialog and callback the worker uses, plus a trailing 1.
                handler.postDelayed(new QrPollTask(activeRef, sessionRef, handler, status, dialog, callback,
                        pollRef, qrView, density, 1), 1500L);
                return Unit.INSTANCE;
            }
            case 9:
                // Starts BackgroundTask with code 1 on a new thread, so the menu action returns at
                // once.
                new Thread(new BackgroundTask(1, r)).start();
                return Unit.INSTANCE;
            case 10: // 卡密激活
                // The edit dialog opens empty, with a hint showing the key format, and is handled
                // by SettingsCallback code 1.
                SettingsActivity.showEditDialog(r, "卡密激活", "",
                        "粘贴你买到的卡密，例如 ABCD-EFGH-IJKL", new SettingsCallback(r, 1));
                return Unit.INSTANCE;
            case 11: // 会员中心
                try {
                    r.startActivity(new Intent(r, dev.selsanor.launcher.account.PayActivity.class));
                } catch (Throwable e) { r.showToast("打不开会员中心：" + e.getMessage()); }
                return Unit.INSTANCE;
            case 12:
                // Signs out by blanking the token, id, name and info, then re-renders
                // accountSection so the screen shows the cleared state.
                r.getAppState().setLoginToken("");
                r.getAppState().setLoginPhone("");
                r.getAppState().setLoginLevel("");
                r.getAppState().setLoginExpire("");
                r.showPage(r.currentPage);
                return Unit.INSTANCE;
            case 13: // 设置自启动
                AutoStartSettings.openAutoStartSettings(r);
                return Unit.INSTANCE;
            case 14: // 应用信息
                try {
                    // Opens the system app-details page through a package: URI built from this
                    // app's package name; any failure is ignored silently.
                    r.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(android.net.Uri.parse("package:" + r.getPackageName())));
                } catch (Throwable ignored) {}
                return Unit.INSTANCE;
            case 15: { // 设置云端识别地址
                // The dialog opens prefilled with the stored URL, and a null read is turned into
                // an empty string; the result goes to SettingsCallback code 18.
                String cur = r.getAppState().prefs.getString("asr_url", "");
                SettingsActivity.showEditDialog(r, "云端识别地址",
                        cur == null ? "" : cur,
                        "例如 http://1.2.3.4:8899/asr　（留空＝只用本地）",
                        new app.core.SettingsCallback(r, 18));
                return Unit.INSTANCE;
            }
            case 16: { // 粘贴云端口令
                // Same pattern for the token: prefilled from asr_token, with null turned into an
                // empty string, and the result handled by SettingsCallback code 19.
                String cur = r.getAppState().prefs.getString("asr_token", "");
                SettingsActivity.showEditDialog(r, "云端口令",
                        cur == null ? "" : cur,
                        "服务器端设的 TOKEN，没设就留空",
                        new app.core.SettingsCallback(r, 19));
                return Unit.INSTANCE;
            }
            case 17: // 应用信息
                try {
                    r.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(android.net.Uri.parse("package:" + r.getPackageName())));
                } catch (Throwable ignored) {}
                return Unit.INSTANCE;
            case 18: { // 设置唤醒词
                // The field is prefilled with the current wake word and the cursor is put at the
                // end; for example, a 4-character word gives selection 4.
                final EditText et = new EditText(r);
                et.setText(r.getAppState().getVoiceWakeWord());
                et.setSelection(et.getText().length());
                et.setHint("比如：小爪同学");
                FrameLayout box = new FrameLayout(r);
                // The FrameLayout adds 24 dp side padding and 8 dp top padding around the field.
                // dpToPx returns a float, which is truncated to int.
                box.setPadding((int) UiUtilsKt.dpToPx(r, 24.0F), (int) UiUtilsKt.dpToPx(r, 8.0F),
                        (int) UiUtilsKt.dpToPx(r, 24.0F), 0);
                box.addView(et);
                // Save passes the field and activity to DialogClickListener code 3; Cancel has no
                // listener and only closes the dialog.
                new android.app.AlertDialog.Builder(r)
                        .setTitle("唤醒词")
                        .setView(box)
                        .setPositiveButton("保存", new DialogClickListener(et, r, 3))
                        .setNegativeButton("取消", null)
                        .show();
                return Unit.INSTANCE;
            }
            case 19: // 打开小爪同学
                // launchVoiceApp returning false is reported to the user as the voice app not
                // being installed.
                if (!SettingsActivity.launchVoiceApp(r)) {
                    r.showToast("还没装「小爪同学」");
                }
                return Unit.INSTANCE;
            case 20: // 唤醒语音助手
                // 通过广播交给语音 app 的 WakeReceiver
                try {
                    // The intent names both the component class and the package, so only that
                    // receiver is addressed. A missing voice app throws here, as sendBroadcast to
                    // it would not; the toast shows as soon as sendBroadcast returns.
                    r.getPackageManager().getPackageInfo("dev.selsanor.voice", 0);
                    r.sendBroadcast(new Intent("dev.selsanor.voice.WAKE")
                            .setClassName("dev.selsanor.voice", "dev.selsanor.voice.WakeReceiver")
                            .setPackage("dev.selsanor.voice"));
                    r.showToast("已叫它出来");
                } catch (Throwable e) { r.showToast("还没装「小爪同学」"); }
                return Unit.INSTANCE;
            default:
                return r.getSharedPreferences("settings_fold", Context.MODE_PRIVATE);
        }
    }
}
