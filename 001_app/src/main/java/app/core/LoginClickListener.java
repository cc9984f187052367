/*
 * The "刷新会员状态" button of LoginActivity (kind 0, the only kind): asks me.ashx for the stored
 * token's account on a new thread (UserInfoTask mode 0), which shows the answer in the status line.
 */
package app.core;

import android.view.View;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.account.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int kind;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        SelsaNorApp app = LyricHelper.appOf(activity);
        activity.status.setText("查询中…");
        new Thread(new UserInfoTask(activity, app.getConfig().getLoginToken(), app)).start();
    }
}
