package app.core;

import java.util.Arrays;
import java.util.List;

public abstract class CollectionsKt2 extends Intrinsics2 {
  public static int lastIndex(List list) {
    Intrinsics2.checkParameterNotNull(list, "<this>");
    // Returns -1 for an empty list.
    return list.size() - 1;
  }

  public static List listOf(Object... elements) {
    List list;
    if (elements.length > 0) {
      // A fixed-size view backed by the varargs array. Zero arguments share the single
      // EmptyReadOnlyList instance instead.
      list = Arrays.asList(elements);
      Intrinsics2.requireNonNullMessage(list, "asList(...)");
    } else {
      list = EmptyReadOnlyList.INSTANCE;
    }
    return list;
  }
}
