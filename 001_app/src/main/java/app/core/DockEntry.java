/*
 * An immutable dock entry that pairs a package name with a label. Equality compares both fields
 * through `LyricHelper.equalsNullable`, and `hashCode` combines the same two fields.
 */
package app.core;

/** 托盘入口：包名 + 标签。 */
public final class DockEntry {
    public final String packageName;
    public final String label;

    public DockEntry(String pkg, String label) {
        this.packageName = pkg;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DockEntry)) return false;
        DockEntry other = (DockEntry) o;
        if (!LyricHelper.equalsNullable(packageName, other.packageName)) return false;
        if (!LyricHelper.equalsNullable(label, other.label)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // This computes 31 times the package hash plus the label hash. Equal entries share both
        // fields, so they get the same hash, which keeps them consistent in hash-based
        // collections.
        int h = packageName.hashCode() * 31;
        return label.hashCode() + h;
    }

    @Override
    public String toString() {
        return "DockEntry(pkg=" + packageName + ", label=" + label + ")";
    }
}
