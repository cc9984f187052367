/*
 * Finds the regex match that follows a given one. It works out where the next search must begin
 * and runs a fresh matcher of the same pattern over the same input from there. It returns a new
 * RegexMatch, or null when no match is left, so repeated calls walk the matches in order.
 */
package app.core;

import java.util.regex.Matcher;

public final class MatchNextFunction implements LineAccessor {
    public static final MatchNextFunction INSTANCE = new MatchNextFunction(Sentinel.INSTANCE, MatcherSequence.class, "next", "next()Lkotlin/text/MatchResult;");

    public MatchNextFunction(Object obj, Class cls, String name, String signature) {
    }

    @Override // app.core.LineAccessor
    public final Object apply2(Object obj) {
        MatcherSequence match = (MatcherSequence) obj;
        LyricHelper.checkParameterNotNull(match, "p0");
        Matcher matcher = match.matcher;
        // An empty match moves one character on so the search does not repeat itself
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        CharSequence input = match.input;
        int length = input.length();
        MatcherSequence next = null;
        // A start past the end skips the search; e.g. an empty match at the end of a 5-character
        // text gives 6, which is over 5, so null.
        if (nextIndex <= length) {
            Matcher nextMatcher = matcher.pattern().matcher(input);
            LyricHelper.requireNonNullMessage(nextMatcher, "matcher(...)");
            String text = (String) input;
            if (nextMatcher.find(nextIndex)) {
                next = new MatcherSequence(nextMatcher, text);
            }
        }
        return next;
    }
}
