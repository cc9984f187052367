/*
 * Wraps a Java Class as a ClassProvider. getType returns the class, equality compares wrapped
 * classes through LyricHelper.equalsNullable, and hashCode delegates to the class. toString
 * appends a note that Kotlin reflection is unavailable.
 */
package app.core;

/**
 * Class reference that only wraps a Java {@link Class}; Kotlin reflection is not available.
 */
public final class ClassReference implements ClassProvider {
    public final Class<?> jClass;

    public ClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    public Class<?> getType() {
        return jClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClassReference && LyricHelper.equalsNullable(jClass, ((ClassReference) other).jClass);
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
