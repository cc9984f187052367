/*
 * Contract for building a tile view for a slot inside a parent at a given rectangle, with a
 * recycle hook.
 */
package app.core;

import android.graphics.Rect;
import android.view.ViewGroup;

public interface ItemViewFactory {
    TileBase createItemView(ViewGroup parent, Slot item, Rect rect);

    void recycle();
}
