/*
 * One Runnable class whose kind picks among six jobs, with owner, data and extra cast to different
 * types for each kind. Kind 1 loads an app icon, caches it and posts a kind 0 runnable to the
 * drawer's main handler, which sets it on an ImageView. Kind 2 starts an activity, and kind 3
 * marks a shared flag, gives haptic feedback and runs an action. Kind 4 removes a popup view and
 * fires its callback. Any other kind downloads an update APK, posting progress through
 * runOnUiThread, then installs it and reports the result.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dev.selsanor.launcher.automation.BootReceiver;
import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class TaskRunnable implements Runnable {
  /**
   * The casts in each branch must match what the creator passed for that kind, or a
   * ClassCastException follows.
   */
  public final int kind;
  public final Object owner;
  public final Object data;
  public final Object extra;

  public TaskRunnable(Object owner, Object data, Object extra, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.data = data;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
          AppDrawer owner = (AppDrawer) this.owner;
          LyricHelper.checkParameterNotNull(owner, "this$0");

          ImageView icon = (ImageView) extra;
          LyricHelper.checkParameterNotNull(icon, "$icon");
          Drawable ic = (Drawable) data;
          // A null drawable leaves the view unchanged, and exceptions from setImageDrawable are
          // swallowed.
          if (ic == null) return;
          try {
              icon.setImageDrawable(ic);
          } catch (Throwable ignored) {
          }
          return;
      }
      case 1: {
          AppDrawer owner = (AppDrawer) this.owner;
          LyricHelper.checkParameterNotNull(owner, "this$0");
          String pkg = (String) data;
          LyricHelper.checkParameterNotNull(pkg, "$pkg");
          ImageView icon = (ImageView) extra;
          LyricHelper.checkParameterNotNull(icon, "$icon");
          Object result;
          try {
              result = owner.context.getPackageManager().getApplicationIcon(pkg);
          } catch (Throwable t) {
              result = new Failure(t);
          }
          // Any throwable, such as a package that is not installed, ends up as a null icon.
          Drawable ico = result instanceof Failure ? null : (Drawable) result;
          // Only successful lookups are stored, so a failed package never gets a cache entry.
          if (ico != null) AppDrawer.iconCache.put(pkg, ico);
          // Posted even when the icon is null, and kind 0 then returns without touching the view.
          owner.mainHandler.post(new TaskRunnable(owner, ico, icon, 0));
          return;
      }
      case 2: {
          BootReceiver owner = (BootReceiver) this.owner;
          LyricHelper.checkParameterNotNull(owner, "this$0");
          Context context = (Context) data;
          LyricHelper.checkParameterNotNull(context, "$context");
          Intent go = (Intent) extra;
          LyricHelper.checkParameterNotNull(go, "$go");
          // A failed start is swallowed, and nothing is reported.
          try {
              context.startActivity(go);
          } catch (Throwable ignored) {
          }
          return;
      }
      case 3: {

          BooleanHolder fired = (BooleanHolder) owner;
          LyricHelper.checkParameterNotNull(fired, "$fired");
          View v = (View) data;
          LyricHelper.checkParameterNotNull(v, "$v");
          Action action = (Action) extra;
          LyricHelper.checkParameterNotNull(action, "$action");
          // The flag is set before the haptic feedback and the action, so it stays true even if
          // the action throws. Other code holding the same holder can see that the long press
          // fired.
          fired.value = true;
          v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
          action.execute();
          return;
      }
      case 4: {
          PopupMenuDialog owner = (PopupMenuDialog) this.owner;
          LyricHelper.checkParameterNotNull(owner, "this$0");
          android.widget.FrameLayout root = (android.widget.FrameLayout) extra;
          LyricHelper.checkParameterNotNull(root, "$c");
          // data holds the parent that root is removed from
          ViewGroup parent = (ViewGroup) data;
          // A null parent skips the removal, but the callback still runs.
          if (parent != null) {
              try {
                  parent.removeView(root);
              } catch (Throwable ignored) {
                  // ignore
              }
          }
          // then notify the callback
          Action cb = owner.callback;
          if (cb != null) cb.execute();
          return;
      }
      default: {
          SettingsActivity owner = (SettingsActivity) this.owner;
          int flag = SettingsActivity.defaultFlag;
          LyricHelper.checkParameterNotNull(owner, "this$0");
          String url = (String) data;
          LyricHelper.checkParameterNotNull(url, "$url");
          TextView state = (TextView) extra;
          LyricHelper.checkParameterNotNull(state, "$state");
          Object result;
          try {
              // FileOutputStream truncates any earlier copy of update.apk in the cache directory.
              File apk = new File(owner.getCacheDir(), "update.apk");
              URLConnection conn = new URL(url).openConnection();
              conn.connect();
              // When the length is unknown (-1) or zero, no progress updates are posted.
              long total = conn.getContentLengthLong();
              InputStream input = conn.getInputStream();
              try {
                  FileOutputStream output = new FileOutputStream(apk);
                  try {
                      // 64KB buffer
                      byte[] buf = new byte[65536];
                      int n;
                      long done = 0;
                      int pct = -1;
                      while (true) {
                          n = input.read(buf);
                          // read returns -1 at end of stream, which ends the loop.
                          if (n <= 0) break;
                          output.write(buf, 0, n);
                          done += n;
                          if (total > 0) {
                              // Posts only when the whole percent changes. With total 200000 bytes
                              // and full 64 KB chunks the values are 32, 65, 98 and finally 100.
                              int np = (int) (100 * done / total);
                              if (np != pct) {
                                  pct = np;
                                  owner.runOnUiThread(new RunnableTask(state, pct, 2));
                              }
                          }
                      }
                  } catch (Throwable t) {
                      // Each stream is closed with the pending throwable and the throwable is
                      // rethrown. The outermost catch turns it into a Failure, so installApk never
                      // runs after a failed download.
                      LyricHelper.closeWith(output, t);
                      throw t;
                  }
                  LyricHelper.closeWith(output, null);
              } catch (Throwable t) {
                  LyricHelper.closeWith(input, t);
                  throw t;
              }
              LyricHelper.closeWith(input, null);
              // Posted after both streams are closed and before installApk runs.
              owner.runOnUiThread(new TextUpdater(state, 1));
              result = owner.installApk(apk);
          } catch (Throwable t) {
              result = new Failure(t);
          }
          // False on any throwable, otherwise the Boolean that installApk returned.
          final boolean ok = !(result instanceof Failure) && ((Boolean) result).booleanValue();
          owner.runOnUiThread(new DownloadStatusRunnable(ok, state));
          return;
      }
    }
  }
}
