package app.core;

import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONObject;

/** 会员状态查询与兑换码激活：解析服务端返回的 level/expire 并写入 AppState。 */
public final class MembershipTask implements Runnable {
    public final int kind;
    public final SettingsActivity activity;

    public final String payload;

    public MembershipTask(SettingsActivity activity, String payload, int i) {
        this.kind = i;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String payload = this.payload;
        SettingsActivity activity = this.activity;
        switch (i) {
            case 0: {
                LyricHelper.checkParameterNotNull(activity, "this$0");
                Object parsed;
                try {
                    parsed = new JSONObject(payload == null ? "" : payload);
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                JSONObject joVerify = (JSONObject) (parsed instanceof Failure ? null : parsed);
                if (joVerify != null && joVerify.optBoolean("ok")) {
                    activity.getAppState().setLoginLevel(joVerify.optString("level", "normal"));
                    activity.getAppState().setLoginExpire(joVerify.optString("expire", ""));
                    activity.showToast("会员状态：" + SettingsActivity.planLabel(activity.getAppState().getLoginLevel()));
                    activity.showPage(activity.currentPage);
                } else {
                    String msg = joVerify != null ? joVerify.optString("msg") : null;
                    activity.showToast("查询失败：" + (msg != null ? msg : "网络错误"));
                }
                return;
            }
            case 1: {
                LyricHelper.checkParameterNotNull(activity, "this$0");
                LyricHelper.checkParameterNotNull(payload, "$code");
                Object response;
                try {
                    InputStream iIs = new URL(activity.apiBase + "redeem.ashx?token=" + URLEncoder.encode(activity.getAppState().getLoginToken(), "UTF-8") + "&code=" + URLEncoder.encode(payload, "UTF-8")).openStream();
                    LyricHelper.requireNonNullMessage(iIs, "openStream(...)");
                    Charset charset = Charsets2.UTF_8;
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iIs, charset), 8192);
                    response = UiUtilsKt.readAll(bufferedReader);
                } catch (Throwable e) {
                    response = new Failure(e);
                }
                String content = (String) (response instanceof Failure ? null : response);
                activity.runOnUiThread(new MembershipTask(activity, content, 2));
                return;
            }
            default: {
                LyricHelper.checkParameterNotNull(activity, "this$0");
                Object parsed;
                try {
                    parsed = new JSONObject(payload == null ? "" : payload);
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                JSONObject joActivate = (JSONObject) (parsed instanceof Failure ? null : parsed);
                // 兑换结果 {ok, level, expire, msg}
                if (joActivate != null && joActivate.optBoolean("ok")) {
                    activity.getAppState().setLoginLevel(joActivate.optString("level", "vip"));
                    activity.getAppState().setLoginExpire(joActivate.optString("expire", ""));
                    activity.showToast("激活成功，" + SettingsActivity.planLabel(activity.getAppState().getLoginLevel()) + "，到期：" + joActivate.optString("expire"));
                    activity.showPage(activity.currentPage);
                } else {
                    String msg2 = joActivate != null ? joActivate.optString("msg") : null;
                    activity.showToast("激活失败：" + (msg2 != null ? msg2 : "网络错误"));
                }
                return;
            }
        }
    }

}
