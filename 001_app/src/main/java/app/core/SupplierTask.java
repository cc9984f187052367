/*
 * Runs a job that depends on kind: kind 0 sets a PawView's lastWidth to -1, invalidates it and
 * returns ShellChannel.UNIT, while any other kind returns the DisplayAttacher activity's
 * private "embed_deny" preferences.
 */
package app.core;

import android.content.Context;

public final class SupplierTask extends AbstractAction implements Action {
   public final int kind;
   public final Object owner;

   public SupplierTask(int kind, Object owner) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object execute() {
      switch (kind) {
         case 0:
            PawView view = (PawView) owner;
            view.lastWidth = -1.0F;
            view.invalidate();
            return ShellChannel.UNIT;
         default:
            DisplayAttacher attacher = (DisplayAttacher) owner;
            return attacher.activity.getSharedPreferences("embed_deny", Context.MODE_PRIVATE);
      }
   }
}
