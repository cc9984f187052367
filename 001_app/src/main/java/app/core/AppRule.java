/*
 * Immutable rule pairing a list of modes with a library and a label. Equality and hash use all
 * three fields. The constructor checks only library and label for null, but hashCode calls
 * modes.hashCode, so hashing needs a non-null list. Modes are compared with the list's own equals.
 */
package app.core;

import java.util.List;

public final class AppRule {
    public final List modes;
    public final String library;
    public final String label;

    public AppRule(List modes, String library, String label) {
        LyricHelper.checkParameterNotNull(library, "library");
        LyricHelper.checkParameterNotNull(label, "label");
        this.modes = modes;
        this.library = library;
        this.label = label;
    }

    @Override
    public final String toString() {
        return "Rule(modes=" + this.modes + ", library=" + this.library + ", label=" + this.label + ")";
    }

    @Override
    public final int hashCode() {
        return (((this.modes.hashCode() * 31) + this.library.hashCode()) * 31) + this.label.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppRule)) {
            return false;
        }
        AppRule appRule = (AppRule) other;
        return LyricHelper.areEqual(this.modes, appRule.modes) && LyricHelper.areEqual(this.library, appRule.library) && LyricHelper.areEqual(this.label, appRule.label);
    }
}
