package dev.selsanor.launcher.keymap;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.LyricHelper;

import java.util.Map;

public final class KeyMapStore {
    public static final KeyMapStore INSTANCE = new KeyMapStore();

    private KeyMapStore() {
    }

    private final SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("selsanor_keymap", 0);
    }

    public final String actionFor(Context ctx, int i) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        return prefs(ctx).getString("key_" + i, null);
    }

    public final void installDefaults(Context ctx) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        Map all = prefs(ctx).getAll();
        LyricHelper.requireNonNullMessage(all, "getAll(...)");
        if (!all.isEmpty()) {
            return;
        }
        set(ctx, 4, "back");
        set(ctx, 3, "home");
        set(ctx, 82, "recents");
        set(ctx, 219, "app_list");
    }

    public final void set(Context ctx, int i, String str) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        SharedPreferences.Editor edit = prefs(ctx).edit();
        if (str == null) {
            edit.remove("key_" + i);
        } else {
            edit.putString("key_" + i, str);
        }
        edit.apply();
    }
}
