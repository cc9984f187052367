package dev.selsanor.launcher.kiosk;

import android.content.Context;

import app.desktop.OneArgAction;
import app.desktop.Unit;

/** 开关监听：切换即执行 setEnabled。 */
public final class ToggleListener implements OneArgAction {
    private final Context context;

    public ToggleListener(Context c) { this.context = c; }

    @Override
    public Object invoke(Object value) {
        boolean state = (Boolean) value;
        ForceDesktop.setEnabled(context, state);
        return Unit.INSTANCE;
    }
}
