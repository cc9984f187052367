/*
 * Orders ActivityInfo entries by their user-visible labels, which are loaded through the
 * PackageManager and compared with LyricHelper.compareNullable. The mode decides what happens when
 * a label fails to load. Mode 2, which the DesktopActivity constructor sets, catches the failure
 * and treats that entry's label as empty. Every other mode calls loadLabel directly, so an
 * exception passes out of compare and into whatever sort is running.
 */
package app.core;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {

    public final int mode;
    public final PackageManager packageManager;

    public AppLabelComparator(PackageManager packageManager, int mode) {
        this.mode = mode;
        this.packageManager = packageManager;
    }

    /**
     * The activity argument is not stored; this constructor only fixes the mode at 2.
     */
    public AppLabelComparator(DesktopActivity activity, PackageManager packageManager) {
        this.mode = 2;
        this.packageManager = packageManager;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Modes 0, 1 and the default branch do identical work; only mode 2 guards the label loads.
        switch (this.mode) {
            case 0:
                return LyricHelper.compareNullable(((ActivityInfo) first).loadLabel(packageManager).toString(), ((ActivityInfo) second).loadLabel(packageManager).toString());
            case 1:
                return LyricHelper.compareNullable(((ActivityInfo) first).loadLabel(packageManager).toString(), ((ActivityInfo) second).loadLabel(packageManager).toString());
            case 2:
                // A label that fails to load compares as an empty string
                Object label;
                try {
                    label = ((ActivityInfo) first).loadLabel(packageManager).toString();
                } catch (Throwable th) {
                    label = new Failure(th);
                }
                // E.g. if the first label throws and the second loads as "Maps", compareNullable
                // receives "" and "Maps".
                String firstLabel = (String) (label instanceof Failure ? "" : label);
                Object otherLabel;
                try {
                    otherLabel = ((ActivityInfo) second).loadLabel(packageManager).toString();
                } catch (Throwable th2) {
                    otherLabel = new Failure(th2);
                }
                return LyricHelper.compareNullable(firstLabel, (String) (otherLabel instanceof Failure ? "" : otherLabel));
            default:
                return LyricHelper.compareNullable(((ActivityInfo) first).loadLabel(packageManager).toString(), ((ActivityInfo) second).loadLabel(packageManager).toString());
        }
    }
}
