/*
 * Immutable value pairing a display id, a window mode string and a task id, with equals, hashCode
 * and toString over all three fields.
 */
package app.core;

public final class WinInfo {
   public final int displayId;
   public final String mode;
   public final int taskId;

   /**
    * The constructor takes displayId, taskId, mode, unlike the field order used by toString and
    * equals, so positional callers must pass the task id second.
    */
   public WinInfo(int displayId, int taskId, String mode) {
      this.displayId = displayId;
      this.mode = mode;
      this.taskId = taskId;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WinInfo)) {
         return false;
      } else {
         WinInfo that = (WinInfo)other;
         if (this.displayId != that.displayId) {
            return false;
         } else if (!LyricHelper.areEqual(this.mode, that.mode)) {
            return false;
         } else {
            return this.taskId == that.taskId;
         }
      }
   }

   @Override
   public final int hashCode() {
      int result = Integer.hashCode(this.displayId);
      // mode is dereferenced directly here, so hashing requires a non-null mode.
      result = result * 31 + this.mode.hashCode();
      return result * 31 + Integer.hashCode(this.taskId);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("WinInfo(displayId=").append(this.displayId).append(", mode=").append(this.mode).append(", taskId=").append(this.taskId).append(')');
      return builder.toString();
   }
}
