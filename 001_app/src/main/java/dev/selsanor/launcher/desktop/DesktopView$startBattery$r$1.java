package dev.selsanor.launcher.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;



public final class DesktopView$startBattery$r$1 extends BroadcastReceiver {
    public final DesktopView layout;

    public DesktopView$startBattery$r$1(DesktopView desktopLayout) {
        this.layout = desktopLayout;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.layout.handleBatteryIntent(intent);
    }
}
