package app.core;

// 两种点击都收起面板。
public final class ActionClickListener implements android.view.View.OnClickListener {
  public final int kind;
  public final AppDrawer owner;

  public ActionClickListener(AppDrawer cache, int i) {
    kind = i;
    owner = cache;
  }

  @Override
  public final void onClick(android.view.View v) {
    switch (kind) {
      case 0: {
        AppDrawer cache = this.owner;
        LyricHelper.checkParameterNotNull(cache, "this$0");
        cache.dismissPanel();
        return;
      }
      default: {
        AppDrawer cache = this.owner;
        LyricHelper.checkParameterNotNull(cache, "this$0");
        cache.dismissPanel();
        return;
      }
    }
  }
}
