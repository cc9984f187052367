/*
 * Immutable app content for a slot, compared by value: package, label, dpi and the locked flag all
 * take part in equals, hashCode and toString.
 */
package app.core;

import androidx.annotation.NonNull;

// 格子内容：一个应用（包名、名称、dpi、是否锁定）
public final class AppInfo extends SlotContent {
    @NonNull
    public final String pkg;
    @NonNull
    public final String label;
    public final int dpi;
    public final boolean locked;

    public AppInfo(@NonNull String pkg, @NonNull String label, int dpi, boolean locked) {
        LyricHelper.checkParameterNotNull(pkg, "pkg");
        LyricHelper.checkParameterNotNull(label, "label");
        this.pkg = pkg;
        this.label = label;
        this.dpi = dpi;
        this.locked = locked;
    }

    /**
     * Two entries for the same package still differ if label, dpi or locked differ; for example,
     * the same pkg at dpi 160 and at dpi 240 are unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) o;
            String pkg = appInfo.pkg;
            if (LyricHelper.equalsNullable(this.pkg, pkg)) {
                if (!LyricHelper.equalsNullable(label, appInfo.label)) {
                    return false;
                }
                if (dpi != appInfo.dpi) {
                    return false;
                }
                return locked == appInfo.locked;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h1 = pkg.hashCode() * 31;
        int h2 = label.hashCode();
        // Expands to ((pkg·31 + label)·31 + dpi)·31 + locked hash, a 31-multiplier chain over all
        // four fields that matches equals.
        return Boolean.hashCode(locked) + (Integer.hashCode(dpi) + ((h1 + h2) * 31)) * 31;
    }

    @NonNull
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("App(pkg=");
        sb.append(pkg).append(", label=");
        sb.append(label).append(", dpi=");
        sb.append(dpi).append(", locked=");
        sb.append(locked).append(')');
        return sb.toString();
    }
}
