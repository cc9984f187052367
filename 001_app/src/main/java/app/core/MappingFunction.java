/*
 * One Applier covers seven small mappings, selected by kind, and each branch casts the single stored
 * self to the type it needs. The branches format collection elements, filter or label ActivityInfo
 * entries, stamp a Snapshot with the current time and one updated state part, or cut a substring
 * by an inclusive index range.
 */
package app.core;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public final class MappingFunction extends AbstractAction implements LineAccessor {
    @Override
    public Object apply2(Object arg0) {
        final int elementToString = 0;
        final int withLyric = 1;
        final int withMedia = 2;
        final int withWeather = 3;
        final int otherPackage = 4;
        final int activityLabel = 5;

        return switch (kind) {
            case elementToString -> {
                var owner = (java.util.Collection) self;
                // An element that is the collection itself prints as a placeholder instead of its
                // own string form.
                yield arg0 == owner ? "(this Collection)" : String.valueOf(arg0);
            }
            case otherPackage -> {
                var param = (ActivityInfo) arg0;
                // Returns true for activities from other packages, so entries belonging to self's
                // package are the ones that test false.
                yield !LyricHelper.equalsNullable(param.packageName, (String) self);
            }
            case withLyric -> {
                var param = (Snapshot) arg0;
                LyricHelper.checkParameterNotNull(param, "it");
                // Each Snapshot branch passes the current time and fills only its own state
                // argument. The last number differs per branch (10, 12, 6) and is passed to copy
                // unchanged.
                yield Snapshot.copy(param, System.currentTimeMillis(), null, (LyricState) self, null,
                        10);
            }
            case withMedia -> {
                var param = (Snapshot) arg0;
                LyricHelper.checkParameterNotNull(param, "it");
                yield Snapshot.copy(param, System.currentTimeMillis(), (MediaState) self, null, null,
                        12);
            }
            case activityLabel -> {
                var param = (ActivityInfo) arg0;
                var pm = (PackageManager) self;
                yield param.loadLabel(pm).toString();
            }
            case withWeather -> {
                var param = (Snapshot) arg0;
                LyricHelper.checkParameterNotNull(param, "it");
                yield Snapshot.copy(param, System.currentTimeMillis(), null, null, (WeatherState) self,
                        6);
            }
            default -> {
                IntRange2 param = (IntRange2) arg0;
                LyricHelper.checkParameterNotNull(param, "it");
                var chars = (CharSequence) self;
                LyricHelper.checkParameterNotNull(chars, "<this>");
                // last is inclusive, hence the +1: first 2 and last 4 on "abcdef" give "cde".
                yield chars.subSequence(param.first, param.last + 1).toString();
            }
        };
    }

    public final int kind;
    public final Object self;

    /**
     * kind picks the branch, and self must have the type that branch casts to.
     */
    public MappingFunction(int kind, Object self) {
        super();
        this.kind = kind;
        this.self = self;
    }
}
