package app.core;

import dev.selsanor.launcher.settings.SettingsActivity;

/** 设置页检查更新：显示「检查中…」并启线程跑 UpdateChecker。 */
public final class AboutUpdateAction extends AbstractAction
        implements Action {
    public final SettingsActivity activity;
    public final long startTime;

    public AboutUpdateAction(SettingsActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public final Object execute() {
        SettingsActivity outer = this.activity;
        android.widget.TextView compBtn = outer.titleView;
        if (compBtn != null) compBtn.setText("检查中…");
        android.content.SharedPreferences cache = outer.getSharedPreferences("about", 0);
        new Thread(new UpdateChecker(
                outer, cache, startTime, compBtn)).start();
        return ShellChannel.UNIT;
    }
}
