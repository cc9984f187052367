/*
 * Launch target for an app package with a flag for opening it fullscreen. Both fields decide
 * equality, hashing and the text form, so the same package with different fullscreen flags gives
 * two distinct targets.
 */
package app.core;

public final class LaunchApp extends AutomationAction {
    public final boolean fullscreen;
    public final String pkg;

    public LaunchApp(String pkg, boolean fullscreen) {
        this.pkg = pkg;
        this.fullscreen = fullscreen;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LaunchApp)) {
            return false;
        }
        LaunchApp launchApp = (LaunchApp) obj;
        return LyricHelper.equalsNullable(this.pkg, launchApp.pkg) && this.fullscreen == launchApp.fullscreen;
    }

    @Override
    public final int hashCode() {
        // Multiplies the package hash by 31 and adds the flag's hash.
        return Boolean.hashCode(this.fullscreen) + (this.pkg.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "LaunchApp(pkg=" + this.pkg + ", fullscreen=" + this.fullscreen + ")";
    }
}
