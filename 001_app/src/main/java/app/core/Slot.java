/*
 * Immutable pair of a SlotContent and its Frame with value equality. A copy helper takes
 * replacement values plus a bit mask saying which fields to keep from the source slot.
 */
package app.core;

import androidx.annotation.NonNull;

// 布局中的一个格子：内容 + 位置框
public final class Slot {
    @NonNull
    public final SlotContent content;
    public final Frame frame;

    public Slot(@NonNull SlotContent content, Frame frame) {
        this.content = content;
        LyricHelper.checkParameterNotNull(content, "content");
        LyricHelper.checkParameterNotNull(frame, "frame");
        this.frame = frame;
    }

    @NonNull
    public static Slot copy(Slot slot, SlotContent content, Frame frame, int mask) {
        // Bit 1 keeps the old content and bit 2 keeps the old frame. Mask 3 clones the slot, mask
        // 2 takes the new content with the old frame, and mask 0 uses both arguments.
        if ((mask & 1) != 0) {
            content = slot.content;
        }
        if ((mask & 2) != 0) {
            frame = slot.frame;
        }
        slot.getClass();
        LyricHelper.checkParameterNotNull(content, "content");
        LyricHelper.checkParameterNotNull(frame, "frame");
        return new Slot(content, frame);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Slot) {
            Slot slot = (Slot) o;
            SlotContent content = slot.content;
            if (LyricHelper.equalsNullable(this.content, content)) {
                return LyricHelper.equalsNullable(frame, slot.frame);
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Combines as 31 × content hash + frame hash, matching equals on the same two fields.
        int result = content.hashCode();
        return frame.hashCode() + (result * 31);
    }

    @NonNull
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Slot(content=");
        sb.append(content).append(", frame=");
        sb.append(frame).append(')');
        return sb.toString();
    }
}
