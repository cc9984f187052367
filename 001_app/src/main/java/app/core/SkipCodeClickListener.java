/*
 * Dialog button handler that clears the desktop's dialogShowing flag and saves the captured
 * skipCode under skip_code in the about preferences. It writes with apply(), so the save finishes
 * asynchronously.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class SkipCodeClickListener implements DialogInterface.OnClickListener {
    public final DesktopActivity desktop;
    public final long skipCode;

    public SkipCodeClickListener(DesktopActivity desktop, long skipCode) {
        this.desktop = desktop;
        this.skipCode = skipCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        desktop.updateShown = false;
        desktop.getSharedPreferences("about", Context.MODE_PRIVATE).edit().putLong("skip_code", skipCode).apply();
    }
}
