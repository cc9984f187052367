/*
 * Converts a string to a Double only if it fully matches NumberRegex's pattern. It returns null
 * rather than throwing on a mismatch or NumberFormatException.
 */
package app.core;

import java.util.regex.Pattern;

public abstract class NumberUtils extends BaseLauncherEntry {
    public static Double parseDoubleOrNull(String s) {
        Double d;
        try {
            if (((Pattern) NumberRegex.INSTANCE.value).matcher((CharSequence) s).matches()) {
                d = Double.parseDouble(s);
            } else {
                d = null;
            }
        } catch (NumberFormatException e) {
            d = null;
        }
        return d;
    }
}
