/*
 * Function object whose kind decides what apply2 does: it either rejects an index lookup by
 * throwing or labels a DockEntry with the index fixed at construction.
 */
package app.core;

// kind 0：按下标取元素时越界抛错；其他：把条目格式化成 "包名@index"。
public final class ElementAccessor extends AbstractAction implements LineAccessor {
  public final int kind;
  public final int index;

  public ElementAccessor(int index, int kind) {
    super();
    this.kind = kind;
    this.index = index;
  }

  @Override
  public final Object apply2(Object i) {
    switch (kind) {
      case 0:
        // The argument must be a Number, but the message reports the constructor's index, not the
        // argument.
        int it = ((Number) i).intValue();
        throw new IndexOutOfBoundsException(
            "Collection doesn't contain element at index " + this.index + ".");
      default:
        DockEntry s = (DockEntry) i;
        LyricHelper.checkParameterNotNull(s, "it");
        // For example, package "com.x" with index 2 gives "com.x@2".
        return s.packageName + "@" + this.index;
    }
  }
}
