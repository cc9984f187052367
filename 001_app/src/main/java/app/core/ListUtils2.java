/*
 * Empty abstract subclass that only inherits CollectionUtils' static helper.
 */
package app.core;

public abstract class ListUtils2 extends CollectionUtils {

}
