package dev.selsanor.launcher.kiosk;

import android.content.Context;

import app.core.LineAccessor;
import kotlin.Unit;

/** 开关监听：切换即执行 setEnabled。 */
public final class ToggleListener implements LineAccessor {
    private final Context context;

    public ToggleListener(Context c) { this.context = c; }

    @Override
    public Object apply2(Object value) {
        boolean state = (Boolean) value;
        ForceDesktop.setEnabled(context, state);
        return Unit.INSTANCE;
    }
}
