/*
 * The settings reset's list of sign-in and payment keys uses it; the rest of the code calls
 * Kotlin's kotlin.collections.CollectionsKt directly.
 */
package app.core;

import java.util.Arrays;
import java.util.List;

public abstract class CollectionsKt2 {
  public static int lastIndex(List list) {
    LyricHelper.checkParameterNotNull(list, "<this>");
    // Returns -1 for an empty list.
    return list.size() - 1;
  }

  public static List listOf(Object... elements) {
    List list;
    if (elements.length > 0) {
      // A fixed-size view backed by the varargs array. Zero arguments share the single
      // EmptyReadOnlyList instance instead.
      list = Arrays.asList(elements);
      LyricHelper.requireNonNullMessage(list, "asList(...)");
    } else {
      list = java.util.Collections.emptyList();
    }
    return list;
  }
}
