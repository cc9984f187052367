/*
 * Shortcut entry that pairs an action kind with a label. Equality compares both fields, and the
 * hash mixes the kind's hash times 31 with the label's hash.
 */
package app.core;

public final class ShortcutItem extends DrawerItem {
    public final ShortcutAction kind;
    public final String label;

    public ShortcutItem(ShortcutAction kind, String label) {
        // Neither argument is checked for null.
        this.kind = kind;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShortcutItem)) {
            return false;
        }
        ShortcutItem shortcutItem = (ShortcutItem) obj;
        return this.kind == shortcutItem.kind && LyricHelper.equalsNullable(this.label, shortcutItem.label);
    }

    @Override
    public final int hashCode() {
        return this.label.hashCode() + (this.kind.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The text form is printed as Action(...), not under the class name.
        return "Action(kind=" + this.kind + ", label=" + this.label + ")";
    }
}
