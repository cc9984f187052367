/*
 * Writes an install-status text chosen by kind: kind 0 shows a check-failure message and skips a
 * null view, while any other kind requires a view and shows an installing message.
 */
package app.core;

import android.widget.TextView;

import dev.selsanor.launcher.settings.SettingsActivity;

public final class TextUpdater implements Runnable {
  public final int kind;
  public final TextView state;

  public TextUpdater(TextView textView, int i) {
    this.kind = i;
    this.state = textView;
  }

  @Override
  public final void run() {
    TextView setText = this.state;
    switch (this.kind) {
      case 0:
        int defaultFlag = SettingsActivity.defaultFlag;
        if (setText != null) {
          setText.setText("检查失败（网络 / 服务器）");
          return;
        }
        return;
      default:
        int i = SettingsActivity.defaultFlag;
        LyricHelper.checkParameterNotNull(setText, "$state");
        setText.setText("安装中…");
        return;
    }
  }
}
