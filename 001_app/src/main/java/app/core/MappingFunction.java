/*
 * One Applier covers seven small mappings, selected by kA, and each branch casts the single stored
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
        final int switch_A = kA;
        final int chainFunction = 0;
        final int chainAction = 1;
        final int chainSource = 2;
        final int chainRunner = 3;
        final int exclusionFunction = 4;
        final int indexFunction = 5;

        return switch (switch_A) {
            case chainFunction -> {
                var owner = (java.util.Collection) self;
                // An element that is the collection itself prints as a placeholder instead of its
                // own string form.
                yield arg0 == owner ? "(this Collection)" : String.valueOf(arg0);
            }
            case exclusionFunction -> {
                var param = (ActivityInfo) arg0;
                // Returns true for activities from other packages, so entries belonging to self's
                // package are the ones that test false.
                yield !LyricHelper.equalsNullable(param.packageName, (String) self);
            }
            case chainAction -> {
                var param = (Snapshot) arg0;
                LyricHelper.checkParameterNotNull(param, "it");
                // Each Snapshot branch passes the current time and fills only its own state
                // argument. The last number differs per branch (10, 12, 6) and is passed to copy
                // unchanged.
                yield Snapshot.copy(param, System.currentTimeMillis(), null, (LyricState) self, null,
                        10);
            }
            case chainSource -> {
                var param = (Snapshot) arg0;
                LyricHelper.checkParameterNotNull(param, "it");
                yield Snapshot.copy(param, System.currentTimeMillis(), (MediaState) self, null, null,
                        12);
            }
            case indexFunction -> {
                var param = (ActivityInfo) arg0;
                var pm = (PackageManager) self;
                yield param.loadLabel(pm).toString();
            }
            case chainRunner -> {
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

    public final int kA;
    public final Object self;

    /**
     * kindA picks the branch, and selfObj must have the type that branch casts to.
     */
    public MappingFunction(int kindA, Object selfObj) {
        super();
        this.kA = kindA;
        this.self = selfObj;
    }
}
