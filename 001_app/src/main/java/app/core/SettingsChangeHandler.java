/*
 * A settings callback whose apply2 writes a new value into a shared holder and into the given
 * preferences. Mode 0 takes a number as the update channel, stores it under "channel" and shows a
 * toast naming the chosen channel. Other modes take a string, trim it, store it under "qq" and
 * recreate the activity so the page shows the new value.
 */
package app.core;

import android.content.SharedPreferences;

import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.Serializable;

/**
 * 设置页回调，按 mode 分派：
 * mode == 0 → 切换更新通道
 * 其他 → 写入 QQ 并重建页面
 */
public final class SettingsChangeHandler extends AbstractAction implements LineAccessor {
    public final int mode;
    public final Object ref;
    public final SharedPreferences prefs;
    public final SettingsActivity activity;

    public SettingsChangeHandler(Object ref,
                          SharedPreferences prefs,
                          SettingsActivity activity, int mode) {
        super();
        this.mode = mode;
        this.ref = ref;
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final Object apply2(Object obj) {
        switch (this.mode) {
            case 0: {
                // ref must be an IntRef in mode 0 and an ObjectHolder in other modes; a mismatched
                // type throws ClassCastException.
                int c = ((Number) obj).intValue();
                ((IntRef) ref).value = c;
                prefs.edit().putInt("channel", c).apply();
                // Only 0 gets the release-channel message; any other value, such as 1, gets the
                // test-channel message.
                String msg = (c == 0) ? "已切到正式版通道" : "已切到测试版通道（更新更勤，可能不稳）";
                SettingsActivity act = this.activity;
                act.showToast( msg);
                return ShellChannel.UNIT;
            }
            default: {
                String q = (String) obj;
                LyricHelper.checkParameterNotNull(q, "v");
                String trimmed = kotlin.text.StringsKt.trim(q).toString();
                ObjectHolder holder = (ObjectHolder) ref;
                holder.value = trimmed;
                // The trimmed value is written, so an input of " 123 " stores "123".
                this.prefs.edit().putString("qq", (String) holder.value).apply();
                SettingsActivity act2 = activity;
                // Errors from recreate are swallowed, and by this point apply has already queued
                // the preference write.
                try {
                    act2.recreate();
                } catch (Throwable e) {}
                return ShellChannel.UNIT;
            }
        }
    }
}
