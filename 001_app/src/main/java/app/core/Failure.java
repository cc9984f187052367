/*
 * Stands in for a result when an operation threw, holding the Throwable; two Failures are equal
 * when their causes are equal. hashCode dereferences cause, so cause must not be null.
 */
package app.core;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof Failure) && LyricHelper.areEqual(this.cause, ((Failure) other).cause);
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.cause + ')';
    }
}
