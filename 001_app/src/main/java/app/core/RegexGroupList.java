/*
 * Read-only list view over the capture groups of a regex match, with group 0 at index 0.
 */
package app.core;

public final class RegexGroupList extends kotlin.collections.AbstractList {

    public final MatcherSequence matchResult;

    public RegexGroupList(MatcherSequence matcherSequence) {
        this.matchResult = matcherSequence;
    }

    @Override
    public final Object get(int i) {
        // A group that did not take part in the match comes back as null from Matcher, and is
        // shown here as an empty string.
        String group = this.matchResult.matcher.group(i);
        if (group == null) {
            return "";
        }
        return group;
    }

    @Override
    public final boolean contains(Object obj) {
        // Only strings can be elements, so any other type is reported as absent without searching.
        return obj instanceof String ? super.contains((String) obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof String ? super.indexOf((String) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof String ? super.lastIndexOf((String) obj) : -1;
    }

    @Override
    public final int getSize() {
        // groupCount leaves out group 0, so one is added; a pattern with two groups gives a size
        // of 3.
        return this.matchResult.matcher.groupCount() + 1;
    }
}
