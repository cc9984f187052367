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
                int i1;
                int idxA = this.order.indexOf(pkg);
                if (idxA < 0) {
                    i1 = 999;
                } else {
                    i1 = idxA;
                }
                Integer integer0 = Integer.valueOf(i1);
                ApplicationInfo bInfo = (ApplicationInfo)b;
                String pkg2 = bInfo.packageName;
                int rawIdxB = this.order.indexOf(pkg2);
                int i4;
                if (rawIdxB < 0) {
                    i4 = 999;
                } else {
                    i4 = rawIdxB;
                }
                Integer integer2 = Integer.valueOf(i4);
                int cmp = LyricHelper.compareNullable(integer0, integer2);
                return cmp;
            }
            default: {
                ActivityInfo inner1 = (ActivityInfo)a;
                String pkg3 = inner1.packageName;
                List v27 = this.order;
                int rawIdxA1 = v27.indexOf(pkg3);
                int i3;
                if (rawIdxA1 < 0) {
                    i3 = v27.size();
                } else {
                    i3 = rawIdxA1;
                }
                Integer integer3 = Integer.valueOf(i3);
                ActivityInfo outer = (ActivityInfo)b;
                String pkg4 = outer.packageName;
                int rawIdxB2 = v27.indexOf(pkg4);
                int i5;
                if (rawIdxB2 < 0) {
                    i5 = v27.size();
                } else {
                    i5 = rawIdxB2;
                }
                Integer fb = Integer.valueOf(i5);
                int cmp = LyricHelper.compareNullable(integer3, fb);
                return cmp;
            }
        }
    }
}
