/*
 * Runnable for a DesktopView whose kind picks one step: relayout, fire the pending timed action,
 * or commit.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

public final class DispatchRunnable implements Runnable {
  public final int kind;
  public final DesktopView owner;

  public DispatchRunnable(DesktopView layout, int i) {
    kind = i;
    owner = layout;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        owner.relayout();
        return;
      }
      case 1: {
        // 有挂起的计时才执行：置脏、清零计时、触发回调并重绘
        DesktopView desktop = owner;
        LyricHelper.checkParameterNotNull(desktop, "this$0");
        // A zero or negative pendingMillis means nothing is pending, and the reset to zero below
        // makes a second run a no-op.
        if (desktop.pendingMillis <= 0L) return;
        desktop.dirty = true;
        desktop.pendingMillis = 0L;
        Action cb = desktop.action;
        // The action may be null, and the view is invalidated either way.
        if (cb != null) cb.execute();
        desktop.invalidate();
        return;
      }
      default: {
        owner.commit();
        return;
      }
    }
  }
}
