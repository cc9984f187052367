/*
 * Panel item identified only by its type string, with equality, hash code and text form all taken
 * from that one field, so two widgets with the same type are equal and hash alike as set or map
 * keys.
 */
package app.core;

public final class Widget extends SlotContent {
    public final String type;

    public Widget(String type) {
        LyricHelper.checkParameterNotNull(type, "type");
        this.type = type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Widget) {
            return LyricHelper.equalsNullable(this.type, ((Widget) obj).type);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public final String toString() {
        return "Widget(type=" + this.type + ")";
    }
}
