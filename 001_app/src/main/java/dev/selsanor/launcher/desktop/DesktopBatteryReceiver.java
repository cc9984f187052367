/*
 * Passes each received broadcast intent straight to the DesktopView given at construction.
 */
package dev.selsanor.launcher.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DesktopBatteryReceiver extends BroadcastReceiver {
    public final DesktopView view;

    public DesktopBatteryReceiver(DesktopView view) {
        this.view = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents are not checked here; the view gets whatever the receiver's registration admits.
        this.view.handleBatteryIntent(intent);
    }
}
