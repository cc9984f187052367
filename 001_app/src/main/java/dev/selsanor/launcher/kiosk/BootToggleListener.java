/*
 * Adapts a boolean toggle callback to the boot-launch preference, which takes effect only at the
 * next boot broadcast.
 */
package dev.selsanor.launcher.kiosk;

import android.content.Context;

import app.core.LineAccessor;
import kotlin.Unit;

/** 「开机自动启动」开关监听：写入偏好并提示。 */
public final class BootToggleListener implements LineAccessor {
    private final Context context;

    public BootToggleListener(Context c) { this.context = c; }

    @Override
    public Object apply2(Object value) {
        // A null or non-Boolean value throws here, before any preference is written.
        boolean state = (Boolean) value;
        ForceDesktop.setBootLaunch(context, state);
        return Unit.INSTANCE;
    }
}
