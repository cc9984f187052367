/*
 * String helpers that check the receiver for null and then delegate to java.lang.String where
 * possible. There is also a blank test that counts both whitespace and space characters, and a
 * replace-all that builds its result in one StringBuilder.
 * The sign-in checks (the QR sign-in dialog and the pet's sign-in gate) use it; the rest of the
 * code calls Kotlin's kotlin.text.StringsKt directly.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;

/** 字符串工具：前缀/后缀判断、区域比较、空白判断与替换。 */
public abstract class StringsKt2 {
    public static boolean endsWithIgnoreCase(String str, String suffix, boolean ignoreCase) {
        LyricHelper.checkParameterNotNull(str, "<this>");
        // With ignoreCase, the comparison starts at str.length() - suffix.length(). A longer
        // suffix gives a negative offset, for which regionMatches returns false.
        return !ignoreCase
                ? str.endsWith(suffix)
                : regionMatchesImpl(str, str.length() - suffix.length(), suffix, 0, suffix.length(), true);
    }

    public static boolean isBlank(CharSequence charSequence) {
        LyricHelper.checkParameterNotNull(charSequence, "<this>");
        // An empty sequence counts as blank. Otherwise every character must be whitespace or a
        // Unicode space char, so a non-breaking space is also blank.
        if (charSequence.length() == 0) return true;
        IntProgression indices = new IntRange2(0, charSequence.length() - 1, 1);
        if (indices instanceof Collection && ((Collection) indices).isEmpty()) return true;
        Iterator iterator = indices.iterator();
        while (((IntRangeIterator) iterator).active) {
            char charAt = charSequence.charAt(((IntRangeIterator) iterator).nextInt());
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) return false;
        }
        return true;
    }

    public static final boolean regionMatchesImpl(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        LyricHelper.checkParameterNotNull(str, "<this>");
        LyricHelper.checkParameterNotNull(other, "other");
        return !ignoreCase
                ? str.regionMatches(thisOffset, other, otherOffset, length)
                : str.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    public static String replace(String str, String oldValue, String newValue) {
        LyricHelper.checkParameterNotNull(str, "<this>");
        int index = kotlin.text.StringsKt.indexOf(str, oldValue, 0, false);
        if (index >= 0) {
            int oldLength = oldValue.length();
            // step is at least 1 so each search moves forward. capacity is only the initial
            // StringBuilder size, and a negative sum signals int overflow.
            int step = oldLength >= 1 ? oldLength : 1;
            int baseLength = str.length() - oldLength;
            int capacity = newValue.length() + baseLength;
            if (capacity < 0) throw new OutOfMemoryError();
            StringBuilder sb = new StringBuilder(capacity);
            int start = 0;
            // For example, replace("a-b-c", "-", "+") finds matches at 1 and 3 and appends "a+"
            // and "b+". The search from 4 finds nothing, and the tail "c" gives "a+b+c".
            do {
                sb = sb.append(str, start, index).append(newValue);
                start = index + oldLength;
                // Stops once a match index reaches the end of str, so no search starts past it.
                if (index >= str.length()) break;
                index = kotlin.text.StringsKt.indexOf(str, oldValue, index + step, false);
            } while (index > 0);
            String result = sb.append(str, start, str.length()).toString();
            LyricHelper.requireNonNullMessage(result, "toString(...)");
            return result;
        }
        // With no match the same string is returned unchanged.
        return str;
    }

    public static boolean startsWith(String str, String prefix) {
        LyricHelper.checkParameterNotNull(str, "<this>");
        LyricHelper.checkParameterNotNull(prefix, "prefix");
        return str.startsWith(prefix);
    }
}
