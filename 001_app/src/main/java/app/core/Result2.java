/*
 * Wraps either a plain value or a Failure in a single field. toString prints a Failure as it is
 * and any other value as Success(...). exceptionOrNull works on the raw stored object, not on a
 * Result2, returning the cause for a Failure and null otherwise.
 */
package app.core;

import java.io.Serializable;

public final class Result2 implements Serializable {
    public final Object value;

    public Result2(Object value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof Result2) && LyricHelper.areEqual(this.value, ((Result2) other).value);
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public final String toString() {
        Object obj = this.value;
        return obj instanceof Failure ? obj.toString() : "Success(" + obj + ')';
    }

    public static final Throwable exceptionOrNull(Object value) {
        if (value instanceof Failure) {
            return ((Failure) value).cause;
        }
        return null;
    }
}
