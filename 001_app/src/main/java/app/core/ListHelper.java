/*
 * Drains a VirtualWindowSource through a fresh GeneratorIterator into a list. No elements returns
 * the shared EmptyList, one returns a singleton list, and only two or more produce an ArrayList,
 * so callers should not assume the result is an ArrayList.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public abstract class ListHelper extends ContentBase {

    public static List toList(VirtualWindowSource source) {
        GeneratorIterator iterator = new GeneratorIterator(source);
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return LyricHelper.singletonListOf(first);
        }
        ArrayList list = new ArrayList();
        list.add(first);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
