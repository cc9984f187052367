/*
 * Returns an Iterable's size when it is a Collection, otherwise the caller's fallback, without
 * iterating anything.
 */
package app.core;

import java.util.Collection;

public abstract class CollectionUtils {
   public static int sizeOrDefault(Iterable receiver, int defaultSize) {
      LyricHelper.checkParameterNotNull(receiver, "<this>");
      return receiver instanceof Collection ? ((Collection)receiver).size() : defaultSize;
   }
}
