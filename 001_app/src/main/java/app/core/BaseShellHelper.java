/*
 * Empty abstract layer over BaseTileHelper that adds no members.
 */
package app.core;

public abstract class BaseShellHelper extends BaseTileHelper {
}
