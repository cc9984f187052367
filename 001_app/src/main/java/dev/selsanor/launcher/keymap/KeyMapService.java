/*
 * On each key-down event, looks up the key code in KeyMapStore and runs the stored action string
 * through perform. The mapping is read from preferences on every key, so edits take effect at
 * once. The static instance holds the service from onServiceConnected until its own onDestroy.
 * Key-up events and unmapped keys return false, so they are not consumed.
 */
package dev.selsanor.launcher.keymap;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import app.core.LyricHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;

import dev.selsanor.launcher.settings.SettingsActivity;

/**
 * 无障碍键位映射服务 —— 把物理按键事件翻成系统动作(Home/返回/最近任务
 * 等)。
 *
 * <p>映射由 {@link KeyMapStore} 持久化。
 */
public final class KeyMapService extends AccessibilityService {

    public static final Companion Companion = new Companion(null);
    /**
     * volatile so other threads see the latest connected service; onDestroy clears it only if it
     * still points to the same object, so an older instance cannot wipe a newer one.
     */
    private static volatile KeyMapService instance;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        LyricHelper.checkParameterNotNull(event, "event");
        // Only ACTION_DOWN can trigger an action; every other key action is passed on untouched.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        String action = KeyMapStore.INSTANCE.actionFor(this, event.getKeyCode());
        if (action == null) {
            return false;
        }
        // The key is consumed only when perform succeeds, so an unknown stored action lets the key
        // through.
        return perform(action);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    /**
     * 执行一个动作标识，未知动作返回 false。
     */
    public final boolean perform(String action) {
        LyricHelper.checkParameterNotNull(action, "action");
        switch (action) {
            case "home":
                return performGlobalAction(GLOBAL_ACTION_HOME);
            case "back":
                return performGlobalAction(GLOBAL_ACTION_BACK);
            case "recents":
                return performGlobalAction(GLOBAL_ACTION_RECENTS);
            case "screen_off":
                return performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            case "notifications":
                return performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            case "app_list":
                // A service has no task of its own, so NEW_TASK is needed; this branch always
                // reports the key as handled.
                startActivity(new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            default:
                return false;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
