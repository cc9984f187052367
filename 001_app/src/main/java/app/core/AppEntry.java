/*
 * Value object for an app: a package name and a label, both checked non-null. Equality and hash
 * use both, so one package with two different labels makes two distinct entries.
 */
package app.core;

public final class AppEntry extends DrawerItem {
    public final String pkg;
    public final String label;

    public AppEntry(String pkg, String label) {
        LyricHelper.checkParameterNotNull(pkg, "pkg");
        LyricHelper.checkParameterNotNull(label, "label");
        this.pkg = pkg;
        this.label = label;
    }

    @Override
    public final String toString() {
        return "App(pkg=" + this.pkg + ", label=" + this.label + ")";
    }

    @Override
    public final int hashCode() {
        return (this.pkg.hashCode() * 31) + this.label.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppEntry)) {
            return false;
        }
        AppEntry appEntry = (AppEntry) other;
        return LyricHelper.areEqual(this.pkg, appEntry.pkg) && LyricHelper.areEqual(this.label, appEntry.label);
    }
}
