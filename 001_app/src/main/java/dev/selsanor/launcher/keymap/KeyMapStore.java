/*
 * Singleton over the private "selsanor_keymap" preference file, which holds one action string per
 * key code under the key "key_<code>" (code 24 is stored as "key_24"). actionFor reads an entry,
 * set writes or removes one, and installDefaults seeds four mappings through set.
 */
package dev.selsanor.launcher.keymap;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import app.core.LyricHelper;

import java.util.Map;

public final class KeyMapStore {
    public static final KeyMapStore INSTANCE = new KeyMapStore();

    private KeyMapStore() {
    }

    private final SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("selsanor_keymap", Context.MODE_PRIVATE);
    }

    public final String actionFor(Context ctx, int keyCode) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        return prefs(ctx).getString("key_" + keyCode, null);
    }

    /**
     * Seeds only when the file has no entries at all; if the user removes every mapping, the
     * defaults come back on the next call.
     */
    public final void installDefaults(Context ctx) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        Map all = prefs(ctx).getAll();
        LyricHelper.requireNonNullMessage(all, "getAll(...)");
        if (!all.isEmpty()) {
            return;
        }
        set(ctx, KeyEvent.KEYCODE_BACK, "back");
        set(ctx, KeyEvent.KEYCODE_HOME, "home");
        set(ctx, KeyEvent.KEYCODE_MENU, "recents");
        set(ctx, KeyEvent.KEYCODE_ASSIST, "app_list");
    }

    /**
     * A null action removes the entry, so actionFor then returns null and the key is no longer
     * mapped.
     */
    public final void set(Context ctx, int keyCode, String action) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        SharedPreferences.Editor edit = prefs(ctx).edit();
        if (action == null) {
            edit.remove("key_" + keyCode);
        } else {
            edit.putString("key_" + keyCode, action);
        }
        // Each call commits its own edit, so installDefaults issues four separate background
        // writes.
        edit.apply();
    }
}
