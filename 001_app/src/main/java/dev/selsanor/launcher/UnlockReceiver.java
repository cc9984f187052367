/*
 * Waits once for USER_UNLOCKED or BOOT_COMPLETED, unregisters itself and then retries
 * SelsaNorApp.init, registering the screen receiver when it succeeds; every other action is
 * ignored.
 */
package dev.selsanor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.core.LyricHelper;

public final class UnlockReceiver extends BroadcastReceiver {
   public final SelsaNorApp app;

   public UnlockReceiver(SelsaNorApp app) {
      this.app = app;
   }

   @Override
   public final void onReceive(Context c, Intent i) {
      SelsaNorApp app = this.app;
      LyricHelper.checkParameterNotNull(c, "c");
      LyricHelper.checkParameterNotNull(i, "i");
      if (LyricHelper.equalsNullable(i.getAction(), "android.intent.action.USER_UNLOCKED") || LyricHelper.equalsNullable(i.getAction(), "android.intent.action.BOOT_COMPLETED")) {
         try {
            // Unregistering before init means a second matching broadcast (unlock followed by
            // boot) does not reach this receiver again. A failed unregister is ignored.
            app.unregisterReceiver(this);
         } catch (Throwable ignored) {
         }

         // If init fails again, no receiver is left to retry it.
         if (app.init()) {
            ScreenEventReceiver r = new ScreenEventReceiver(app);
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_SCREEN_ON);
            f.addAction(Intent.ACTION_SCREEN_OFF);
            f.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               app.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
            } else {
               app.registerReceiver(r, f);
            }
         }
      }

   }
}
