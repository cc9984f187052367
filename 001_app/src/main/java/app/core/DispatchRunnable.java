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
        DesktopView cell = owner;
        LyricHelper.checkParameterNotNull(cell, "this$0");
        if (cell.pendingMillis <= 0L) return;
        cell.dirty = true;
        cell.pendingMillis = 0L;
        Action cb = cell.action;
        if (cb != null) cb.execute();
        cell.invalidate();
        return;
      }
      default: {
        owner.commit();
        return;
      }
    }
  }
}
