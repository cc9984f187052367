/*
 * Builds the app's shared services once storage is usable and turns system broadcasts into
 * automation triggers. init creates, in order, config, capability, player, automation, lyrics and
 * shell; it then installs the default key maps and rebinds the media listener. An
 * IllegalStateException anywhere makes init return false. onCreate prepares the lyrics folder and
 * publishes instance. It then either registers the screen receiver or, when init failed, waits for
 * unlock or boot to run init again and register it then. Each getter throws if read before init
 * has set its field.
 */
package dev.selsanor.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import app.core.AutomationManager;
import app.core.Capability;
import app.core.InvalidModeException;
import app.core.LyricController;
import app.core.LyricHelper;
import app.core.LyricsFinder;
import app.core.MarkerInterfaceB;
import app.core.MediaListenerHelper;
import app.core.PrefsStore;
import app.core.ShellChannel;
import app.core.CommandShell;

import dev.selsanor.launcher.keymap.KeyMapStore;

import java.io.File;
import java.util.List;
import kotlin.text.Charsets;

public final class SelsaNorApp extends Application {

    public PrefsStore config;
    public Capability capability;
    public MarkerInterfaceB player;
    public AutomationManager automation;
    public LyricController lyrics;
    public CommandShell shell;

    public final PrefsStore getConfig() {
        PrefsStore prefsStore = this.config;
        if (prefsStore != null) {
            return prefsStore;
        }
        LyricHelper.throwUninitialized("config");
        throw null;
    }

    public final Capability getCapability() {
        Capability capability = this.capability;
        if (capability != null) {
            return capability;
        }
        LyricHelper.throwUninitialized("capability");
        throw null;
    }

    public final LyricController getLyrics() {
        LyricController lyricController = this.lyrics;
        if (lyricController != null) {
            return lyricController;
        }
        LyricHelper.throwUninitialized("lyrics");
        throw null;
    }

    public final CommandShell getShell() {
        CommandShell shell = this.shell;
        if (shell != null) {
            return shell;
        }
        LyricHelper.throwUninitialized("shell");
        throw null;
    }

    /**
     * Volatile, so other threads see the value set in onCreate. It is set before init runs, so it
     * can be non-null while the services are still unset.
     */
    public static volatile SelsaNorApp instance;

    public final boolean init() {
        try {
            config = new PrefsStore(this);
            // Must be assigned before the switch below, which reads it through getCapability.
            capability = LyricHelper.resolveRootInfo(this);
            MarkerInterfaceB factoryB;
            // Level ordinals 0 and 1 build a ShellChannel with int arguments 8 and 10, and
            // ordinals 2 and 3 use the context constructor. Any other ordinal throws
            // InvalidModeException, which the catch below handles only if it is an
            // IllegalStateException.
            switch (getCapability().level.ordinal()) {
                case 0:
                    factoryB = new ShellChannel(8);
                    break;
                case 1:
                    factoryB = new ShellChannel(10);
                    break;
                case 2:
                    factoryB = new ShellChannel(this);
                    break;
                case 3:
                    factoryB = new ShellChannel(this);
                    break;
                default:
                    throw new InvalidModeException();
            }
            player = factoryB;
            automation = new AutomationManager(this);
            lyrics = new LyricController(this);
            shell = LyricHelper.resolveShellBackend(this);
            KeyMapStore.INSTANCE.installDefaults(this);
            try {
                // A failed rebind is ignored, so init still reports success.
                MediaListenerHelper.rebindListener(this);
            } catch (Throwable ignored) {
            }
            return true;
        } catch (IllegalStateException e) {
            Log.w("SelsaNorApp", "init deferred (not unlocked yet): " + e.getMessage());
            return false;
        }
    }

    @Override
    public final void onCreate() {
        // Make sure the lyrics folder exists and contains a short readme
        try {
            List lyricsDirs = LyricsFinder.LYRICS_DIRS;
            File d = new File("/sdcard/SelsaNor/lyrics");
            if (!d.exists()) d.mkdirs();
            File readme = new File(d, "说明.txt");
            // The readme is written only when absent, so an existing file is never overwritten. If
            // mkdirs failed, the write throws and the outer catch swallows it.
            if (!readme.exists()) LyricHelper.writeTextFile(readme,
                    "把 .lrc 歌词文件放在这个文件夹里，文件名建议用「歌名」或「歌名 - 歌手」。\n"
                    + "SelsaNor 会在播放这首歌时自动加载并对齐进度。",
                    Charsets.UTF_8);
        } catch (Throwable ignored) {
        }
        super.onCreate();
        instance = this;
        // On this path the screen receiver is registered by the unlock receiver once its later
        // init succeeds; that init rebinds the media listener itself.
        if (!init()) {
            // Storage is not available yet; retry once the user unlocks or boot completes
            try {
                UnlockReceiver unlockReceiver = new UnlockReceiver(this);
                IntentFilter f = new IntentFilter();
                f.addAction("android.intent.action.USER_UNLOCKED");
                f.addAction("android.intent.action.BOOT_COMPLETED");
                registerReceiver(unlockReceiver, f);
            } catch (Throwable ignored) {
            }
            return;
        }
        ScreenEventReceiver r = new ScreenEventReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SCREEN_ON);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above a receiver registered at run time must say RECEIVER_NOT_EXPORTED
            // (or RECEIVER_EXPORTED).
            registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(r, f);
        }
        try {
            MediaListenerHelper.rebindListener(this);
        } catch (Throwable ignored) {
        }
    }
}
