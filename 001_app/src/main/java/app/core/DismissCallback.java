/*
 * A dialog dismiss listener. It sets the shared flag to false and drops every pending callback and
 * message on the given handler, because a null token matches all of them, so work queued for the
 * dialog stops.
 */
package app.core;

import android.content.DialogInterface;
import android.os.Handler;

public final class DismissCallback implements DialogInterface.OnDismissListener {
  public final BooleanHolder alive;
  public final Handler uiHandler;

  public DismissCallback(BooleanHolder alive, Handler uiHandler) {
    this.alive = alive;
    this.uiHandler = uiHandler;
  }

  @Override
  public final void onDismiss(DialogInterface it) {
    BooleanHolder flag = alive;
    LyricHelper.checkParameterNotNull(flag, "$alive");
    Handler handler = uiHandler;
    LyricHelper.checkParameterNotNull(handler, "$ui");
    flag.value = false;
    handler.removeCallbacksAndMessages(null);
  }
}
