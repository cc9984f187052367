/*
 * Immutable holder pairing a display label with an enabled flag and an Action; only the label is
 * null-checked.
 */
package app.core;

public final class LabeledOption {
   public final String label;
   public final boolean enabled;
   public final Action action;

   public LabeledOption(String label, boolean enabled, Action action) {
      LyricHelper.checkParameterNotNull(label, "label");
      this.label = label;
      this.enabled = enabled;
      this.action = action;
   }
}
