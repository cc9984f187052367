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

  public TextUpdater(TextView state, int kind) {
    this.kind = kind;
    this.state = state;
  }

  @Override
  public final void run() {
    TextView state = this.state;
    switch (this.kind) {
      case 0:
        int defaultFlag = SettingsActivity.defaultFlag;
        if (state != null) {
          state.setText("检查失败（网络 / 服务器）");
          return;
        }
        return;
      default:
        int i = SettingsActivity.defaultFlag;
        LyricHelper.checkParameterNotNull(state, "$state");
        state.setText("安装中…");
        return;
    }
  }
}
