/*
 * Immutable description of one menu entry: title, description, required and ok flags, and the
 * Action it carries. equals compares all five fields, using a null-tolerant comparison for the
 * object fields, and hashCode mixes the same fields in the same order with the usual 31
 * multiplier, so equal items hash alike.
 */
package app.core;

public final class MenuItem {

    public final String title;
    public final String description;
    public final boolean required;
    public final boolean ok;
    public final Action action;

    public MenuItem(String title, String description, boolean required, boolean ok, Action action) {
        this.title = title;
        this.description = description;
        this.required = required;
        this.ok = ok;
        this.action = action;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A different type or a different title fails before the remaining fields are checked.
        if (!(other instanceof MenuItem) || !LyricHelper.equalsNullable(this.title, ((MenuItem) other).title)) {
            return false;
        }
        if (!LyricHelper.equalsNullable(this.description, ((MenuItem) other).description)) {
            return false;
        }
        if (this.required != ((MenuItem) other).required) {
            return false;
        }
        if (this.ok != ((MenuItem) other).ok) {
            return false;
        }
        return LyricHelper.equalsNullable(this.action, ((MenuItem) other).action);
    }

    @Override
    public final int hashCode() {
        int result = this.title.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + Boolean.hashCode(this.required);
        result = result * 31 + Boolean.hashCode(this.ok);
        return result * 31 + this.action.hashCode();
    }

    @Override
    public final String toString() {
        return "Item(title=" + this.title + ", desc=" + this.description + ", required=" + this.required + ", ok=" + this.ok + ", action=" + this.action + ")";
    }
}
