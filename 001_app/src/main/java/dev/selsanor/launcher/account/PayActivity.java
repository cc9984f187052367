/*
 * The membership screen ("会员中心"), started from settings (SettingsMenuAction 11). Plan buttons
 * (ClickHandler4 kind 1) create a pay order through RunnableTask kind 1; the reply (DesktopTask
 * kind 6) shows the order's QR code in qrBox and the amount in statusText, then PaymentPollStarter /
 * OrderStatusChecker poll the order on handler until it is paid or the tries run out. Closing the
 * screen stops the polling.
 */
package dev.selsanor.launcher.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ClickHandler3;
import app.core.ClickHandler4;
import app.core.LyricHelper;
import app.core.PrefsStore;
import com.google.zxing.common.BitMatrix;

public class PayActivity extends Activity {
    /** Read by the callers; their values are unused. */
    public static int flags;
    public static int FOREVER_DAYS;

    /** The plans offered: days and label. */
    static final int[] PLAN_DAYS = {30, 365};
    static final String[] PLAN_NAMES = {"月度会员（30 天）", "年度会员（365 天）"};

    public TextView statusText;
    public ViewGroup qrBox;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** A black-on-white QR code of text, 512 px square. */
    public static Bitmap makeQrBitmap(String text) {
        BitMatrix m = LyricHelper.encodeQr(text, 512, 512, null);
        int w = m.getWidth(), h = m.getHeight();
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y * w + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    public final PrefsStore getSession() {
        return LyricHelper.appOf(this).getConfig();
    }

    public final int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /** Shown in qrBox when the order's QR payload cannot be drawn. */
    public final void showQrError() {
        qrBox.removeAllViews();
        TextView t = new TextView(this);
        t.setText("二维码生成失败，请稍后再试");
        t.setTextColor(0xFFFF8A80);
        t.setGravity(17);
        qrBox.addView(t, new FrameLayout.LayoutParams(-1, dp(250), 17));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF10151C);
        root.setPadding(dp(32), dp(24), dp(32), dp(24));
        TextView title = new TextView(this);
        title.setText("会员中心");
        title.setTextSize(24f);
        title.setTextColor(0xFFEAF6FF);
        root.addView(title);
        PrefsStore s = getSession();
        statusText = new TextView(this);
        statusText.setTextSize(15f);
        statusText.setTextColor(0xFF9FB2C8);
        statusText.setPadding(0, dp(10), 0, dp(10));
        statusText.setText(s.getLoginToken().length() == 0 ? "未登录：请先到 设置 → 账号 登录"
                : "当前：" + s.getLoginPhone() + "（" + ("vip".equals(s.getLoginLevel()) ? "会员" : "普通会员") + "）"
                + (s.getLoginExpire().length() > 0 ? "，到期 " + s.getLoginExpire() : ""));
        root.addView(statusText);
        LinearLayout plans = new LinearLayout(this);
        for (int i = 0; i < PLAN_DAYS.length; i++) {
            Button b = new Button(this);
            b.setText(PLAN_NAMES[i]);
            b.setOnClickListener(new ClickHandler4(this, PLAN_DAYS[i]));
            plans.addView(b, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        root.addView(plans);
        qrBox = new FrameLayout(this);
        root.addView(qrBox, new LinearLayout.LayoutParams(-1, -2));
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new ClickHandler3(2, this));
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
