package app.core;

/**
 * An empty interface with no methods; implementing it only adds this type to a class.
 */
public interface MarkerInterfaceB {
}
