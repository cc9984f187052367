/*
 * Serves several roles keyed by the kind field. Kind 0 is a disabled shell channel, and every
 * other kind runs commands through sh -c. The UNIT instance also serves as a no-value return
 * marker whose toString is "kotlin.Unit". Static helpers turn a JSON layout description into a
 * LayoutSpec, falling back to per-mode slot lists from defaultSlots and to default enum constants
 * from parseSplitMode and parsePresetKind. refreshWeather throttles weather refreshes through the shared
 * static fields lastFetchTime and weatherFetching and hands the work to a new thread, while
 * buildPipParams and weatherText are standalone lookups.
 */
package app.core;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.util.Rational;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ShellChannel implements CommandShell, MarkerInterfaceB {
    /**
     * Millisecond timestamp that refreshWeather compares with the current time to enforce its
     * 30-minute interval; its default of 0 lets the first unforced check pass.
     */
    public static long lastFetchTime;
    /**
     * Set to true by refreshWeather just before it starts the worker thread; while it stays true,
     * later calls return without starting another thread.
     */
    public static boolean weatherFetching;
    /**
     * NONE (kind 0) is the disabled channel; SYSTEM, SYSTEM_SECONDARY and UNIT (kinds 2, 3, 4) all
     * run commands, and UNIT is also handed out as a no-value result.
     */
    public static final ShellChannel NONE = new ShellChannel(0);
    public static final ShellChannel SYSTEM = new ShellChannel(2);
    public static final ShellChannel SYSTEM_SECONDARY = new ShellChannel(3);
    public static final ShellChannel UNIT = new ShellChannel(4);
    /**
     * Selects behaviour in isEnabled, getName, request and toString; only 0 disables the channel and
     * only 4 changes toString.
     */
    public final int kind;

    public ShellChannel(int kind) {
        this.kind = kind;
    }

    /**
     * Builds a kind-12 instance, which behaves like the system channel; the context is
     * null-checked but not kept.
     */
    public ShellChannel(Context context) {
        kind = 12;
        LyricHelper.checkParameterNotNull(context, "ctx");
    }

    /**
     * Wraps the width:height pair in a Rational, so 16 and 9 give a 16:9 picture-in-picture aspect
     * ratio.
     */
    public static PictureInPictureParams buildPipParams(int aspectW, int aspectH) {
        return new PictureInPictureParams.Builder().setAspectRatio(new Rational(aspectW, aspectH)).build();
    }

    /**
     * Returns the fallback slot list for a split mode by its ordinal: 0 gives lyrics and clock, 1
     * adds media, 2 gives nine slots, 3 gives three slots with fixed fractional frames, 4 gives a
     * column row and 5 a preset-driven row; any other ordinal throws InvalidModeException.
     */
    public static List defaultSlots(ShellChannel channel, SplitMode mode) {
        int ordinal = mode.ordinal();
        Frame frameZero = Frame.ZERO;
        List slots;
        if (ordinal != 0) {
            if (ordinal != 1) {
                EmptyContent empty = EmptyContent.INSTANCE;
                int i = 0;
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            if (ordinal != 5) {
                                throw new InvalidModeException();
                            }
                            // Index 0 becomes clock when clockFirst is set; otherwise the last
                            // index becomes media when mediaLast is set; otherwise index 0 becomes
                            // lyrics, and all other slots are empty. The media test runs before
                            // the lyrics test, so with one slot, clockFirst false and mediaLast
                            // true, that single slot is media.
                            PresetKind preset = PresetKind.PRIMARY_SUB;
                            int count = preset.slotCount();
                            IntRange2 range = LyricHelper.indicesRange(0, count);
                            // Pre-sizes the list from the range, with 10 as the fallback passed to
                            // sizeOrDefault.
                            ArrayList slotList = new ArrayList<>(CollectionUtils.sizeOrDefault(range, 10));
                            slots = slotList;
                            Iterator iterator = range.iterator();
                            while (((IntRangeIterator) iterator).active) {
                                int next = ((IntRangeIterator) iterator).nextInt();
                                slotList.add(preset.clockFirst && next == 0 ? new Slot(new Widget("clock"), frameZero)
                                        : preset.mediaLast && next == count - 1 ? new Slot(new Widget("media"), frameZero)
                                        : next == 0 ? new Slot(new Widget("lyrics"), frameZero) : new Slot(empty, frameZero));
                            }
                        } else {
                            // The fixed value 3 already lies within 2..5, so columns is always 3
                            // and the list is clock, media, lyrics; the weather and empty branches
                            // apply only to indexes 3 and above.
                            int columns = LyricHelper.clampInt(3, 2, 5);
                            ArrayList slotList = new ArrayList<>(columns);
                            for (; i < columns; i++) {
                                slotList.add(i != 0
                                        ? i != 1
                                        ? i != 2 ? i != 3 ? new Slot(empty, frameZero) : new Slot(new Widget("weather"), frameZero)
                                        : new Slot(new Widget("lyrics"), frameZero) : new Slot(new Widget("media"), frameZero)
                                        : new Slot(new Widget("clock"), frameZero));
                            }
                            slots = slotList;
                        }
                    } else {
                        // Frames are fractions given as left, top, width, height: clock and lyrics
                        // split the top 40% in half, and media spans the bottom 60%.
                        slots = CollectionsKt.listOf(new Slot[]{new Slot(new Widget("clock"), new Frame(0.0F, 0.0F, 0.5F, 0.4F)),
                                new Slot(new Widget("lyrics"), new Frame(0.5F, 0.0F, 0.5F, 0.4F)),
                                new Slot(new Widget("media"), new Frame(0.0F, 0.4F, 1.0F, 0.6F))});
                    }
                } else {
                    // Nine slots: clock, weather, media and lyrics at indexes 0 to 3, then five
                    // empty slots.
                    ArrayList slotList = new ArrayList<>(9);
                    for (; i < 9; i++) {
                        slotList.add(i != 0
                                ? i != 1
                                ? i != 2 ? i != 3 ? new Slot(empty, frameZero) : new Slot(new Widget("lyrics"), frameZero)
                                : new Slot(new Widget("media"), frameZero) : new Slot(new Widget("weather"), frameZero)
                                : new Slot(new Widget("clock"), frameZero));
                    }
                    slots = slotList;
                }
            } else {
                slots = CollectionsKt.listOf(new Slot[]{new Slot(new Widget("lyrics"), frameZero),
                        new Slot(new Widget("clock"), frameZero), new Slot(new Widget("media"), frameZero)});
            }
        } else {
            slots = CollectionsKt.listOf(new Slot[]{new Slot(new Widget("lyrics"), frameZero),
                    new Slot(new Widget("clock"), frameZero)});
        }
        return slots;
    }

    /** Maps a weather code to its Chinese description. */
    public static String weatherText(int code) {
        // Several codes share a text: 45 and 48 match, and 56, 57, 66 and 67 all return the same
        // string. Any code not listed returns an empty string.
        switch (code) {
            case 0:
                return "\u6674";
            case 1:
                return "\u6674\u95f4\u591a\u4e91";
            case 2:
                return "\u591a\u4e91";
            case 3:
                return "\u9634";
            case 45:
            case 48:
                return "\u96fe";
            case 51:
            case 53:
            case 55:
                return "\u6bdb\u6bdb\u96e8";
            case 56:
            case 57:
                return "\u51bb\u96e8";
            case 61:
                return "\u5c0f\u96e8";
            case 63:
                return "\u4e2d\u96e8";
            case 65:
                return "\u5927\u96e8";
            case 66:
            case 67:
                return "\u51bb\u96e8";
            case 71:
                return "\u5c0f\u96ea";
            case 73:
                return "\u4e2d\u96ea";
            case 75:
                return "\u5927\u96ea";
            case 77:
                return "\u7c73\u96ea";
            case 80:
            case 81:
            case 82:
                return "\u9635\u96e8";
            case 85:
            case 86:
                return "\u9635\u96ea";
            case 95:
                return "\u96f7\u9635\u96e8";
            case 96:
            case 99:
                return "\u96f7\u66b4\u51b0\u96f9";
            default:
                return "";
        }
    }

    /**
     * Scans SplitMode.ENTRIES for the constant whose name() matches; a missing or unknown name
     * falls back to SPLIT_2.
     */
    public static SplitMode parseSplitMode(String name) {
        IndexedIterator iterator = new IndexedIterator(SplitMode.ENTRIES);
        Object next;
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
        } while (!LyricHelper.equalsNullable(((SplitMode) next).name(), name));
        SplitMode splitMode = (SplitMode) next;
        return splitMode == null ? SplitMode.SPLIT_2 : splitMode;
    }

    /**
     * Runs the same scan as parseSplitMode over PresetKind.ENTRIES; a name that matches no
     * constant yields PRIMARY_SUB.
     */
    public static PresetKind parsePresetKind(String name) {
        IndexedIterator iterator = new IndexedIterator(PresetKind.ENTRIES);
        Object next;
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
        } while (!LyricHelper.equalsNullable(((PresetKind) next).name(), name));
        PresetKind presetKind = (PresetKind) next;
        return presetKind == null ? PresetKind.PRIMARY_SUB : presetKind;
    }

    /**
     * Publishes the empty weather and returns on a blank city; returns early on a fetch within
     * the interval unless force is set, or while a refresh is flagged as running; otherwise it
     * hands the city to BackgroundTask kind 4 on a new thread.
     */
    public static void refreshWeather(boolean force) {
        Object city;
        try {
            // Any throwable while reaching the app, its config or the preferences is captured as a
            // Failure and then treated as a blank city.
            city = LyricHelper.requireSelsaNorApp().getConfig().prefs.getString("weather_city", "");
            if (city == null) {
                city = "";
            }
        } catch (Throwable e) {
            city = new Failure(e);
        }
        String weatherCity = (String) (!(city instanceof Failure) ? city : "");
        if (StringsKt.isBlank(weatherCity)) {
            // No city (cleared in settings): the empty weather that Snapshot starts with.
            AppState.INSTANCE.update(new MappingFunction(3, new WeatherState(null, null, null, 0, 0, 127)));
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Skip unless forced or the last fetch is at least 30 minutes old.
        if (!force && currentTimeMillis - lastFetchTime < 1800000L) {
            return;
        }
        if (weatherFetching) {
            return;
        }
        // The flag is raised before the thread starts, so a later call that reads it returns.
        weatherFetching = true;
        new Thread(new BackgroundTask(4, weatherCity)).start();
    }

    @Override
    public boolean isEnabled() {
        // Only kind 0 reports disabled; every other kind, including 12, counts as enabled.
        switch (kind) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String getName() {
        // All kinds other than 0 share the name "system".
        switch (kind) {
            case 0:
                return "none";
            default:
                return "system";
        }
    }

    @Override
    public ShellResult request(String cmd, long timeoutMs) {
        // Kind 0 refuses with exit -1 and a fixed message. Other kinds turn failures in starting,
        // reading or waiting into a ShellResult instead of throwing.
        switch (this.kind) {
            case 0:
                LyricHelper.checkParameterNotNull(cmd, "cmd");
                return new ShellResult(-1, "", "\u6ca1\u6709\u53ef\u7528\u7684 shell \u901a\u9053");
            default:
                {
                    LyricHelper.checkParameterNotNull(cmd, "cmd");
                    // Either a ShellResult or a Failure wrapping the error.
                    Object result;
                    try {
                        // stderr is merged into stdout, so the output text holds both streams
                        // interleaved; the error field carries only timeout or failure messages.
                        Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
                        InputStream inputStream = process.getInputStream();
                        LyricHelper.requireNonNullMessage(inputStream, "getInputStream(...)");
                        Charset charset = Charsets.UTF_8;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                        FutureTask<String> output = new FutureTask<>(() -> {
                            String text;
                            try {
                                // Reads to end of stream on its own thread while the timeout
                                // runs, so a process that keeps its output open still times out.
                                // closeFinally closes the reader on both paths and passes the read
                                // error along when there is one.
                                text = UiUtilsKt.readAll(reader);
                            } catch (Throwable readError) {
                                LyricHelper.closeFinally(reader, readError);
                                throw readError;
                            }
                            LyricHelper.closeFinally(reader, null);
                            return text;
                        });
                        new Thread(output).start();
                        // On timeout the process is killed, and the output is kept with exit -1
                        // and "timeout" if it was already read to its end (else it is empty);
                        // otherwise the real exit code is returned.
                        if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                            process.destroyForcibly();
                            result = new ShellResult(-1, output.isDone() ? output.get() : "", "timeout");
                        } else {
                            result = new ShellResult(process.exitValue(), output.get(), "");
                        }
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    // A Failure from any step becomes exit -1 with empty output and the
                    // throwable's message, or "exec failed" when that message is null.
                    Throwable error = Result2.exceptionOrNull(result);
                    if (error != null) {
                        String message = error.getMessage();
                        return new ShellResult(-1, "", message == null ? "exec failed" : message);
                    }
                    return (ShellResult) result;
                }
        }
    }

    /**
     * Builds a LayoutSpec from JSON, with a default or a clamp for every field. For example,
     * splitPrimary 0.9 becomes 0.7, columns 8 becomes 5, and a missing columns becomes 3.
     */
    public LayoutSpec parseLayout(JSONObject object) {
        SplitMode mode = parseSplitMode(object.optString("mode"));
        float splitPrimary = LyricHelper.clampFloat((float) object.optDouble("splitPrimary", 0.5), 0.3F, 0.7F);
        PresetKind preset = parsePresetKind(object.optString("preset"));
        int columns = LyricHelper.clampInt(object.optInt("columns", 3), 2, 5);
        JSONArray weightsArray = object.optJSONArray("weights");
        List weights;
        // Each weight falls back to 1.0 when it is not a number, so [2, "x"] gives [2.0, 1.0]. An
        // absent array gives three 1.0 weights, but an empty array stays empty.
        if (weightsArray != null) {
            IntRange2 range = LyricHelper.indicesRange(0, weightsArray.length());
            ArrayList weightList = new ArrayList<>(CollectionUtils.sizeOrDefault(range, 10));
            weights = weightList;
            Iterator iterator = range.iterator();
            while (((IntRangeIterator) iterator).active) {
                weightList.add(Float.valueOf((float) weightsArray.optDouble(((IntRangeIterator) iterator).nextInt(), 1.0)));
            }
        } else {
            weights = CollectionsKt.listOf(new Float[]{1.0F, 1.0F, 1.0F});
        }
        JSONArray slotsArray = object.optJSONArray("slots");
        List slots;
        parsed: {
            if (slotsArray != null) {
                IntRange2 range = LyricHelper.indicesRange(0, slotsArray.length());
                ArrayList slotList = new ArrayList<>();
                Iterator iterator = range.iterator();
                // Entries that are not JSON objects are skipped; for an object, the content kind
                // selects app, widget or empty content.
                while (((IntRangeIterator) iterator).active) {
                    JSONObject slotObject = slotsArray.optJSONObject(((IntRangeIterator) iterator).nextInt());
                    Slot slot;
                    if (slotObject != null) {
                        JSONObject content = slotObject.optJSONObject("content");
                        if (content == null) {
                            content = new JSONObject();
                        }
                        String contentKind = content.optString("kind");
                        SlotContent slotContent;
                        if (LyricHelper.equalsNullable(contentKind, "app")) {
                            String pkg = content.optString("pkg");
                            LyricHelper.requireNonNullMessage(pkg, "optString(...)");
                            // The label defaults to the package name when absent; the other
                            // defaults are dpi 0 and unlocked.
                            String label = content.optString("label", content.optString("pkg"));
                            LyricHelper.requireNonNullMessage(label, "optString(...)");
                            int dpi = content.optInt("dpi", 0);
                            boolean locked = content.optBoolean("locked", false);
                            slotContent = new AppInfo(pkg, label, dpi, locked);
                        } else if (LyricHelper.equalsNullable(contentKind, "widget")) {
                            String type = content.optString("type");
                            LyricHelper.requireNonNullMessage(type, "optString(...)");
                            slotContent = new Widget(type);
                        } else {
                            slotContent = EmptyContent.INSTANCE;
                        }
                        JSONArray frameArray = slotObject.optJSONArray("frame");
                        Frame frame;
                        // A frame needs at least four numbers, read as left, top, width, height,
                        // and any extra numbers are ignored; a shorter or missing array gives
                        // Frame.ZERO. Non-numeric entries read as NaN through optDouble.
                        if (frameArray != null && frameArray.length() >= 4) {
                            float left = (float) frameArray.optDouble(0);
                            float top = (float) frameArray.optDouble(1);
                            float width = (float) frameArray.optDouble(2);
                            float height = (float) frameArray.optDouble(3);
                            frame = new Frame(left, top, width, height);
                        } else {
                            frame = Frame.ZERO;
                        }
                        slot = new Slot(slotContent, frame);
                    } else {
                        slot = null;
                    }
                    if (slot != null) {
                        slotList.add(slot);
                    }
                }
                // An array whose entries were all skipped counts as absent, so an empty or
                // all-invalid slots array still gets the mode's defaults.
                if (!slotList.isEmpty()) {
                    slots = slotList;
                    break parsed;
                }
            }
            // No usable slots: fall back to the defaults for the mode.
            slots = defaultSlots(this, parseSplitMode(object.optString("mode")));
        }
        JSONObject dockObject = object.optJSONObject("dock");
        DockSpec dock;
        if (dockObject == null) {
            // A missing dock object yields these fixed constructor arguments instead of the
            // per-field defaults used below (LEFT, 0.085, false).
            dock = new DockSpec(null, 0.0F, null, 15);
        } else {
            Object edgeResult;
            try {
                String edgeName = dockObject.optString("edge", "LEFT");
                LyricHelper.requireNonNullMessage(edgeName, "optString(...)");
                // DockEdge.valueOf throws for names that match no constant exactly. That throwable
                // is captured, so "left" in lower case falls back to LEFT.
                edgeResult = DockSide.valueOf(edgeName);
            } catch (Throwable e) {
                edgeResult = new Failure(e);
            }
            DockSide edge = (DockSide) (edgeResult instanceof Failure ? DockSide.LEFT : edgeResult);
            float widthPct = (float) dockObject.optDouble("widthPct", 0.085);
            boolean showLabels = dockObject.optBoolean("showLabels", false);
            JSONArray entriesArray = dockObject.optJSONArray("entries");
            List entries;
            if (entriesArray != null) {
                IntRange2 range = LyricHelper.indicesRange(0, entriesArray.length());
                ArrayList entryList = new ArrayList<>();
                entries = entryList;
                Iterator iterator = range.iterator();
                // Dock entries follow the slot rule: non-objects are skipped, and a missing label
                // falls back to the package name.
                while (((IntRangeIterator) iterator).active) {
                    JSONObject entryObject = entriesArray.optJSONObject(((IntRangeIterator) iterator).nextInt());
                    DockEntry entry;
                    if (entryObject != null) {
                        String pkg = entryObject.optString("pkg");
                        LyricHelper.requireNonNullMessage(pkg, "optString(...)");
                        String label = entryObject.optString("label", entryObject.optString("pkg"));
                        LyricHelper.requireNonNullMessage(label, "optString(...)");
                        entry = new DockEntry(pkg, label);
                    } else {
                        entry = null;
                    }
                    if (entry != null) {
                        entryList.add(entry);
                    }
                }
            } else {
                entries = java.util.Collections.emptyList();
            }
            dock = new DockSpec(edge, widthPct, showLabels, entries);
        }
        // The remaining scalars use fixed defaults: 10 dp margin, 8 dp gap, outlines shown, and
        // topVertical and rowsSwapped off.
        int marginDp = object.optInt("marginDp", 10);
        int gapDp = object.optInt("gapDp", 8);
        boolean showOutlines = object.optBoolean("showOutlines", true);
        boolean topVertical = object.optBoolean("topVertical", false);
        boolean rowsSwapped = object.optBoolean("rowsSwapped", false);
        return new LayoutSpec(mode, splitPrimary, preset, columns, weights, slots, dock, marginDp, gapDp, showOutlines,
                topVertical, rowsSwapped);
    }

    @Override
    public String toString() {
        // UNIT prints as "kotlin.Unit"; other kinds keep Object's default identity string.
        switch (kind) {
            case 4:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
