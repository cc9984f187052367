package dev.selsanor.launcher.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.DesktopLayout;

public final class DesktopView$startBattery$r$1 extends BroadcastReceiver {
    public final DesktopLayout layout;

    public DesktopView$startBattery$r$1(DesktopLayout desktopLayout) {
        this.layout = desktopLayout;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.layout.handleBatteryIntent(intent);
    }
}
