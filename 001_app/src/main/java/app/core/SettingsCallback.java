/*
 * Turns one change on the settings screen into a stored preference plus any side effect it needs
 * right away. Each instance is built with an activity and a mode number. Each call to apply2 uses
 * the mode to pick the key in the activity's app-state preferences that receives the value. It
 * then may follow up with a toast, a volume or brightness update, a system settings page, a
 * background membership task or a recreate of the activity. Every branch ends by returning
 * ShellChannel.UNIT, so callers get nothing back beyond those side effects.
 */
package app.core;

import android.view.Window;

import dev.selsanor.launcher.settings.SettingsActivity;

import java.util.Locale;
import kotlin.text.StringsKt;

/**
 * One instance serves one control. The mode fixed at construction lets the same class back every
 * switch, slider, picker and text field on the settings screen.
 */
public final class SettingsCallback extends AbstractAction implements LineAccessor {
    /**
     * Selects the branch in apply2. Values 1 to 25 have their own case; every other value,
     * including 0 and negatives, falls to the default voice-wake branch.
     */
    public final int mode;
    /**
     * All preference reads and writes go through this activity's getAppState(), and toasts and
     * recreates are shown on it.
     */
    public final SettingsActivity activity;

    public SettingsCallback(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The runtime type of value must match the mode: Boolean for switches, Number for sliders and
     * pickers, String for text fields. A mismatch throws ClassCastException, and a null Boolean or
     * Number throws NullPointerException when unboxed.
     */
    @Override
    public Object apply2(Object value) {
        // Each mode handles one settings control; value is that control's new state.
        switch (mode) {
            // Stores the always-on voice wake flag first, then sends the voice config with the
            // current wake word and the new flag, so the stored flag and the config that was sent
            // agree. The toast reads the wake word again so the "on" message can name it.
            default: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putBoolean("voice_wake_on", v).apply();
                activity.sendVoiceConfig(activity.getAppState().getVoiceWakeWord(), v);
                activity.showToast(v
                        ? "常驻监听已开：喊「" + activity.getAppState().getVoiceWakeWord() + "」就能叫它；不想它自己冒出来就关掉"
                        : "常驻监听已关：只有长按左下爪印才会叫出「小爪同学」");
                return ShellChannel.UNIT;
            }
            case 1: {
                String raw = (String) value;
                LyricHelper.checkParameterNotNull(raw, "raw");
                // Trimming and upper-casing with Locale.ROOT make the code the same whatever the
                // device language; for example "  ab12 " becomes "AB12".
                String code = kotlin.text.StringsKt.trim(raw).toString().toUpperCase(Locale.ROOT);
                LyricHelper.requireNonNullMessage(code, "toUpperCase(...)");
                // A code that is empty after trimming, such as "   ", only shows a toast and
                // starts no task.
                if (code.length() == 0) {
                    int i = SettingsActivity.defaultFlag;
                    SettingsActivity settings = activity;
                    settings.showToast("卡密不能为空");
                } else {
                    // The membership work runs on a new plain thread, so apply2 returns at once.
                    // MembershipTask receives the activity, the normalized code and the constant
                    // 1.
                    new Thread(new MembershipTask(activity, code, 1)).start();
                }
                return ShellChannel.UNIT;
            }
            case 2: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                // Stores the boot-launch flag. Only switching on tries to open the system
                // auto-start page. The toast wording depends on whether openAutoStartSettings
                // reported finding that page, and switching off shows nothing.
                UiUtils.putBoolean(activity.getAppState().prefs, "boot_launch", v);
                if (v) {
                    SettingsActivity settings = activity;
                    settings.showToast(AutoStartSettings.openAutoStartSettings(settings)
                            ? "在系统页里把小爪设为「允许自启动」"
                            : "没找到自启动页，去应用详情里放开后台限制");
                }
                return ShellChannel.UNIT;
            }
            case 3: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                // Volume is applied right away only when the feature is switched on; switching it
                // off just stores false.
                UiUtils.putBoolean(activity.getAppState().prefs, "vol_mem_on", v);
                if (v) {
                    LyricHelper.restoreVolume(activity);
                }
                return ShellChannel.UNIT;
            }
            case 4: {
                int lv = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                // Stores the chosen level and calls applyVolume every time, unlike mode 3, which
                // calls it only when switching on.
                activity.getAppState().prefs.edit().putInt("vol_mem_level", lv).apply();
                LyricHelper.restoreVolume(activity);
                return ShellChannel.UNIT;
            }
            case 5: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putBoolean("auto_bright", v).apply();
                // After the flag is stored, applyBrightness is tried first. When it returns false,
                // window-level brightness is applied instead, so one of the two paths always runs.
                // getWindow is null-checked before that fallback.
                if (!LyricHelper.applySystemBrightness(activity)) {
                    Window window = activity.getWindow();
                    LyricHelper.requireNonNullMessage(window, "getWindow(...)");
                    LyricHelper.applyWindowBrightness(window);
                }
                return ShellChannel.UNIT;
            }
            case 6: {
                int idx = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                SettingsActivity activity = this.activity;
                PrefsStore prefs = activity.getAppState();
                // Mode 6 receives a picker index, not a brightness. Indexes 0 to 5 map through
                // this table, so idx 2 gives 110 and idx 5 gives 255. Any other index throws
                // ArrayIndexOutOfBoundsException before anything is stored.
                int v = new Integer[]{25, 60, 110, 160, 210, 255}[idx].intValue();
                prefs.prefs.edit().putInt("bright_level", v).apply();
                // Same fallback as mode 5: window brightness is set only when applyBrightness
                // returns false.
                if (!LyricHelper.applySystemBrightness(activity)) {
                    Window window = activity.getWindow();
                    LyricHelper.requireNonNullMessage(window, "getWindow(...)");
                    LyricHelper.applyWindowBrightness(window);
                }
                return ShellChannel.UNIT;
            }
            case 7: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                // Modes 7 and 10 to 16 store the integer exactly as given, with no range check and
                // no immediate reapply.
                activity.getAppState().prefs.edit().putInt("glass_strength", v).apply();
                return ShellChannel.UNIT;
            }
            case 8: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                UiUtils.putBoolean(activity.getAppState().prefs, "top_bar", v);
                // Modes 8 and 9 store the bar flag. Their "off" toast says the change takes effect
                // after returning to the desktop.
                activity.showToast(v ? "顶部状态栏已打开" : "顶部状态栏已关闭，回桌面生效");
                return ShellChannel.UNIT;
            }
            case 9: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                UiUtils.putBoolean(activity.getAppState().prefs, "bottom_bar", v);
                activity.showToast(v ? "底部播放条已打开" : "底部播放条已关闭，回桌面生效");
                return ShellChannel.UNIT;
            }
            case 10: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("bg_color_idx", v).apply();
                return ShellChannel.UNIT;
            }
            case 11: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("accent_idx", v).apply();
                return ShellChannel.UNIT;
            }
            case 12: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("settings_text_color", v).apply();
                return ShellChannel.UNIT;
            }
            case 13: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("glass_color", v).apply();
                return ShellChannel.UNIT;
            }
            case 14: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("paw_color", v).apply();
                return ShellChannel.UNIT;
            }
            case 15: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("corner_style", v).apply();
                return ShellChannel.UNIT;
            }
            case 16: {
                int v = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                activity.getAppState().prefs.edit().putInt("border_color", v).apply();
                return ShellChannel.UNIT;
            }
            case 17: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                // The floating lyric flag goes through setFloatingLyric on the app state rather
                // than a direct preference write.
                activity.getAppState().setFloatingLyric(v);
                return ShellChannel.UNIT;
            }
            case 18: {
                String v = (String) value;
                LyricHelper.checkParameterNotNull(v, "v");
                int i = SettingsActivity.defaultFlag;
                // The URL is saved even when blank. A blank value gets the toast saying cloud
                // recognition is off; anything else gets the toast saying it is saved.
                activity.getAppState().prefs.edit().putString("asr_url", v).apply();
                activity.showToast(StringsKt.isBlank(v) ? "已关闭云端识别" : "已保存，回桌面生效");
                // The preference is already written, so if recreate throws, the error is dropped
                // and the saved value stays; apply2 still returns normally.
                try {
                    activity.recreate();
                } catch (Throwable th) {
                }
                return ShellChannel.UNIT;
            }
            case 19: {
                String v = (String) value;
                LyricHelper.checkParameterNotNull(v, "v");
                int i = SettingsActivity.defaultFlag;
                // Stores the token as given, then shows a fixed toast and makes the same guarded
                // recreate as mode 18.
                activity.getAppState().prefs.edit().putString("asr_token", v).apply();
                activity.showToast("已保存");
                try {
                    activity.recreate();
                } catch (Throwable th) {
                }
                return ShellChannel.UNIT;
            }
            case 20: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                UiUtils.putBoolean(activity.getAppState().prefs, "plain_desktop", v);
                // The toast says which desktop layout returning home will show for the chosen
                // setting.
                activity.showToast(v ? "回桌面就是图标网格" : "回桌面是分屏格子（普通手机上格子用不了）");
                return ShellChannel.UNIT;
            }
            case 21: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                UiUtils.putBoolean(activity.getAppState().prefs, "split_chips_shown", v);
                return ShellChannel.UNIT;
            }
            case 22: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                // The switch means "dock shown", so its negation is stored: on writes
                // dock_hidden=false, off writes true.
                UiUtils.putBoolean(activity.getAppState().prefs, "dock_hidden", !v);
                return ShellChannel.UNIT;
            }
            case 23: {
                int base = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                // The picker index is offset by 4 and passed to clampInt with bounds 4 and 6;
                // index 0 gives 4 and index 2 gives 6.
                activity.getAppState().prefs.edit()
                        .putInt("dock_slots", LyricHelper.clampInt(base + 4, 4, 6))
                        .apply();
                return ShellChannel.UNIT;
            }
            case 24: {
                boolean v = ((Boolean) value).booleanValue();
                int i = SettingsActivity.defaultFlag;
                UiUtils.putBoolean(activity.getAppState().prefs, "mic_bubble_on", v);
                activity.showToast(v ? "悬浮麦克风已打开，回桌面可以拖动它" : "悬浮麦克风已关闭");
                return ShellChannel.UNIT;
            }
            case 25: {
                int idx = ((Number) value).intValue();
                int i = SettingsActivity.defaultFlag;
                // Only index 1 means centered; any other index, not just 0, stores false. The
                // toast reads the key back and sees the new value, because the editor's apply
                // updates the in-memory preferences before returning.
                activity.getAppState().prefs.edit().putBoolean("lyric_center", idx == 1).apply();
                activity.showToast(activity.getAppState().prefs.getBoolean("lyric_center", false)
                        ? "歌词已居中"
                        : "歌词已靠左");
                return ShellChannel.UNIT;
            }
        }
    }
}
