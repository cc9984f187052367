/*
 * A checked exception with an optional message; the no-argument form leaves the message null.
 */
package app.core;

public final class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException() {
    }
}
