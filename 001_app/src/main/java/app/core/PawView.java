/*
 * The dock's round main button (DockBar puts it at the bottom, with its round glass background and
 * its click and long-click handlers). lastWidth caches the width the glyph was last laid out for;
 * -1 forces a fresh layout on the next draw (SupplierTask kind 0). The glyph drawing itself is not
 * in the tree, so the button shows only its background.
 */
package app.core;

import android.content.Context;
import android.view.View;

public final class PawView extends View {
    public final DockBar owner;
    public float lastWidth = -1.0F;

    public PawView(DockBar owner, Context context) {
        super(context);
        this.owner = owner;
    }
}
