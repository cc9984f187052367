/*
 * Keeps a text label in step with a seek bar: each progress value picks the text from labels, and
 * only changes made by the user are passed to the Applier.
 */
package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarTextListener implements SeekBar.OnSeekBarChangeListener {

   public final TextView valueView;
   public final String[] labels;
   public final LineAccessor listener;

   public SeekBarTextListener(TextView valueView, String[] labels, LineAccessor listener) {
      this.valueView = valueView;
      this.labels = labels;
      this.listener = listener;
   }

   public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
      String text = "";
      // Progress outside 0..last index shows an empty string rather than throwing; for example,
      // progress 5 with three labels shows nothing.
      if (progress >= 0) {
        final String[] options = this.labels;
        if (progress <= kotlin.collections.ArraysKt.getLastIndex(options)) {
          text = options[progress];
        }
      }

      this.valueView.setText((CharSequence)text);
      // A setProgress call from code updates the text but never reaches the listener.
      if (fromUser) {
          Integer i = progress;
          this.listener.apply2(i);
      }
   }

   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
   }
}
