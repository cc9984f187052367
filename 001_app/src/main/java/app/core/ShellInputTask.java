/*
 * Injects one touch gesture into a given display by running an input shell command through
 * CommandShell.request. Short movements (distance below 16) become a press: a 900 ms swipe in place when
 * moveMs is at least 450, otherwise a tap; anything larger becomes a swipe from the start point to
 * the end point. Failures are never thrown out of run; they are logged as warnings.
 */
package app.core;

import android.util.Log;

public final class ShellInputTask implements Runnable {

    public final DisplayAttacher owner;
    public final double distance;
    public final long moveMs;
    public final CommandShell shell;
    public final int displayId;
    public final int x;
    public final int y;
    public final int startX;
    public final int startY;

    public ShellInputTask(DisplayAttacher owner, double distance, long moveMs, CommandShell shell, int displayId, int x, int y, int startX, int startY) {
        this.owner = owner;
        this.distance = distance;
        this.moveMs = moveMs;
        this.shell = shell;
        this.displayId = displayId;
        this.x = x;
        this.y = y;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final void run() {
        int startX = this.startX;
        int startY = this.startY;
        LyricHelper.checkParameterNotNull(owner, "this$0");
        CommandShell shell = this.shell;
        LyricHelper.checkParameterNotNull(shell, "$shell");
        double distance = this.distance;
        long moveMs = this.moveMs;
        int displayId = this.displayId;
        int x = this.x;
        int y = this.y;
        Object result;
        // The swipe duration is moveMs clamped to 120..2000 ms, so 3000 becomes 2000 and 50
        // becomes 120; each branch passes its own long value to request (8000, 5000 or 10000).
        try {
            // short movement: long press or tap; otherwise a swipe from the start point
            result = distance < 16.0 && moveMs >= 450L
                    ? shell.request("input -d " + displayId + " swipe " + x + " " + y + " " + x + " " + y + " 900", 8000L)
                    : distance < 16.0 ? shell.request("input -d " + displayId + " tap " + x + " " + y, 5000L)
                    : shell.request("input -d " + displayId + " swipe " + startX + " " + startY + " " + x + " " + y + " "
                    + LyricHelper.clampInt((int) moveMs, 120, 2000), 10000L);
        } catch (Throwable t) {
            result = new Failure(t);
        }
        Throwable error = Result2.exceptionOrNull(result);
        if (error != null) {
            Log.w("SelsaNorVD", "shell 注入失败: " + error.getMessage());
        }
    }
}
