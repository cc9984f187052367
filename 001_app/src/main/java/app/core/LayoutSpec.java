/*
 * Immutable description of a split-screen layout: split mode and share, preset, column count and
 * weights, slots, dock, and margin, gap, outline and orientation flags. Instances come from three
 * places: the full constructor, a flag-driven constructor that substitutes defaults, or copy,
 * which keeps the receiver's values for masked fields. normalizedWeights turns the stored weights
 * into exactly columns fractions. toJson writes every field, including dock entries and slot
 * contents and frames, into an org.json object. equals and hashCode both cover all twelve fields.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;

// 布局蓝图：分屏模式、列数与列权重、槽位、停靠条及边距等显示选项，可序列化为 JSON。
public final class LayoutSpec {

    public final SplitMode mode;
    public final float splitPrimary;
    public final PresetKind preset;
    public final int columns;              // 槽位板块列数
    public final List<Float> weights;      // 每列权重，原样存储；取用时经 normalizedWeights() 校正
    /**
     * Slots are serialized in list order, and each slot and its content must be non-null because
     * toJson dereferences them.
     */
    public final List<Slot> slots;
    public final DockSpec dock;            // 停靠条
    /**
     * copy never replaces marginDp, gapDp or showOutlines; they always come from the receiver.
     */
    public final int marginDp;
    public final int gapDp;
    public final boolean showOutlines;
    public final boolean topVertical;
    public final boolean rowsSwapped;

    public LayoutSpec(SplitMode mode, float splitPrimary, PresetKind preset,
                      int columns, List<Float> weights, List<Slot> slots,
                      DockSpec dock, int marginDp, int gapDp,
                      boolean showOutlines, boolean topVertical, boolean rowsSwapped) {
        this.mode = mode;
        this.splitPrimary = splitPrimary;
        this.preset = preset;
        this.columns = columns;
        this.weights = weights;
        this.slots = slots;
        this.dock = dock;
        this.marginDp = marginDp;
        this.gapDp = gapDp;
        this.showOutlines = showOutlines;
        this.topVertical = topVertical;
        this.rowsSwapped = rowsSwapped;
    }

    /**
     * Shared ShellChannel handed to ShellChannel.defaultSlots when the defaulting constructor
     * fills in slots.
     */
    public static final ShellChannel DEFAULT = new ShellChannel(7);

    // defaultFlags 中置位的参数改用缺省值
    public LayoutSpec(SplitMode mode, int columns, List weights, List slots, DockSpec dock, int marginDp, int gapDp, int defaultFlags) {
        // Flag bits map as follows: 1 makes mode SPLIT_2, 8 makes columns 3, 16 makes weights
        // [1,1,1], 32 uses defaultSlots for SPLIT_2, 64 uses DockSpec(null, 0, null, 15), 128 sets
        // margin 10 and 256 sets gap 8. splitPrimary is always 0.5, preset is always PRIMARY_SUB,
        // showOutlines is true and the last two flags are false. Example: defaultFlags 504
        // (8|16|32|64|128|256) keeps only the caller's mode.
        this((defaultFlags & 1) != 0 ? SplitMode.SPLIT_2 : mode, 0.5f, PresetKind.PRIMARY_SUB, (defaultFlags & 8) != 0 ? 3 : columns,
                (defaultFlags & 16) != 0 ? CollectionsKt.listOf(new Float[]{1f, 1f, 1f}) : weights,
                (defaultFlags & 32) != 0 ? ShellChannel.defaultSlots(DEFAULT, SplitMode.SPLIT_2) : slots,
                (defaultFlags & 64) != 0 ? new DockSpec(null, 0f, null, 15) : dock,
                (defaultFlags & 128) != 0 ? 10 : marginDp, (defaultFlags & 256) != 0 ? 8 : gapDp, true, false, false);
    }

    // mask 中置位的参数沿用 receiver 的值；rowsSwapped 未沿用时为 false
    public static LayoutSpec copy(LayoutSpec receiver, SplitMode mode, float splitPrimary, PresetKind preset, int columns,
                                  List weights, ArrayList slots, DockSpec dock, boolean topVertical, int mask) {
        // Mask bits 1, 2, 4, 8, 16, 32, 64, 1024 and 2048 take mode, splitPrimary, preset,
        // columns, weights, slots, dock, topVertical and rowsSwapped from the receiver; an unset
        // bit uses the argument instead.
        if ((mask & 1) != 0) mode = receiver.mode;
        if ((mask & 2) != 0) splitPrimary = receiver.splitPrimary;
        if ((mask & 4) != 0) preset = receiver.preset;
        if ((mask & 8) != 0) columns = receiver.columns;
        if ((mask & 16) != 0) weights = receiver.weights;
        List newSlots = slots;
        if ((mask & 32) != 0) newSlots = receiver.slots;
        if ((mask & 64) != 0) dock = receiver.dock;
        if ((mask & 1024) != 0) topVertical = receiver.topVertical;
        // rowsSwapped has no argument, so without bit 2048 the copy is never row-swapped, even
        // when the receiver was.
        boolean rowsSwapped = (mask & 2048) != 0 ? receiver.rowsSwapped : false;
        // Null checks run after masking, so a null argument is accepted when its bit is set,
        // because the receiver's value has already replaced it.
        LyricHelper.checkParameterNotNull(mode, "mode");
        LyricHelper.checkParameterNotNull(preset, "preset");
        LyricHelper.checkParameterNotNull(weights, "weights");
        LyricHelper.checkParameterNotNull(newSlots, "slots");
        LyricHelper.checkParameterNotNull(dock, "dock");
        return new LayoutSpec(mode, splitPrimary, preset, columns, weights, newSlots, dock,
                receiver.marginDp, receiver.gapDp, receiver.showOutlines, topVertical, rowsSwapped);
    }

    /**
     * Stored weights are cut to the first columns entries, padded with 1, then each is divided by
     * the total. Example: weights [2,1,1] with columns 4 pad to [2,1,1,1], total 5, giving 0.4,
     * 0.2, 0.2, 0.2.
     */
    public final ArrayList normalizedWeights() {
        List<Float> weights = this.weights;
        int columns = this.columns;
        // Kotlin's take throws IllegalArgumentException for a negative count, so columns must be
        // zero or more.
        ArrayList out = new ArrayList(kotlin.collections.CollectionsKt.take(weights, columns));
        while (out.size() < columns) out.add(1f);
        float total = 0f;
        for (Number w : (ArrayList<Number>) out) total += w.floatValue();
        // 权重之和近乎为 0 时各列均分
        if (total <= 0.01f) {
            ArrayList equal = new ArrayList(columns);
            for (int i = 0; i < columns; i++) equal.add(1f / columns);
            return equal;
        }
        ArrayList normalized = new ArrayList(CollectionUtils.sizeOrDefault(out, 10));
        for (Number number : (ArrayList<Number>) out) {
            // Each share is passed with 0.08 to LyricHelper.maxFloat. For example, [1,1,20] gives
            // a raw first share of 1/22, about 0.045.
            normalized.add(LyricHelper.maxFloat(number.floatValue() / total, 0.08f));
        }
        return normalized;
    }

    /**
     * Dock becomes a nested object with an entries array of pkg and label pairs. Each slot becomes
     * a content object plus an optional x, y, w, h frame array.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mode", mode.name());
        json.put("splitPrimary", splitPrimary);
        json.put("preset", preset.name());
        json.put("columns", columns);
        JSONArray weightsJson = new JSONArray();
        for (float w : weights) weightsJson.put(w);
        json.put("weights", weightsJson);
        json.put("marginDp", marginDp);
        json.put("gapDp", gapDp);
        json.put("showOutlines", showOutlines);
        json.put("topVertical", topVertical);
        json.put("rowsSwapped", rowsSwapped);
        DockSpec dock = this.dock;
        JSONObject dockJson = new JSONObject();
        dockJson.put("edge", dock.edge.name());
        dockJson.put("widthPct", dock.widthPct);
        dockJson.put("showLabels", dock.showLabels);
        JSONArray entriesJson = new JSONArray();
        for (DockEntry entry : (List<DockEntry>) dock.entries) {
            entriesJson.put(new JSONObject().put("pkg", entry.packageName).put("label", entry.label));
        }
        dockJson.put("entries", entriesJson);
        json.put("dock", dockJson);
        JSONArray slotsJson = new JSONArray();
        for (Slot slot : slots) {
            // getClass() only forces a NullPointerException for a null slot or content before any
            // key of that slot is written.
            slot.getClass();
            JSONObject slotJson = new JSONObject();
            SlotContent content = slot.content;
            content.getClass();
            JSONObject contentJson = new JSONObject();
            // The kind key is app, widget or empty; any other SlotContent type leaves the content
            // object with no keys.
            if (content instanceof AppInfo app) {
                contentJson.put("kind", "app").put("pkg", app.pkg).put("label", app.label)
                        .put("dpi", app.dpi).put("locked", app.locked);
            } else if (content instanceof Widget widget) {
                contentJson.put("kind", "widget").put("type", widget.type);
            } else if (content.equals(EmptyContent.INSTANCE)) {
                contentJson.put("kind", "empty");
            }
            slotJson.put("content", contentJson);
            Frame frame = slot.frame;
            // A frame equal to Frame.ZERO is omitted, so the frame key appears only for non-zero
            // frames.
            if (!LyricHelper.areEqual(frame, Frame.ZERO)) {
                frame.getClass();
                slotJson.put("frame", new JSONArray().put(frame.x).put(frame.y).put(frame.w).put(frame.h));
            }
            slotsJson.put(slotJson);
        }
        json.put("slots", slotsJson);
        return json;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LayoutSpec)) return false;

        LayoutSpec lhs = ((LayoutSpec) other);
        if (mode != lhs.mode) return false;
        // Float.compare treats NaN as equal to NaN and keeps 0.0 and -0.0 apart, which matches
        // Float.hashCode below.
        if (Float.compare(splitPrimary, (lhs.splitPrimary)) != 0) return false;
        if (preset != lhs.preset) return false;
        if (columns != lhs.columns) return false;
        if (!LyricHelper.areEqual(weights, lhs.weights)) return false;
        if (!LyricHelper.areEqual(slots, lhs.slots)) return false;
        if (!LyricHelper.areEqual(dock, lhs.dock)) return false;
        if (marginDp != lhs.marginDp) return false;
        if (gapDp != lhs.gapDp) return false;
        if (showOutlines != lhs.showOutlines) return false;
        if (topVertical != lhs.topVertical) return false;
        return rowsSwapped == lhs.rowsSwapped;
    }

    @Override
    public final int hashCode() {
        // Every reference field is dereferenced directly, so hashing requires all of them to be
        // non-null.
        int result = mode.hashCode();
        result = 31 * result + Float.hashCode(splitPrimary);
        result = 31 * result + preset.hashCode();
        result = 31 * result + Integer.hashCode(columns);
        result = 31 * result + weights.hashCode();
        result = 31 * result + slots.hashCode();
        result = 31 * result + dock.hashCode();
        result = 31 * result + Integer.hashCode(marginDp);
        result = 31 * result + Integer.hashCode(gapDp);
        result = 31 * result + Boolean.hashCode(showOutlines);
        result = 31 * result + Boolean.hashCode(topVertical);
        result = 31 * result + Boolean.hashCode(rowsSwapped);
        return result;
    }

    @Override
    public final String toString() {
        return "LayoutSpec(mode=" + (mode) + ", splitPrimary=" + (splitPrimary) + ", preset=" + (preset) + ", columns=" + (columns) + ", weights=" + (weights) + ", slots=" + (slots) + ", dock=" + (dock) + ", marginDp=" + (marginDp) + ", gapDp=" + (gapDp) + ", showOutlines=" + (showOutlines) + ", topVertical=" + (topVertical) + ", rowsSwapped=" + (rowsSwapped) + ")";
    }
}
