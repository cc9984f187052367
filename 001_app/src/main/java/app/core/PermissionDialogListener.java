/*
 * Handles button clicks for several DesktopActivity dialogs, branching on the action code given at
 * construction. Action 0 forwards the clicked index to the desktop view. Actions 1 and 2 open the
 * Shizuku guide. Any other code first checks that the Shizuku app is installed and then requests
 * its permission. The permission result comes back through a separately registered Shizuku result
 * listener.
 */
package app.core;

import android.content.DialogInterface;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import rikka.shizuku.Shizuku;

/**
 * Click handler shared by several dialogs of {@link DesktopActivity}; {@link #action} selects
 * which dialog it serves.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0, 1 and 2 select fixed branches; every other value takes the default branch.
     */
    public final int action;
    public final DesktopActivity desktop;

    public PermissionDialogListener(DesktopActivity activity, int action) {
        this.action = action;
        this.desktop = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0: {
                DesktopActivity desktop = this.desktop;
                LyricHelper.checkParameterNotNull(desktop, "$this_runCatching");
                try {
                    // desktop is a late-initialized field; reading it before it is set ends in
                    // throwUninitialized, and that error is swallowed by the catch.
                    DesktopView controller = desktop.desktop;
                    if (controller == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    // The dialog's zero-based index is shifted by one, so the first button (i = 0)
                    // applies choice 1.
                    controller.applyChoice(i + 1);
                } catch (Throwable e) {
                }
                return;
            }
            case 1: {
                DesktopActivity desktop = this.desktop;
                LyricHelper.checkParameterNotNull(desktop, "$this_runCatching");
                // Unlike action 2, this call has no try, so an error from openShizukuGuide reaches
                // the dialog framework.
                desktop.openShizukuGuide();
                return;
            }
            case 2: {
                DesktopActivity desktop = this.desktop;
                LyricHelper.checkParameterNotNull(desktop, "this$0");
                try {
                    desktop.openShizukuGuide();
                } catch (Throwable e) {
                }
                return;
            }
            default: {
                DesktopActivity desktop = this.desktop;
                LyricHelper.checkParameterNotNull(desktop, "this$0");
                // Without the Shizuku app installed, fall back to the guide.
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, and
                    // that exception is what sends the user to the guide.
                    desktop.getPackageManager().getPackageInfo("moe.shizuku.privileged.api", 0);
                } catch (Exception e) {
                    desktop.openShizukuGuide();
                    return;
                }
                try {
                    // Permission is requested only when the Shizuku binder answers and the
                    // permission is not yet granted (0 is PERMISSION_GRANTED); if the binder is
                    // down, nothing happens.
                    if (Shizuku.pingBinder() && Shizuku.checkSelfPermission() != 0) {
                        // The result is delivered with this request code to the registered
                        // listener.
                        Shizuku.requestPermission(1101);
                    }
                } catch (Throwable e) {
                }
                return;
            }
        }
    }
}
