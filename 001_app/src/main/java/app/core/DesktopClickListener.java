/*
 * Forwards a dialog choice to the owning DesktopActivity: both mode values call onSlotSelected
 * with the slot captured at construction, and the clicked index is ignored.
 */
package app.core;

import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class DesktopClickListener implements DialogInterface.OnClickListener {
  public final int mode;
  public final int slot;
  public final DesktopActivity activity;

  public DesktopClickListener(DesktopActivity activity, int slot, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.slot = slot;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.mode) {
      case 0:
        DesktopActivity this0 = this.activity;
        // A null activity fails here, before any slot is selected.
        LyricHelper.checkParameterNotNull(this0, "this$0");
        this0.showSlotMenu(slot);
        return;
      default:
        DesktopActivity this1 = this.activity;
        LyricHelper.checkParameterNotNull(this1, "this$0");
        this1.showSlotMenu(slot);
        return;
    }
  }
}
