/*
 * Maps the screen off, screen on and power connected broadcasts to the SCREEN_OFF, SCREEN_ON and
 * CHARGING triggers of the app's AutomationManager. SelsaNorApp registers it only after init has
 * returned true, so automation is expected to be set whenever a broadcast arrives. Each trigger
 * runs synchronously inside onReceive, on the thread that delivers the broadcast.
 */
package dev.selsanor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AutomationManager;
import app.core.LyricHelper;
import app.core.SystemEvent;

public final class ScreenEventReceiver extends BroadcastReceiver {
    public final SelsaNorApp app;

    public ScreenEventReceiver(SelsaNorApp app) {
        this.app = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        String action = intent.getAction();
        // An intent with no action is ignored.
        if (action != null) {
            SelsaNorApp app = this.app;
            // Cases match the literal action strings, so any action outside these three falls
            // through to default and does nothing.
            switch (action) {
                case "android.intent.action.SCREEN_OFF": {
                    AutomationManager automation = app.automation;
                    // Throws through throwUninitialized if automation is unset, which is possible
                    // only if the receiver fires before a successful init.
                    if (automation == null) {
                        LyricHelper.throwUninitialized("automation");
                        throw null;
                    }
                    automation.runTrigger(SystemEvent.SCREEN_OFF);
                    break;
                }
                case "android.intent.action.SCREEN_ON": {
                    AutomationManager automation = app.automation;
                    if (automation == null) {
                        LyricHelper.throwUninitialized("automation");
                        throw null;
                    }
                    automation.runTrigger(SystemEvent.SCREEN_ON);
                    break;
                }
                case "android.intent.action.ACTION_POWER_CONNECTED": {
                    AutomationManager automation = app.automation;
                    if (automation == null) {
                        LyricHelper.throwUninitialized("automation");
                        throw null;
                    }
                    automation.runTrigger(SystemEvent.CHARGING);
                    break;
                }
                default:
                    break;
            }
        }

    }
}
