/*
 * Automation engine (kind 0, the only kind this class is built with): it loads task rules from
 * automation.json in the app's files directory, keeps the enabled ones that match a trigger, and
 * runs their actions either at once or later (TaskRuleRunnable) through the main-thread Handler.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.text.Charsets;

/**
 * 自动化引擎。根据触发事件（SystemEvent）执行 automation.json 中配置的任务。
 */
public final class AutomationManager {

    /** 0：自动化引擎。 */
    public final int kind;

    /** 应用 Context。 */
    public final Object ctx;

    /** 主线程 Handler。 */
    public final Object mainHandler;

    /** 任务文件 automation.json。 */
    public final Object storageFile;

    public AutomationManager(Context context) {
        this.kind = 0;
        // The application context is stored, not the caller's context, so the engine does not keep
        // a caller's Activity alive; runAction casts it back.
        this.ctx = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.storageFile = new File(((Context) ctx).getFilesDir(), "automation.json");
    }

    /** 执行单个动作。*/
    public void runAction(AutomationAction action) {
        Log.i("SelsaNor/Automation", "action=" + action);
        Context ctx = (Context) this.ctx;
        // Failures from startActivity or the audio service are swallowed, so one bad action does
        // not stop the remaining actions of a task.
        if (action instanceof LaunchApp) {
            String pkg = ((LaunchApp) action).pkg;
            Intent in = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
            if (in != null) {
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try { ctx.startActivity(in); } catch (Throwable ignored) { }
            }
        } else if (action instanceof SetVolume) {
            int pct = ((SetVolume) action).percent;
            try {
                AudioManager am = ctx.getSystemService(AudioManager.class);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer division rounds down: max 15 and 40 percent give 600 / 100 = 6.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, max * pct / 100, 0);
            } catch (Throwable ignored) { }
        } else if (LyricHelper.areEqual(action, HomeAction.INSTANCE)) {
            Intent in = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try { ctx.startActivity(in); } catch (Throwable ignored) { }
        } else {
            LyricHelper.areEqual(action, SleepAction.INSTANCE);
        }
    }

    /**
     * 执行触发事件对应的所有已启用任务。任务从 automation.json 读取，读取失败时视为无任务。
     */
    public void runTrigger(SystemEvent trigger) {
        File file = (File) this.storageFile;
        List<TaskRule> all;
        // A missing file, an unreadable file or malformed JSON all give an empty list, so a broken
        // file disables every task instead of throwing. Entries that are not objects, or that
        // parseTask returns null for, are dropped one at a time.
        try {
            if (!file.exists()) {
                all = Collections.emptyList();
            } else {
                JSONArray array = new JSONArray(LyricHelper.readText(file, Charsets.UTF_8));
                List<TaskRule> parsed = new ArrayList<>();
                all = parsed;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    TaskRule rule = object != null ? UiUtilsKt.parseTask(object) : null;
                    if (rule != null) parsed.add(rule);
                }
            }
        } catch (Throwable e) {
            all = Collections.emptyList();
        }

        List<TaskRule> tasks = new ArrayList<>();
        // The trigger is compared by reference, and disabled rules are skipped.
        for (TaskRule t : all) {
            if (t.enabled && t.trigger == trigger) tasks.add(t);
        }
        if (tasks.isEmpty()) return;

        Log.i("SelsaNor/Automation", "trigger=" + trigger + ", " + tasks.size() + " 条任务");
        for (TaskRule task : tasks) {
            // Delayed tasks are posted to the main Handler. Tasks without a delay run inline on
            // the calling thread, in file order.
            if (task.delayMs > 0) {
                ((Handler) mainHandler).postDelayed(new TaskRuleRunnable(task, this), task.delayMs);
            } else {
                for (Object act : task.actions) runAction((AutomationAction) act);
            }
        }
    }
}
