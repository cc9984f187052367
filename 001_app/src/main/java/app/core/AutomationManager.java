/*
 * This class plays one of two roles, chosen by kind. With kind 0 it loads task rules from
 * automation.json in the app's files directory, keeps the enabled ones that match a trigger, and
 * runs their actions either at once or later through the main-thread Handler. With kind 1 it walks
 * an encode-edge chain backward to build QR data segments, then picks the smallest version in the
 * given version's size class that holds their bits. The three Object fields hold different types
 * for each kind, so every method casts them and works only on an instance of the matching kind.
 * ActionSegment reads the encoder back through storageFile.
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

/**
 * 自动化引擎。根据触发事件（SystemEvent）执行 automation.json 中配置的任务。
 * kind == 1 时该类承载二维码编码的分段结果列表及选定的版本。
 */
public final class AutomationManager {

    /** 0：自动化引擎；1：编码分段列表。 */
    public final int kind;

    /** kind 0 为应用 Context，kind 1 为分段列表。 */
    public final Object ctx;

    /** kind 0 为主线程 Handler，kind 1 为选定的版本。 */
    public final Object mh;

    /** kind 0 为任务文件，kind 1 为编码器。 */
    public final Object storageFile;

    public AutomationManager(Context context) {
        this.kind = 0;
        // The application context is stored, not the caller's context, so the engine does not keep
        // a caller's Activity alive; runAction casts it back.
        this.ctx = context.getApplicationContext();
        this.mh = new Handler(Looper.getMainLooper());
        this.storageFile = new File(((Context) ctx).getFilesDir(), "automation.json");
    }

