/*
 * Orders app entries by where their package name appears in a given list, using the list index as
 * the rank. Mode 0 compares ApplicationInfo objects and gives unlisted packages rank 999. Any
 * other mode compares ActivityInfo objects and gives unlisted packages the list size, one past the
 * last listed entry. Entries with equal rank, including any two unlisted packages, compare as
 * equal.
 */
package app.core;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

import java.util.Comparator;
import java.util.List;

// 按包名在给定列表中的位置排序；不在列表中的排在后面。
public final class PackageOrderComparator implements Comparator {
    public final int mode;
    public final List order;

    public PackageOrderComparator(List lst, int mode) {
        this.mode = mode;
        this.order = lst;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 0: {
                String pkg = ((ApplicationInfo)a).packageName;
                int rankA;
                // indexOf scans the list in order, so each comparison costs two scans of it.
                int idxA = this.order.indexOf(pkg);
                // Example: with order [a, b], package a ranks 0, b ranks 1 and an unlisted c ranks
                // 999.
                if (idxA < 0) {
                    rankA = 999;
                } else {
                    rankA = idxA;
                }
                Integer boxedA = Integer.valueOf(rankA);
                ApplicationInfo bInfo = (ApplicationInfo)b;
                String pkg2 = bInfo.packageName;
                int idxB = this.order.indexOf(pkg2);
                int rankB;
                if (idxB < 0) {
                    rankB = 999;
                } else {
                    rankB = idxB;
                }
                Integer boxedB = Integer.valueOf(rankB);
                // Both boxed ranks are always non-null here.
                return LyricHelper.compareNullable(boxedA, boxedB);
            }
            default: {
                ActivityInfo aInfo = (ActivityInfo)a;
                String pkg3 = aInfo.packageName;
                List order = this.order;
                int idxA = order.indexOf(pkg3);
                int rankA;
                if (idxA < 0) {
                    // Example: with order [a, b], an unlisted package ranks 2 and so sorts after
                    // b.
                    rankA = order.size();
                } else {
                    rankA = idxA;
                }
                Integer boxedA = Integer.valueOf(rankA);
                ActivityInfo bInfo = (ActivityInfo)b;
                String pkg4 = bInfo.packageName;
                int idxB = order.indexOf(pkg4);
                int rankB;
                if (idxB < 0) {
                    rankB = order.size();
                } else {
                    rankB = idxB;
                }
                Integer boxedB = Integer.valueOf(rankB);
                return LyricHelper.compareNullable(boxedA, boxedB);
            }
        }
    }
}
