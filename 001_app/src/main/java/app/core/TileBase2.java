/*
 * An empty abstract subclass of TileBase that adds nothing to it.
 */
package app.core;

public abstract class TileBase2 extends TileBase {
}
