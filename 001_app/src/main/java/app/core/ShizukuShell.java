/*
 * Runs shell commands through a user service hosted by Shizuku, whose interface
 * ShellServiceConnection places into shellService. Calls are synchronous. request maps the reply
 * text to a ShellResult code (0 for output, -1 for error, -2 for timeout) and turns exceptions
 * into a -1 result instead of throwing.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import rikka.shizuku.Shizuku;
import kotlin.text.StringsKt;

public final class ShizukuShell implements CommandShell {
    public static final ShellChannel EMPTY_RESULT;
    public static volatile ShizukuShell instance;
    public volatile boolean bound;
    public final Context context;
    public final ShellServiceConnection connection;
    /**
     * Written by the connection callbacks and read by isEnabled and request; volatile makes the
     * latest value visible across threads.
     */
    public volatile CommandService shellService;

    static {
        EMPTY_RESULT = new ShellChannel(11);
    }

    public ShizukuShell(final Context context) {
        this.context = context;
        this.connection = new ShellServiceConnection(this);
    }

    @Override
    public final boolean isEnabled() {
        final CommandService shellService = this.shellService;
        if (shellService == null) {
            return false;
        }
        try {
            return Shizuku.pingBinder();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public final String getName() {
        return "shizuku";
    }

    @Override
    public final ShellResult request(final String cmd, final long timeoutMs) {
        // Reading the field once keeps a disconnect during the call from nulling it between the
        // check and the use.
        final CommandService shellService = this.shellService;
        if (shellService == null) {
            return new ShellResult(-1, "", "Shizuku \u672a\u7ed1\u5b9a");
        }
        ShellResult result;
        try {
            final String output = shellService.runCommand(cmd);
            // The service reports a timeout as the exact reply "TIMEOUT" and an error as text that
            // starts with "ERROR:", matched case-sensitively. Any other reply counts as output
            // with code 0.
            if (LyricHelper.areEqual(output, "TIMEOUT")) {
                result = new ShellResult(-2, "", "\u8d85\u65f6");
            } else {
                result = StringsKt.startsWith(output, "ERROR:", false) ? new ShellResult(-1, "", output) : new ShellResult(0, output, "");
            }
        } catch (Throwable e) {
            Log.w("SelsaNorShell", "shizuku exec failed", e);
            String message;
            if ((message = e.getMessage()) == null) {
                message = e.getClass().getSimpleName();
            }
            result = new ShellResult(-1, "", message);
        }
        return result;
    }
}
