/*
 * Runs its Action on every click and discards the result. kind is stored, but every case,
 * including default, makes the same execute call, so kind never changes what a click does.
 */
package app.core;

import android.view.View;

public final class RunActionClickListener implements View.OnClickListener {
   public final int kind;
   public final Action action;

   public RunActionClickListener(Action action, int kind) {
      this.kind = kind;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      Action action = this.action;
      switch (this.kind) {
         case 0:
            action.execute();
            return;
         case 1:
            action.execute();
            return;
         case 2:
            action.execute();
            return;
         case 3:
            action.execute();
            return;
         case 4:
            action.execute();
            return;
         case 5:
            action.execute();
            return;
         default:
            action.execute();
            return;
      }
   }
}
