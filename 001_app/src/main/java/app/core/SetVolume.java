/*
 * Immutable request carrying a volume percentage, with no range check here; two requests are equal
 * exactly when their percents match.
 */
package app.core;

public final class SetVolume extends AutomationAction {
    public final int percent;

    public SetVolume(int percent) {
        this.percent = percent;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof SetVolume) && this.percent == ((SetVolume) other).percent;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.percent);
    }

    @Override
    public final String toString() {
        return "SetVolume(percent=" + this.percent + ")";
    }
}
