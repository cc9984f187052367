/*
 * A single LineAccessor that applies one of several small transforms, chosen by its mode; shared
 * instances are kept in the static fields. Modes 1 to 5 each map their argument to a string or an
 * updated Snapshot, and any other mode returns the unit value.
 */
package app.core;

import android.content.pm.Signature;
import android.widget.LinearLayout;

public final class JoinTransform extends AbstractAction implements LineAccessor {

    public static final JoinTransform signatureChars = new JoinTransform(1);

    public static final JoinTransform touched = new JoinTransform(2);

    public static final JoinTransform slotContentName = new JoinTransform(3);

    public static final JoinTransform simpleName = new JoinTransform(4);

    public static final JoinTransform wordText = new JoinTransform(5);

    public static final JoinTransform ignoreLayout = new JoinTransform(6);

    public final int mode;

    public JoinTransform(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply2(Object a) {
        Object x;
        int i = this.mode;
        if (i == 1) {
            // Mode 1 returns the signature's characters as a string, as produced by
            // Signature.toCharsString.
            String charsString = ((Signature) a).toCharsString();
            LyricHelper.requireNonNullMessage(charsString, "toCharsString(...)");
            return charsString;
        } else if (i == 2) {
            Snapshot snapshot = (Snapshot) a;
            LyricHelper.checkParameterNotNull(snapshot, "it");
            // Mode 2 returns a copy of the snapshot stamped with the current wall-clock time; the
            // other copy arguments are passed as null together with 14.
            return Snapshot.copy(snapshot, System.currentTimeMillis(), null, null, null, 14);
        } else if (i == 3) {
            Slot cell = (Slot) a;
            LyricHelper.checkParameterNotNull(cell, "it");
            // Mode 3 names the runtime class of the slot's content.
            return cell.content.getClass().getSimpleName();
        } else if (i == 4) {
            return ((Class) a).getSimpleName();
        } else {
            if (i == 5) {
                WordTiming word = (WordTiming) a;
                LyricHelper.checkParameterNotNull(word, "it");
                return word.text;
            }
            // Every other mode, including 6, null-checks its LinearLayout argument and returns the
            // unit value.
            LyricHelper.checkParameterNotNull((LinearLayout) a, "<anonymous parameter 0>");
            x = ShellChannel.UNIT;
        }
        return x;
    }
}
