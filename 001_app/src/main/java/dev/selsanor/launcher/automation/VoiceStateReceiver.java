/*
 * Copies the "enabled" flag of "dev.selsanor.voice.STATE" broadcasts into the "voice_wake_on"
 * preference of the app config.
 */
package dev.selsanor.launcher.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.LyricHelper;

import dev.selsanor.launcher.SelsaNorApp;

public final class VoiceStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        if (!LyricHelper.equalsNullable(intent.getAction(), "dev.selsanor.voice.STATE")) {
            return;
        }
        // A broadcast without the extra counts as false, so it turns the preference off.
        boolean enabled = intent.getBooleanExtra("enabled", false);
        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof SelsaNorApp)) {
            applicationContext = null;
        }
        SelsaNorApp selsaNorApp = (SelsaNorApp) applicationContext;
        if (selsaNorApp == null) {
            return;
        }
        try {
            // apply writes in the background; any failure getting the config or editing is
            // swallowed and the stored value stays as it was.
            selsaNorApp.getConfig().prefs.edit().putBoolean("voice_wake_on", enabled).apply();
        } catch (Throwable unused) {
        }
    }
}