    /** 由编码边链构建分段列表，并选出能容纳全部数据的最小版本。 */
    public AutomationManager(SegmentEncoder encoder, QrVersion version, EncodeEdge edge) {
        this.kind = 1;
        this.storageFile = encoder;
        ArrayList<ActionSegment> segments = new ArrayList<>();
        this.ctx = segments;
        QrMode eci = QrMode.ECI;
        EncodeEdge current = edge;
        int length = 0;
        boolean containsEci = false;
        // The chain runs from the last edge back to the first, so each segment is inserted at
        // index 0 to end up in input order. length adds up characters until a mode or charset
        // boundary closes a segment. Example: BYTE(2) then BYTE(3) with the same charset gives one
        // BYTE segment of length 5 at the first edge's offset.
        while (current != null) {
            length += current.characterLength;
            int charsetIndex = current.charsetIndex;
            EncodeEdge previous = current.previous;
            QrMode mode = current.mode;
            // 字符集发生变化时需要插入 ECI 段
            boolean charsetChange = mode == QrMode.BYTE && previous == null && charsetIndex != 0
                    || previous != null && charsetIndex != previous.charsetIndex;
            // The first edge counts as a change only when it is BYTE with a charset index other
            // than 0; any later edge counts when its index differs from the previous edge's.
            if (charsetChange) {
                containsEci = true;
            }
            if (previous == null || previous.mode != mode || charsetChange) {
                segments.add(0, new ActionSegment(this, mode, current.fromPosition, charsetIndex, length));
                length = 0;
            }
            // The zero-length ECI segment is inserted after its data segment at index 0, so it
            // lands in front of that segment.
            if (charsetChange) {
                segments.add(0, new ActionSegment(this, eci, current.fromPosition, current.charsetIndex, 0));
            }
            current = previous;
        }
        // segments.get(0) requires at least one segment, so edge must be non-null. For GS1 input,
        // a leading ECI is added if a charset change occurred and none leads yet; FNC1 then goes
        // after that ECI or first.
        if (encoder.isGs1) {
            ActionSegment first = segments.get(0);
            if (first != null && first.mode != eci && containsEci) {
                segments.add(0, new ActionSegment(this, eci, 0, 0, 0));
            }
            ActionSegment head = segments.get(0);
            segments.add(head.mode == eci ? 1 : 0, new ActionSegment(this, QrMode.FNC1_FIRST_POSITION, 0, 0, 0));
        }
        int versionNumber = version.number;
        int minVersion = 1;
        int maxVersion = 26;
        // The classes are versions 1–9, 10–26 and 27–40, and the search never leaves the class of
        // the given version. Character-count widths are fixed within a class, so the bits computed
        // below hold for every candidate.
        int sizeClass = EnumIndex.ordinal(versionNumber <= 9 ? 1 : versionNumber <= 26 ? 2 : 3);
        if (sizeClass != 0) {
            if (sizeClass != 1) {
                minVersion = 27;
                maxVersion = 40;
            } else {
                minVersion = 10;
            }
        } else {
            maxVersion = 9;
        }
        int bits = getTotalBits(version);
        int ecLevel = encoder.ecLevel;
        // 在同一尺寸区间内先向上找到能容纳的版本，再向下收缩到最小版本
        while (versionNumber < maxVersion && !QrEncoderSupport.willFit(bits, QrVersion.forNumber(versionNumber), ecLevel)) {
            versionNumber++;
        }
        // Example: given version 5, the data fits in 3 but not in 2. The upward loop stops at once
        // because 5 fits, and the downward loop shrinks to 3.
        while (versionNumber > minVersion && QrEncoderSupport.willFit(bits, QrVersion.forNumber(versionNumber - 1), ecLevel)) {
            versionNumber--;
        }
        this.mh = QrVersion.forNumber(versionNumber);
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
                JSONArray array = new JSONArray(LyricHelper.readText(file, TextCharsets.DEFAULT));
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
                ((Handler) mh).postDelayed(new TaskRunnable(task, this, 0), task.delayMs);
            } else {
                for (AutomationAction act : task.actions) runAction(act);
            }
        }
    }

    /** 计算所有分段在给定版本下所需的总位数（含模式指示符与长度字段）。 */
    public int getTotalBits(QrVersion version) {
        int total = 0;
        for (ActionSegment segment : (ArrayList<ActionSegment>) ctx) {
            QrMode mode = segment.mode;
            int countBits = mode.characterCountBits(version);
            int bits = countBits + 4;
            int length = segment.length;
            // Each segment costs a 4-bit mode indicator plus the count bits for this version, and
            // then data bits by ordinal. Case 1 packs three characters into 10 bits and adds 4 or
            // 7 for a remainder of 1 or 2, so 8 characters take 27 bits. Case 2 packs pairs into
            // 11 bits and adds 6 for an odd one. Case 4 uses 8 bits per encoded byte, and case 6
            // uses 13 bits per character.
            switch (mode.ordinal()) {
                case 1: {
                    int rest = length % 3;
                    bits = length / 3 * 10 + bits + (rest == 1 ? 4 : rest == 2 ? 7 : 0);
                    break;
                }
                case 2:
                    bits = length / 2 * 11 + bits + (length % 2 == 1 ? 6 : 0);
                    break;
                case 4:
                    bits += segment.byteLength() * 8;
                    break;
                case 5:
                    // This overrides the sum rather than adding to it: the result is countBits +
                    // 12, whatever the length.
                    bits = countBits + 12;
                    break;
                case 6:
                    bits += length * 13;
                    break;
                default:
                    break;
            }
            total += bits;
        }
        return total;
    }

    @Override
    public String toString() {
        // Kind 1 joins the segment descriptions with commas, for example ECI(...),BYTE(Hi). Kind 0
        // falls back to Object.toString.
        switch (kind) {
            case 1: {
                StringBuilder builder = new StringBuilder();
                ActionSegment previous = null;
                for (ActionSegment segment : (ArrayList<ActionSegment>) ctx) {
                    if (previous != null) {
                        builder.append(",");
                    }
                    builder.append(segment.toString());
                    previous = segment;
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }
}
