/*
 * Helpers for building an insertion-ordered map from pairs, sized up front from the number of
 * pairs.
 */
package app.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
    /**
     * Converts an expected entry count into a hash map capacity that fits that count under a 0.75
     * load factor. For example, 4 gives (int)(4 / 0.75 + 1) = 6. Counts below 3 get one extra
     * slot, negative counts are returned unchanged, and very large counts saturate at
     * Integer.MAX_VALUE.
     */
    public static int capacityFor(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) ((((float) i) / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map mapOfPairs(Pair... pairs) {
        Map map;
        // No pairs gives the shared empty map, which cannot be modified. Otherwise pairs are added
        // in order, so a repeated key keeps the last value while keeping its first position.
        if (pairs.length > 0) {
            map = new LinkedHashMap(capacityFor(pairs.length));
            for (Pair pair : pairs) {
                map.put(pair.first, pair.second);
            }
        } else {
            map = Collections.emptyMap();
        }
        return map;
    }
}
