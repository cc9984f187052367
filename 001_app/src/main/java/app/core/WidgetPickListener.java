/*
 * Turns the chosen dialog entry into a Widget and places it in the desktop slot captured at
 * construction. The clicked index must follow the order of widgets as shown in the dialog.
 */
package app.core;

import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.util.List;

public final class WidgetPickListener implements DialogInterface.OnClickListener {
  public final List widgets;
  public final DesktopActivity owner;
  public final int slot;

  public WidgetPickListener(List widgets, DesktopActivity owner, int slot) {
    this.widgets = widgets;
    this.owner = owner;
    this.slot = slot;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    DesktopActivity companion = DesktopActivity.current;
    List widgets = this.widgets;
    LyricHelper.checkParameterNotNull(widgets, "$widgets");
    DesktopActivity owner = this.owner;
    LyricHelper.checkParameterNotNull(owner, "this$0");
    WidgetKind widgetKind = (WidgetKind) widgets.get(which);
    DesktopView desktop = owner.desktop;
    // An uninitialised desktop raises an error instead of silently dropping the choice.
    if (desktop == null) {
      LyricHelper.throwUninitialized("desktop");
      throw null;
    }
    Widget widget = new Widget(widgetKind.getKey());
    owner.placeItem(slot, widget);
  }
}
