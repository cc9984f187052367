/*
 * Reacts to the system's locked-boot, boot-completed and package-replaced broadcasts by firing the
 * BOOT trigger on the application's AutomationManager. Only a full BOOT_COMPLETED broadcast then
 * goes on to read the "boot_launch" preference. When that preference is true, the receiver posts a
 * delayed TaskRunnable that gets this receiver, the context and a desktop launch intent. If the
 * application context is not SelsaNorApp, nothing at all happens.
 */
package dev.selsanor.launcher.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.AutomationManager;
import app.core.SystemEvent;
import app.core.LyricHelper;
import app.core.TaskRunnable;
import app.core.Failure;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;

public final class BootReceiver extends BroadcastReceiver {
    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        boolean isBootAction;
        // The hash switch only narrows the choice and equals makes the decision, so a different
        // string with a colliding hash still ends up false; any other action falls to the default
        // and returns.
        switch (action.hashCode()) {
            case -905063602:
                isBootAction = action.equals("android.intent.action.LOCKED_BOOT_COMPLETED");
                break;
            case 798292259:
                isBootAction = action.equals("android.intent.action.BOOT_COMPLETED");
                break;
            case 1737074039:
                isBootAction = action.equals("android.intent.action.MY_PACKAGE_REPLACED");
                break;
            default:
                isBootAction = false;
                break;
        }
        if (!isBootAction) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // A foreign application object is turned into null so the receiver returns quietly instead
        // of failing on the cast.
        if (!(applicationContext instanceof SelsaNorApp)) {
            applicationContext = null;
        }
        SelsaNorApp selsaNorApp = (SelsaNorApp) applicationContext;
        if (selsaNorApp == null) {
            return;
        }
        AutomationManager automation = selsaNorApp.automation;
        if (automation == null) {
            // automation must already be set when a boot broadcast arrives; otherwise this reports
            // the field name "automation" and throws.
            LyricHelper.throwUninitialized("automation");
            throw null;
        }
        automation.runTrigger(SystemEvent.BOOT);
        // The locked-boot and package-replaced actions stop after the trigger, and only
        // BOOT_COMPLETED may open the desktop.
        if (LyricHelper.equalsNullable(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            Object obj;
            try {
                obj = selsaNorApp.getConfig().prefs.getBoolean("boot_launch", false);
            } catch (Throwable th) {
                // Any exception while reading config is kept as a Failure, which is treated as
                // false below, so a broken config never launches the desktop.
                obj = new Failure(th);
            }
            Boolean bool = Boolean.FALSE;
            if (!(obj instanceof Failure)) {
                bool = (Boolean) obj;
            }
            if (bool.booleanValue()) {
                // NEW_TASK is required because the receiver's context is not an activity.
                Intent launch = new Intent(context, DesktopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LyricHelper.requireNonNullMessage(launch, "addFlags(...)");
                // Runs 6000 ms later on the main looper, well after onReceive has returned.
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(this, context, launch, 2), 6000L);
            }
        }
    }
}
