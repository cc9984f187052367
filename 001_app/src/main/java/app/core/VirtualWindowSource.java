/*
 * Window or item source whose behaviour depends on which constructor built it, as recorded in
 * kind. The Capability constructor gives kind 2: env holds the capability, cache a LinkedHashMap
 * that recycle clears, and createItemView always returns a MessageResult explaining why no window
 * opens. The other two constructors store a sequence and mapping, or a task and MatchNextFunction,
 * and only change which iterator is returned.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Several behaviours share this class; {@link #kind} selects which one. Kind 2 is the trusted
 * virtual display window source, which for now only reports why no window can be opened.
 */
public final class VirtualWindowSource implements IteratorSource, ItemViewFactory {
    /**
     * 0 from the ScaleDialogTask constructor, 1 from the sequence and mapping constructor, 2 from
     * the Capability constructor.
     */
    public final int kind;
    public final Object cache;
    public final Object env;

    public VirtualWindowSource(Context ctx, MarkerInterfaceB ops, Capability tier) {
        this.kind = 2;
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        this.env = tier;
        this.cache = new LinkedHashMap<>();
    }

    public VirtualWindowSource(IteratorSource sequence, MappingFunction mapping) {
        this.kind = 1;
        this.env = sequence;
        this.cache = mapping;
    }

    public VirtualWindowSource(ScaleDialogTask task) {
        this.kind = 0;
        this.env = task;
        this.cache = MatchNextFunction.INSTANCE;
    }

    /**
     * Only kind 2 stores a LinkedHashMap in cache; for other kinds this cast fails.
     */
    @Override
    public void recycle() {
        ((LinkedHashMap<String, String>) this.cache).clear();
    }

    @Override
    public TileBase createItemView(ViewGroup container, Slot item, Rect rect) {
        LyricHelper.checkParameterNotNull(container, "host");
        // env is cast to Capability, which holds only for kind 2.
        boolean capable = ((Capability) this.env).isSystemLevel();
        int sdk = ((Capability) this.env).sdkInt;
        // Example: a system-level capability with sdkInt 30 gets the engine-not-connected message;
        // sdkInt 28 gets the below-Android-10 message whatever the level.
        if (capable && sdk >= 29) {
            return new MessageResult("窗口引擎尚未接入（骨架阶段）");
        }
        return new MessageResult(sdk < 29 ? "安卓 10 以下不支持可信虚拟屏" : "需要平台签名或 root（当前 "+((Capability) this.env).level+"）");
    }

    @Override
    public Iterator iterator() {
        // Kind 0 yields a GeneratorIterator; kinds 1, 2 and any other value share MappingIterator.
        switch (this.kind) {
            case 0:
                return new GeneratorIterator(this);
            case 1:
            default:
                return new MappingIterator(this);
            case 2:
                return new MappingIterator(this);
        }
    }
}
