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
    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LyricHelper.checkParameterNotNull(context, "context");
        LyricHelper.checkParameterNotNull(intent, "intent");
        if (!LyricHelper.equalsNullable(intent.getAction(), "dev.selsanor.launcher.CMD")) {
            return;
        }
        String stringExtra = intent.getStringExtra("cmd");
        String obj = stringExtra != null ? StringsKt.trim(stringExtra).toString() : null;
        if (obj == null) {
            obj = "";
        }
        if (obj.length() == 0) {
            return;
        }
        String stringExtra2 = intent.getStringExtra("arg");
        String obj2 = stringExtra2 != null ? StringsKt.trim(stringExtra2).toString() : null;
        String str = obj2 != null ? obj2 : "";
        DesktopActivity desktopActivity = DesktopActivity.current;
        DesktopActivity desktopActivity2 = DesktopActivity.current;
        if (desktopActivity2 != null) {
            desktopActivity2.handleCommand(obj, str);
            return;
        }
        try {
            context.startActivity(new Intent(context, DesktopActivity.class).addFlags(268435456));
        } catch (Throwable unused) {
        }
        new Handler(Looper.getMainLooper()).postDelayed(new DesktopTask(obj, str, 1), 1500L);
    }
}
