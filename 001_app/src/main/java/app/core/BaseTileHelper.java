/*
 * Empty abstract layer over TileBase2 that adds no members.
 */
package app.core;

public abstract class BaseTileHelper extends TileBase2 {
}
