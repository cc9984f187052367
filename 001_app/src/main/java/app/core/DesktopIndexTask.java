/*
 * Runs one of four jobs against a DesktopActivity, chosen by mode. Mode 0 resizes the embedded
 * display to the desktop's embed bounds. Mode 1 handles an app that has left its slot: it counts
 * retries and either re-posts a DesktopTask or marks the slot to stay on the card. Mode 2 sends a
 * media key, and any other mode hands index to DesktopActivity.expandSlot. The one index
 * field is a display index, a slot number or a key code, depending on mode. Instances are posted
 * as Runnables, so run happens later on whatever thread executes them.
 */
package app.core;

import android.content.Context;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.util.HashMap;

public final class DesktopIndexTask implements Runnable {
   /**
    * Selects the branch in run; any value other than 0, 1 or 2 takes the default branch.
    */
   public final int mode;
   public final DesktopActivity activity;
   public final int index;

   public DesktopIndexTask(DesktopActivity activity, int index, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.index = index;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            // Resize the embedded display to the current slot bounds
            DesktopActivity activity = this.activity;
            LyricHelper.checkParameterNotNull(activity, "this$0");
            RectF bounds;
            DisplayAttacher attacher;
            try {
               DesktopView desktop = activity.desktop;
               if (desktop == null) {
                  LyricHelper.throwUninitialized("desktop");
                  throw null;
               }
               bounds = desktop.embedBounds;
               // The negated comparison is also true for NaN, so zero, negative or NaN widths (an
               // unmeasured layout) never reach resize.
               if (!(bounds.width() > 0.0F)) {
                  return;
               }
               attacher = activity.surfaceManager();
            } catch (Throwable e) {
               return;
            }
            // A negative index is clamped to display 0, so an index of -1 resizes display 0.
            int displayIndex = this.index >= 0 ? this.index : 0;
            try {
               // The float bounds are truncated to int, so 799.6 x 480.2 becomes 799 x 480; any
               // exception from resize is swallowed.
               attacher.resize(displayIndex, (int) bounds.width(), (int) bounds.height());
            } catch (Throwable e) {
            }
            return;
         }
         case 1: {
            // An embedded app left its slot: retry a few times, then keep it on the card
            DesktopActivity activity = this.activity;
            LyricHelper.checkParameterNotNull(activity, "this$0");
            DesktopView desktop = activity.desktop;
            if (desktop == null) {
               LyricHelper.throwUninitialized("desktop");
               throw null;
            }
            int slot = this.index;
            SlotContent content = desktop.getItemAt(slot);
            AppInfo app;
            // Only AppInfo content is handled; an empty slot or other content leaves the task
            // doing nothing.
            if (content instanceof AppInfo) {
               app = (AppInfo) content;
            } else {
               app = null;
            }
            if (app != null) {
               DesktopView layout = activity.desktop;
               if (layout == null) {
                  LyricHelper.throwUninitialized("desktop");
                  throw null;
               }
               layout.clearSlotEmbed(slot);
               HashMap retries = activity.embedRetries;
               // The per-slot counter starts at 0 when absent. The first two escapes store 1 and
               // then 2 and re-post the embed; the third sees 2 and gives up.
               Integer count = (Integer) retries.get(slot);
               int attempts = count == null ? 0 : count;
               // On give-up the slot is set to stay on the card, and the retry counter is left as
               // it is here.
               if (attempts >= 2) {
                  activity.showToast("「" + app.label + "」不支持嵌进格子（已留在卡片上）");
                  DesktopView current = activity.desktop;
                  if (current == null) {
                     LyricHelper.throwUninitialized("desktop");
                     throw null;
                  }
                  current.setStayOnCard(slot, true);
               } else {
                  retries.put(slot, attempts + 1);
                  activity.showToast("「" + app.label + "」跑出来了，正在塞回格子");
                  View view = activity.desktop;
                  if (view == null) {
                     LyricHelper.throwUninitialized("desktop");
                     throw null;
                  }
                  // Re-embedding is retried through a DesktopTask of kind 2, posted on the desktop
                  // view 2500 ms later.
                  view.postDelayed(new DesktopTask(activity, slot, app, 2), 2500L);
               }
            }
            return;
         }
         case 2: {
            // Send a media key; fall back to the shell input command when dispatch is unavailable
            int keyCode = this.index;
            Context context = this.activity;
            LyricHelper.checkParameterNotNull(context, "this$0");
            // Stays true unless there is no AudioManager; result ends up as either that Boolean or
            // a Failure wrapping the thrown error.
            boolean dispatched = true;
            Object result;
            try {
               AudioManager audioManager = context.getSystemService(AudioManager.class);
               if (audioManager == null) {
                  dispatched = false;
               } else {
                  long uptimeMillis = SystemClock.uptimeMillis();
                  // The down (action 0) and up (action 1) events share one timestamp and have
                  // repeat count 0.
                  KeyEvent down = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, keyCode, 0);
                  KeyEvent up = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_UP, keyCode, 0);
                  audioManager.dispatchMediaKeyEvent(down);
                  audioManager.dispatchMediaKeyEvent(up);
               }
               result = dispatched;
            } catch (Throwable e) {
               result = new Failure(e);
            }
            // The fallback runs when no AudioManager exists or when dispatch threw; a dispatch
            // that completes never runs the shell command.
            if (!(Boolean) (result instanceof Failure ? Boolean.FALSE : result)) {
               try {
                  // Spawns "input keyevent <code>" and blocks the calling thread until that
                  // process exits; any error is ignored.
                  Runtime.getRuntime().exec(new String[]{"input", "keyevent", String.valueOf(keyCode)}).waitFor();
               } catch (Throwable e) {
               }
            }
            return;
         }
         default: {
            DesktopActivity activity = this.activity;
            LyricHelper.checkParameterNotNull(activity, "this$0");
            // A finishing activity is skipped, so the delayed index is never handled on an
            // activity that is closing.
            if (!activity.isFinishing()) {
               DesktopActivity.expandSlot(activity, this.index);
            }
            return;
         }
      }
   }
}
