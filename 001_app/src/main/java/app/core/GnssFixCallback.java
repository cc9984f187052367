/*
 * Listens for satellite status updates, counts how many satellites the receiver used in its
 * current fix, and stores that count in the owning DesktopView, which is redrawn only when the
 * count differs.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

import android.location.GnssStatus;

public final class GnssFixCallback extends GnssStatus.Callback {

    public final DesktopView owner;

    public GnssFixCallback(DesktopView desktop) {
        this.owner = desktop;
    }

    @Override // android.location.GnssStatus.Callback
    public final void onSatelliteStatusChanged(GnssStatus gnssStatus) {
        LyricHelper.checkParameterNotNull(gnssStatus, "status");
        // With zero satellites the loop never runs and the count stays 0; e.g. three of eight
        // flagged as used gives 3.
        int satelliteCount = gnssStatus.getSatelliteCount();
        int index = 0;
        int usedInFix = 0;
        while (index < satelliteCount) {
            int updated = usedInFix + (gnssStatus.usedInFix(index) ? 1 : 0);
            index++;
            usedInFix = updated;
        }
        DesktopView desktop = this.owner;
        // Redraw only when the number of satellites used in the fix changed
        if (usedInFix == desktop.usedSatellites) {
            return;
        }
        desktop.usedSatellites = usedInFix;
        desktop.lastChange = 0L;
        desktop.invalidate();
    }
}
