/*
 * Builds the widget-kind registry: nine WidgetKind instances keyed by getKey in a LinkedHashMap.
 * Iteration follows the listed order, and a later kind with a repeated key replaces the earlier
 * one.
 */
package app.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.CollectionsKt;

public final class ViewTypeTable extends AbstractAction implements Action {
    public static final ViewTypeTable INSTANCE = new ViewTypeTable();

    @Override
    public final Object execute() {
        Iterable kinds = CollectionsKt.listOf(new WidgetKind[]{new WidgetKind(1), new WidgetKind(3), new WidgetKind(4), new WidgetKind(5), new WidgetKind(8), new WidgetKind(6), new WidgetKind(7), new WidgetKind(0), new WidgetKind(2)});
        int count = CollectionUtils.sizeOrDefault(kinds, 10);
        // Capacity is derived from the list size but never drops below 16.
        int expandCapacity = MapUtils.capacityFor(count);
        if (expandCapacity < 16) {
            expandCapacity = 16;
        }
        Map map = new LinkedHashMap(expandCapacity);
        Iterator it = kinds.iterator();
        while (it.hasNext()) {
            WidgetKind kind = (WidgetKind) it.next();
            map.put(kind.getKey(), kind);
        }
        return map;
    }
}
