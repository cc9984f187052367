/*
 * Routes "dev.selsanor.launcher.CMD" broadcasts, which carry a "cmd" extra and an optional "arg"
 * extra, to the handleCommand method of the running desktop activity. When DesktopActivity.current
 * is null, the receiver starts the desktop instead. It then posts a DesktopTask with the same cmd
 * and arg 1.5 s later on the main looper.
 */
package dev.selsanor.launcher.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.desktop.DesktopTask;
import app.core.LyricHelper;
import kotlin.text.StringsKt;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class CmdReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        if (!LyricHelper.equalsNullable(intent.getAction(), "dev.selsanor.launcher.CMD")) {
            return;
        }
        String cmdExtra = intent.getStringExtra("cmd");
        // cmd is trimmed, and a missing or whitespace-only value becomes "" and the broadcast is
        // dropped; for example " home " gives "home", while "   " is ignored.
        String cmd = cmdExtra != null ? StringsKt.trim(cmdExtra).toString() : null;
        if (cmd == null) {
            cmd = "";
        }
        if (cmd.length() == 0) {
            return;
        }
        String argExtra = intent.getStringExtra("arg");
        String trimmedArg = argExtra != null ? StringsKt.trim(argExtra).toString() : null;
        // A missing arg becomes "" so both handleCommand and DesktopTask always receive a non-null
        // string.
        String arg = trimmedArg != null ? trimmedArg : "";
        DesktopActivity current = DesktopActivity.current;
        if (current != null) {
            current.handleCommand(cmd, arg);
            return;
        }
        try {
            // A failed start is swallowed; the delayed task below is posted either way.
            context.startActivity(new Intent(context, DesktopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable unused) {
        }
        new Handler(Looper.getMainLooper()).postDelayed(new DesktopTask(cmd, arg, 1), 1500L);
    }
}
