/*
 * Creates and binds widget views by type string through the lazily built ViewTypeTable registry.
 * Both create and bind go through find, so an unknown type falls back to the "empty" entry instead
 * of failing.
 */
package app.core;

import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.NoSuchElementException;

public abstract class ViewFactory {
    public static final LazyValue registry;

    static {
        ViewTypeTable viewTypeTable = ViewTypeTable.INSTANCE;
        registry = new LazyValue(viewTypeTable);
    }

    public static void bind(View view, String type, Snapshot snapshot) {
        LyricHelper.checkParameterNotNull(view, "view");
        LyricHelper.checkParameterNotNull(type, "type");
        LyricHelper.checkParameterNotNull(snapshot, "s");
        // bind and create resolve the type the same way, so an unknown type is both created and
        // bound by the empty kind.
        find(type).bindSnapshot(view, snapshot);
    }

    public static WidgetKind find(String type) {
        LyricHelper.checkParameterNotNull(type, "type");
        Map<String, WidgetKind> map = (Map) registry.getValue();
        WidgetKind kind = (WidgetKind) map.get(type);
        if (kind == null) {
            Map<String, WidgetKind> map2 = (Map) registry.getValue();
            LyricHelper.checkParameterNotNull(map2, "<this>");
            kind = map2.get("empty");
            // Only a map with no "empty" key throws NoSuchElementException; an "empty" key mapped
            // to null is returned as null.
            if (kind == null && !map2.containsKey("empty")) {
                throw new NoSuchElementException("Key empty is missing in the map.");
            }
        }
        return kind;
    }

    public static View create(Context context, String type) {
        LyricHelper.checkParameterNotNull(type, "type");
        return find(type).createView(context);
    }
}
