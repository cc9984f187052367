/*
 * Click handler whose only effect is reading the static AppDrawer.cachedItems list.
 */
package app.core;

import java.util.List;

// 点击不做任何事，只读一下缓存的应用列表。
public final class NoopClickListener implements android.view.View.OnClickListener {
  @Override public void onClick(android.view.View v) {
    List list = AppDrawer.cachedItems;
  }
}
