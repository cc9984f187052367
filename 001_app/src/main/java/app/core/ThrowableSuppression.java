/*
 * At class load, finds the public Throwable method named addSuppressed that takes exactly one
 * Throwable and keeps it in addSuppressedMethod. The field stays null when no such method exists,
 * so callers must check it before invoking.
 */
package app.core;

import java.lang.reflect.Method;

public abstract class ThrowableSuppression {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        LyricHelper.checkNotNull(methods);
        int length = methods.length;
        Method found = null;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            Method method = methods[i];
            if (LyricHelper.equalsNullable(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                LyricHelper.requireNonNullMessage(parameterTypes, "getParameterTypes(...)");
                // A method with any other parameter count maps to null and is skipped, so only the
                // one-argument overload matches.
                Class<?> singleType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (LyricHelper.equalsNullable(singleType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = found;
        int length2 = methods.length;
        for (int i2 = 0; i2 < length2; i2++) {
            if (LyricHelper.equalsNullable(methods[i2].getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
