/*
 * Pairs a Matcher with its input and builds one RegexGroupList over itself on the first getMatches
 * call, returning that same cached list afterwards.
 */
package app.core;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Wraps a Matcher and its input, exposing a lazily created list view.
 */
public final class MatcherSequence {
   public RegexGroupList cachedList;
   public final Matcher matcher;
   public final CharSequence input;

   public MatcherSequence(Matcher matcher, String input) {
      this.matcher = matcher;
      this.input = input;
   }

   public final List getMatches() {
      if (this.cachedList == null) {
         this.cachedList = new RegexGroupList(this);
      }

      RegexGroupList l = this.cachedList;
      LyricHelper.checkNotNull(l);
      return l;
   }
}
