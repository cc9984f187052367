/*
 * Result of opening an item that failed or fell back, carrying the text to show the user.
 */
package app.core;

public final class MessageResult extends TileBase {
    public final String message;

    public MessageResult(String message) {
        this.message = message;
    }

    @Override
    public final String toString() {
        return "Message(message=" + this.message + ")";
    }
}
