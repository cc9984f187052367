/*
 * Unchecked exception that defaultSlots throws for a split mode ordinal it has no layout for.
 */
package app.core;

public final class InvalidModeException extends RuntimeException {
    public InvalidModeException() {}

    public InvalidModeException(String message) {
        super(message);
    }
}
