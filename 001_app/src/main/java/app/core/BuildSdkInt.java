/*
 * Reads the Android SDK level once, by reflection, while the class is being initialised. sdkInt is
 * null off Android, when the lookup fails, or when the value is not a positive Integer.
 */
package app.core;

public abstract class BuildSdkInt {

    public static final Integer sdkInt = BuildSdkInt.readSdkInt();

    private static Integer readSdkInt() {
        Integer found;
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get((Object)null);
            found = value instanceof Integer ? (Integer)value : null;
        } catch (Throwable e) {
            found = null;
        }

        Integer result = found;
        if (found != null) {
            result = found.intValue() > 0 ? found : null;
        }

        return result;
    }
}
