/*
 * Action that either launches an app from the desktop or opens the weather-region dialog, chosen
 * by kind. Both activity and payload are cast according to kind, so the caller must pair them.
 * Kind 0 needs a DesktopActivity and an AppInfo, and any other kind needs a SettingsActivity and a
 * ObjectHolder. A mismatch throws ClassCastException.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.settings.SettingsActivity;

// kind 0：从桌面打开应用；其他：弹出天气地区设置对话框
public final class ActivityAction extends AbstractAction implements Action {
  public final int kind;
  public final Activity activity;
  public final Object payload;

  public ActivityAction(Activity activity, Object payload, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.payload = payload;
  }

  @Override
  public final Object execute() {
    switch (kind) {
      case 0:
        String pkg = ((AppInfo) payload).pkg;
        ((DesktopActivity) activity).launchPlainApp(pkg);
        return ShellChannel.UNIT;
      default:
        SettingsActivity s = (SettingsActivity) activity;
        EditText input = new EditText(s);
        // Fills the field with the saved weather_city value, or leaves it empty when none is
        // stored.
        String current = s.getAppState().prefs.getString("weather_city", "");
        if (current == null) current = "";
        input.setText(current);
        input.setHint("例如：中山 / 广州 / 上海");
        input.setSingleLine(true);
        int pad = (int) UiUtilsKt.dpToPx(s, 14);
        int padY = (int) UiUtilsKt.dpToPx(s, 10);
        // Uses 14 dp horizontal and 10 dp vertical padding.
        input.setPadding(pad, padY, pad, padY);
        AlertDialog.Builder builder = new AlertDialog.Builder(s);
        builder.setTitle("选择天气地区");
        builder.setView(input);
        builder.setNegativeButton("取消", null);
        // Cancel only dismisses the dialog. The neutral button hands the activity to
        // SettingsDialogListener with the argument 2. Save passes the input field, the activity
        // and the ObjectHolder payload to CitySaveListener.
        builder.setNeutralButton("立即刷新", new SettingsDialogListener(s, 2));
        builder.setPositiveButton("保存", new CitySaveListener(input, s, (ObjectHolder) payload));
        builder.show();
        return ShellChannel.UNIT;
    }
  }
}
