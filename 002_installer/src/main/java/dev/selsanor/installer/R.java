package dev.selsanor.installer;

/**
 * Resource class; this package declares no resources.
 */
public final class R {
    private R() {}
}
