/*
 * Turns a view click into a call on the owning AppDrawer: the owner is passed to
 * LyricHelper.checkParameterNotNull and then its panel is dismissed.
 */
package app.core;

// 两种点击都收起面板。
public final class ActionClickListener implements android.view.View.OnClickListener {
  /**
   * Chosen at construction and only selects a switch branch, and both branches run the same steps.
   */
  public final int kind;
  public final AppDrawer owner;

  public ActionClickListener(AppDrawer owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(android.view.View v) {
    switch (kind) {
      case 0: {
        AppDrawer drawer = this.owner;
        LyricHelper.checkParameterNotNull(drawer, "this$0");
        drawer.dismissPanel();
        return;
      }
      default: {
        AppDrawer drawer = this.owner;
        LyricHelper.checkParameterNotNull(drawer, "this$0");
        drawer.dismissPanel();
        return;
      }
    }
  }
}
