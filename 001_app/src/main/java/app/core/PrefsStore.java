/*
 * Wraps the app-private preference file "selsanor" with typed getters and setters, and each getter
 * supplies its own default when a key is missing. Desktop layouts are stored as JSON files under
 * filesDir/config. Reads go loadLayout → readLayout, falling back to loadNormalLayout and then to
 * a built-in default; writes go saveLayout → writeLayout. resetAll snapshots a fixed set of keys,
 * clears this file, restores those keys and writes factory values. It then deletes the config
 * files and clears every store named in sharedPrefNames.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// SharedPreferences 封装 + 字段默认值 + 布局文件读写
public final class PrefsStore {
    
        public final SharedPreferences prefs;
    
        public final File configDir;
    
        public final Context appContext;
    
    
        public PrefsStore(@NonNull Context ctx) {
            // The application context keeps this store usable after the caller's Activity is
            // destroyed.
            appContext = ctx.getApplicationContext();
            File dir = new File(appContext.getFilesDir(), "config");
            // mkdirs does nothing when the directory already exists.
            dir.mkdirs();
            configDir = dir;
            SharedPreferences sp = appContext.getSharedPreferences("selsanor", Context.MODE_PRIVATE);
            prefs = sp;
        }
    
    
    
        /**
         * Reads false when the key is unset, but resetAll writes true here, as it does for
         * follow_music_color and ball_enabled, so a fresh install and a reset read differently.
         */
        public final boolean isAutoBright() {
            return prefs.getBoolean("auto_bright", false);
        }
    
    
    
        @NonNull
        public final String getVoiceWakeWord() {
            // The null check keeps the @NonNull contract and falls back to the same default that
            // getString was given.
            String w = prefs.getString("voice_wake_word", "小爪同学");
            return w != null ? w : "小爪同学";
        }
    
    
    
        public final boolean isBallEnabled() { return prefs.getBoolean("ball_enabled", false);
        }
    
    
    
        public final boolean isFollowMusicColor() {
            return prefs.getBoolean("follow_music_color", false);
        }
    
    
    
        public final void setFloatingLyric(boolean v) { UiUtils.putBoolean(prefs, "floating_lyric", v);
        }
    
    
    
        public final int getCornerStyle() {
            return prefs.getInt("corner_style", 1);
        }
    
    
    
        public final boolean isDemoLyric() {
            return prefs.getBoolean("demo_lyric", true);
        }
    
    
    
        // 图标尺寸限制在 28..64 dp
        public final int getDockIconDp() {
            // Out-of-range values are clamped, not rejected: a stored 80 reads as 64, a stored 10
            // reads as 28, and a missing key gives 46.
            return LyricHelper.coerceIn(prefs.getInt("dock_icon_dp", 46), 28, 64);
        }
    
    
    
        @NonNull
        public final String getLoginPhone() {
            String w = prefs.getString("login_phone", "");
            return w != null ? w : "";
        }
    
    
        public final void setLoginPhone(@NonNull String v) {
            // apply updates memory at once and writes to disk asynchronously, so the matching
            // getter sees the new value immediately.
            prefs.edit().putString("login_phone", v).apply();
        }
    
    
        @NonNull
        public final String getLoginToken() {
            String w = prefs.getString("login_token", "");
            return w != null ? w : "";
        }
    
    
        public final void setLoginToken(@NonNull String v) {
            prefs.edit().putString("login_token", v).apply();
        }
    
    
        @NonNull
        public final String getLoginLevel() {
            String w = prefs.getString("login_level", "");
            return w != null ? w : "";
        }
    
    
        public final void setLoginLevel(@NonNull String v) {
            prefs.edit().putString("login_level", v).apply();
        }
    
    
        @NonNull
        public final String getLoginExpire() {
            String w = prefs.getString("login_expire", "");
            return w != null ? w : "";
        }
    
    
        public final void setLoginExpire(@NonNull String v) {
            prefs.edit().putString("login_expire", v).apply();
        }

        /** Stores a login reply's token, phone (else the given one), level ("normal") and expire (""). */
        public final void storeLogin(JSONObject reply, String phone) {
            setLoginToken(reply.optString("token"));
            setLoginPhone(reply.optString("phone", phone));
            setLoginLevel(reply.optString("level", "normal"));
            setLoginExpire(reply.optString("expire", ""));
        }
    
        public final boolean isPipEnabled() { return prefs.getBoolean("pip_enabled", true);
        }
    
    
    
        @NonNull
        public final String getCompanyAddr() {
            String a = prefs.getString("company_addr", "");
            return a != null ? a : "";
        }
    
    
        public final void setCompanyAddr(@NonNull String addr) {
            prefs.edit().putString("company_addr", addr).apply();
        }
    
        public final Double getHomeLat() {
            // NaN means "unset": a missing key returns the NaN default and the setter stores NaN
            // for null, so both read back as null.
            Float f = prefs.getFloat("home_lat", Float.NaN);
            return f != null && !Float.isNaN(f) ? f.doubleValue() :
                    null;
        }
    
    
        public final void setHomeLat(@Nullable Double v) {
            // The Double is narrowed to float before it is stored, so the getter returns the float
            // value widened back, with roughly 7 significant digits of the coordinate.
            prefs.edit().putFloat("home_lat", v != null ? v.floatValue() :
                    Float.NaN).apply();
        }
    
        public final Double getHomeLon() {
            Float f = prefs.getFloat("home_lon", Float.NaN);
            return f != null && !Float.isNaN(f) ? f.doubleValue() :
                    null;
        }
    
    
        public final void setHomeLon(@Nullable Double v) {
            prefs.edit().putFloat("home_lon", v != null ? v.floatValue() :
                    Float.NaN).apply();
        }
    
    
        @NonNull
        public final String getHomeAddr() {
            String a = prefs.getString("home_addr", "");
            return a != null ? a : "";
        }
    
        public final void setHomeAddr(@NonNull String addr) {
            prefs.edit().putString("home_addr", addr).apply();
        }
    
        /**
         * Uses the same NaN-as-unset encoding and float narrowing as the home coordinates.
         */
        public final Double getCompanyLat() {
            Float f = prefs.getFloat("company_lat", Float.NaN);
            return f != null && !Float.isNaN(f) ? f.doubleValue() :
                    null;
        }
    
    
        public final void setCompanyLat(@Nullable Double v) {
            prefs.edit().putFloat("company_lat", v != null ? v.floatValue() :
                    Float.NaN).apply();
        }
    
        public final Double getCompanyLon() {
            Float f = prefs.getFloat("company_lon", Float.NaN);
            return f != null && !Float.isNaN(f) ? f.doubleValue() :
                    null;
        }
    
    
        public final void setCompanyLon(@Nullable Double v) {
            prefs.edit().putFloat("company_lon", v != null ? v.floatValue() :
                    Float.NaN).apply();
        }
    
    
    
        // 系统级能力写 layout_pip.json，否则写 layout_normal.json（均在 filesDir/config 下）
        public final void saveLayout(@NonNull Capability cap, @NonNull LayoutSpec spec) {
            // Each capability class has its own file, so saving one layout never overwrites the
            // other.
            if (cap.isSystemLevel()) {
                writeLayout(new File(configDir, "layout_pip.json"), spec);
                return;
            }
            writeLayout(new File(configDir, "layout_normal.json"), spec);
        }
    
        @NonNull
        public final LayoutSpec loadLayout(@NonNull Capability cap) {
            // A system-level capability with no readable pip layout falls back to the normal
            // layout and then to the built-in default, so the result is never null.
            if (cap.isSystemLevel()) {
                LayoutSpec pip = readLayout(new File(configDir, "layout_pip.json"));
                if (pip != null) return pip;
                return loadNormalLayout();
            }
            return loadNormalLayout();
        }
    
        @NonNull
        public final LayoutSpec loadNormalLayout() {
            File f = new File(configDir, "layout_normal.json");
            LayoutSpec saved = readLayout(f);
            if (saved != null) return saved;
            // 默认布局：左侧 dock
            LayoutSpec def = new LayoutSpec(SplitMode.COLUMNS, 1, LyricHelper.singletonListOf(1f), LyricHelper.singletonListOf(new Slot(EmptyContent.INSTANCE, Frame.ZERO)), new DockSpec(DockSide.LEFT, 0.075f, java.util.Collections.emptyList(), 4), 12, 10, 3590);
            return def;
        }
    
    
        @Nullable
        public static LayoutSpec readLayout(@NonNull File f) {
            // A missing file, unreadable text, invalid JSON and a parse failure all return null,
            // so callers can't tell them apart. A corrupt file is left on disk.
            try {
                if (!f.exists()) return null;
                String text = LyricHelper.readFileText(f, Charsets2.UTF_8);
                JSONObject o = new JSONObject(text);
                return LayoutSpec.DEFAULT.parseLayout(o);
            } catch (Exception e) {
                return null;
            }
        }
    
    
        public static void writeLayout(@NonNull File f, @NonNull LayoutSpec spec) {
            try {
                JSONObject o = spec.toJson();
                // An indent of 2 writes readable multi-line JSON; any failure, including one in
                // toJson, is swallowed and the caller gets no signal.
                String json = o.toString(2);
                LyricHelper.writeTextFile(f, json, Charsets2.UTF_8);
            } catch (Throwable e) {
            }
        }
    
    
    
        // 清空设置（保留登录与支付相关键），写回默认值，并删除配置文件和其它偏好文件
        public final void resetAll() {
            // Only these keys survive a reset; every other key in "selsanor" is lost.
            List<String> keysToKeep = CollectionsKt2.listOf(new String[]{"login_phone", "login_token", "login_level", "login_expire", "pay_qr_path", "pay_price_30", "pay_price_365"});
            int capacity = MapUtils.capacityFor(CollectionUtils.sizeOrDefault(keysToKeep, 10));
            // A LinkedHashMap keeps insertion order, so keys are restored in list order; the
            // initial capacity is at least 16.
            Map saved = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            Iterator keyIterator = keysToKeep.iterator();
    
            while (keyIterator.hasNext()) {
                Object key = keyIterator.next();
                // A key that was never set maps to null and is skipped later, so it stays absent
                // after the reset.
                saved.put(key, this.prefs.getAll().get((String) key));
            }
    
            // The clear is applied through its own editor first; the second editor only puts
            // values, so the restored and default values are written after the clear.
            this.prefs.edit().clear().apply();
            SharedPreferences.Editor editor = this.prefs.edit();
            Iterator entryIterator = saved.entrySet().iterator();
    
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Only String, Boolean, Integer, Long and Float values are restored; other stored
                // types, such as string sets, and null values are dropped.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Integer) {
                    editor.putInt(key, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Float) {
                    editor.putFloat(key, ((Number) value).floatValue());
                }
            }
    
            // Factory values are written after the restore. None of the kept keys appears in this
            // list, so no restored value is overwritten.
            editor.putBoolean("auto_bright", true);
            editor.putBoolean("volume_limit_enabled", true);
            editor.putBoolean("vol_mem_on", true);
            editor.putBoolean("boot_launch", true);
            editor.putBoolean("mic_bubble_on", true);
            editor.putBoolean("follow_music_color", true);
            editor.putBoolean("ball_enabled", true);
            editor.putBoolean("split_chips_shown", true);
            editor.putBoolean("floating_lyric", true);
            editor.putBoolean("pet_enabled", false);
            editor.putInt("dock_slots", 4);
            editor.putBoolean("dock_hidden", false);
            editor.putBoolean("voice_wake_on", false);
            editor.putInt("lyric_lines", 0);
            editor.putBoolean("lyric_center", false);
            editor.putInt("lyric_scale", 100);
            editor.putInt("lyric_offset_ms", 0);
            editor.apply();
            try {
                // listFiles returns null when the directory is missing or unreadable. Only direct
                // children are deleted, and delete on a non-empty subdirectory just returns false.
                File[] files = this.configDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        File it = files[i];
                        it.delete();
                    }
                }
            } catch (Throwable ignored) {
            }
    
            // "selsanor" is not in sharedPrefNames, so the restored and default values written
            // above are not cleared again.
            Iterator nameIterator = sharedPrefNames.iterator();
    
            while (nameIterator.hasNext()) {
                String name = (String) nameIterator.next();
    
                try {
                    SharedPreferences store = this.appContext.getSharedPreferences(name, 0);
                    // Each store is cleared with apply, and a failure on one name does not stop
                    // the loop.
                    store.edit().clear().apply();
                } catch (Throwable ignored) {
                }
            }
        }
    
    
    
    public final int getAccentIdx() { return prefs.getInt("accent_idx", 0);
    }
    
    public final boolean isAnimatedWallpaper() {
            return prefs.getBoolean("animated_wallpaper", true);
        }
    
        public final int getSettingsTextColor() { return prefs.getInt("settings_text_color", 0);
    }

    // Background colour index into LyricHelper.DARK_COLORS, as LyricHelper.getBackgroundIndexColor reads it.
    public final int getThemeIndex() { return prefs.getInt("bg_color_idx", 0); }

    public final int getThemeColorIndex() { return getThemeIndex(); }

    public final int getColorIndex() { return getAccentIdx(); }

    public final String phone() { return getLoginPhone(); }

    public final String membership() { return getLoginLevel(); }
    
    /**
     * Names of the other preference files that resetAll clears; it includes "onboard", so a reset
     * also clears the done flag that ClickRouter writes.
     */
    public static final List<String> sharedPrefNames = CollectionsKt2.listOf(new String[]{
            "open_pref", "default_slot", "drawer_recent", "recent_apps",
            "dock_state", "layout_pages", "split_pages", "lyric_overlay",
            "blank_float_lyric", "paneinfo", "ball_pos", "pet_state",
            "settings_fold", "settings_nav", "onboard", "ann", "desk_cmd",
            "player_pref"});
    
}
