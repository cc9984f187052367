/*
 * Reports a failed download or install in a status TextView and leaves the view untouched on
 * success; the view is checked non-null before success is read.
 */
package app.core;

import android.widget.TextView;

public final class DownloadStatusRunnable implements Runnable {
  public final boolean success;
  public final TextView statusView;

  public DownloadStatusRunnable(boolean success, TextView textView) {
    this.success = success;
    this.statusView = textView;
  }

  @Override
  public final void run() {
    TextView textView = statusView;
    LyricHelper.checkParameterNotNull(textView, "$state");
    if (!success) {
      textView.setText("下载或安装失败");
    }
  }
}
