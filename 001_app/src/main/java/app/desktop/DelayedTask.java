/*
 * Runs one of many small jobs for a DesktopActivity, picked by the integer action fixed at
 * construction, so one Runnable type can be posted to handlers, views or threads. Most branches
 * forward to a single activity method for layout, viewport, refresh or slot restore, and many wrap
 * the call so that any Throwable is dropped inside run. A few branches chain further work. Action
 * 1 starts a thread running action 12, the update check. Action 25 snapshots slot surfaces and
 * posts action 26 to release them 700 ms later, and action 22 posts SlotTask launches at staggered
 * delays.
 */
package app.desktop;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

// Runnable posted by DesktopActivity; the action selects which task runs.
public final class DelayedTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 28 have their own cases, and any other value falls to
     * the default, which applies the layout just as 23, 24 and 28 do.
     */
    public final int action;
    /**
     * Activity that every branch reads and calls into; the desktop field is read again at each use
     * rather than held, so each step sees the current view.
     */
    public final DesktopActivity activity;

    /**
     * Only stores the target and the action; nothing happens until whoever the task was posted to
     * calls run.
     */
    public DelayedTask(DesktopActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Each case returns on its own, so exactly one branch executes per call. The read of
     * DesktopActivity.instance at the top of most cases puts its value into an unused local.
     */
    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                DesktopActivity instance = DesktopActivity.instance;
                Intrinsics.s(this.activity, "this$0");
                // Any Throwable from this call is dropped, so the task ends quietly either way.
                try {
                    I3.k(false);
                } catch (Throwable e) {
                }
                return;
            }
            case 1: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    // Skips the check when updateCheckDone is already set. Otherwise the check
                    // runs as action 12 on a thread of its own, because that branch does blocking
                    // network I/O.
                    if (!activity.updateCheckDone) {
                        new Thread(new DelayedTask(activity, 12)).start();
                    }
                } catch (Throwable e) {
                }
                return;
            }
            case 2: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    activity.applyLayout();
                } catch (Throwable e) {
                }
                return;
            }
            case 3: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Actions 3 and 7 both come here. There is no catch, so a throw from
                // checkPendingRefresh leaves run.
                activity.checkPendingRefresh();
                return;
            }
            case 4: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Actions 4, 13 and 14 all land on this same unguarded call, so posting any of
                // them has the same effect.
                activity.updateViewport();
                return;
            }
            case 5: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "$this_runCatching");
                try {
                    DesktopView desktop = activity.desktop;
                    // A null desktop throws before replayLayout is reached, and the catch below
                    // absorbs it, so the replay is simply skipped.
                    if (desktop == null) {
                        Intrinsics.q0("desktop");
                        throw null;
                    }
                    desktop.replayLayout();
                } catch (Throwable e) {
                }
                return;
            }
            case 6: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    // Same guarded call as action 15; a failure leaves the viewport as it was.
                    activity.reanchorViewport();
                } catch (Throwable e) {
                }
                return;
            }
            case 7: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                activity.checkPendingRefresh();
                return;
            }
            case 8: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    // The drawer is created only once; later runs keep the existing instance, and
                    // a failed creation leaves the field null for the next try.
                    if (activity.appDrawer == null) {
                        activity.appDrawer = activity.createAppDrawer();
                    }
                } catch (Throwable e) {
                }
                return;
            }
            case 9: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Unguarded, so a throw from runDeferredSetup reaches whatever ran this task.
                activity.runDeferredSetup();
                return;
            }
            case 10: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                Object result;
                try {
                    // Drop every cached app list before reloading.
                    AppDrawer.cachedApps = null;
                    AppDrawer.cachedAt = 0L;
                    // Icons cached under the old list are discarded along with it.
                    AppDrawer.iconCache.clear();
                    activity.appList = null;
                    activity.appListLoadedAt = 0L;
                    // The list is reloaded only when a drawer exists; without one, the emptied
                    // caches are left for the next load.
                    AppDrawer drawer = activity.appDrawer;
                    if (drawer != null) {
                        ArrayList apps = activity.loadApps();
                        // The key built here is compared with drawer.appsKey to decide whether the
                        // visible list changed.
                        String key = CollectionsKt.A0(apps, "|", null, null, AppKeyFunction.INSTANCE, 30);
                        // Same key while the drawer is showing means only the list reference is
                        // swapped and no rebuild happens. Otherwise the new key is stored, and a
                        // drawer that is showing is rebuilt, while a hidden one just keeps the new
                        // list.
                        if (key.equals(drawer.appsKey) && drawer.showing) {
                            drawer.apps = apps;
                        } else {
                            drawer.appsKey = key;
                            drawer.apps = apps;
                            if (drawer.showing) {
                                // A rebuild failure is dropped here so that the desktop refresh
                                // below still runs.
                                try {
                                    drawer.rebuild();
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                    Object inner;
                    try {
                        DesktopView desktop = activity.desktop;
                        if (desktop == null) {
                            Intrinsics.q0("desktop");
                            throw null;
                        }
                        // Desktop apps are reloaded and redrawn only while appsShown is set.
                        if (desktop.appsShown) {
                            desktop.reloadApps();
                            desktop.invalidate();
                        }
                        inner = I3.e;
                    } catch (Throwable e) {
                        // Inner failures are wrapped rather than thrown, so they travel in the
                        // result value instead of aborting the outer block.
                        inner = new Failure(e);
                    }
                    result = inner;
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // Whatever failure the result carries is only logged as a warning under the
                // CarDrawer tag; nothing is retried.
                Throwable error = Result.a(result);
                if (error != null) {
                    Log.w("CarDrawer", "refresh app list failed", error);
                }
                return;
            }
            case 11: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Clears the pending target and its time together, so no half-cleared pending
                // state remains.
                activity.pendingAt = 0L;
                activity.pendingTarget = null;
                return;
            }
            case 12: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Offer an update when the manifest lists a newer version that was not skipped.
                try {
                    // Opening the connection and each read are limited to 6000 ms. Any failure
                    // from the network, the JSON parse or the package lookup lands in the empty
                    // catch below, so no prompt appears.
                    URLConnection connection = new URL(activity.getUpdateUrl()).openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    InputStream inputStream = connection.getInputStream();
                    Intrinsics.r(inputStream, "getInputStream(...)");
                    Charset charset = Charsets.a;
                    String body;
                    try (InputStreamReader reader = new InputStreamReader(inputStream, charset)) {
                        body = TextStreamsKt.g(new BufferedReader(reader, 8192));
                    }
                    JSONObject json = new JSONObject(body);
                    // Missing fields fall back to 0 or an empty string instead of throwing.
                    long versionCode = json.optLong("versionCode", 0L);
                    String versionName = json.optString("versionName", "");
                    String apk = json.optString("apk", "");
                    String notes = json.optString("notes", "");
                    long installedVersionCode = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0)
                            .getLongVersionCode();
                    // skip_code in the about preferences holds a version code marked as skipped,
                    // or 0 when none is stored.
                    long skippedVersionCode = activity.getSharedPreferences("about", 0).getLong("skip_code", 0L);
                    // Example: installed 41 and manifest 42 with skip_code 0 goes on to the apk
                    // check; with skip_code 42 it stops; a manifest code of 41 or less always
                    // stops.
                    if (versionCode > installedVersionCode && versionCode != skippedVersionCode) {
                        Intrinsics.p(apk);
                        if (!StringsKt.o(apk)) {
                            // runOnUiThread hands the prompt to the UI thread, since action 1
                            // starts this branch on a thread of its own.
                            activity.runOnUiThread(new UpdatePrompt(activity, versionName, notes, apk, versionCode));
                        }
                    }
                } catch (Throwable e) {
                }
                return;
            }
            case 13: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                activity.updateViewport();
                return;
            }
            case 14: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                activity.updateViewport();
                return;
            }
            case 15: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    activity.reanchorViewport();
                } catch (Throwable e) {
                }
                return;
            }
            case 16: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "$this_runCatching");
                // Actions 16 and 21 both come here; there is no catch, so a throw from
                // restoreSlots leaves run.
                activity.restoreSlots();
                return;
            }
            case 17: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                // Only clears the busy flag.
                activity.busy = false;
                return;
            }
            case 18: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopView desktop = activity.desktop;
                if (desktop == null) {
                    Intrinsics.q0("desktop");
                    throw null;
                }
                // Turns restoring off on every slot view. There is no catch, so a null desktop
                // makes run throw.
                for (SlotView slotView : (ArrayList<SlotView>) desktop.slotViews) {
                    slotView.setRestoring(false);
                }
                return;
            }
            case 19: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    // Guarded: a failed rearrange leaves the current arrangement in place.
                    activity.rearrange();
                } catch (Throwable e) {
                }
                return;
            }
            case 20: {
                DesktopActivity instance = DesktopActivity.instance;
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                try {
                    // Starts ActivityTask action 0 on a new thread. Only the thread start is
                    // guarded here; failures inside the thread are not seen by this catch.
                    new Thread(new ActivityTask(0, activity)).start();
                } catch (Throwable e) {
                }
                return;
            }
            case 21: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                activity.restoreSlots();
                return;
            }
            case 22: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                // Put saved apps back into their slots, staggering each launch by 700 ms.
                try {
                    // default_slot maps package names to slot indexes. Entries whose value is not
                    // an Integer are skipped.
                    SharedPreferences preferences = activity.getSharedPreferences("default_slot", 0);
                    DesktopView desktop = activity.desktop;
                    if (desktop == null) {
                        Intrinsics.q0("desktop");
                        throw null;
                    }
                    // With zero slots, nothing is restored.
                    if (desktop.getSlotCount() > 0) {
                        Map all = preferences.getAll();
                        Intrinsics.r(all, "getAll(...)");
                        Iterator iterator = all.entrySet().iterator();
                        // The first launch goes 400 ms out and each placed app adds 700, so three
                        // apps get 400, 1100 and 1800 ms.
                        long delay = 400L;
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            String packageName = (String) entry.getKey();
                            Object value = entry.getValue();
                            Integer slotValue;
                            if (value instanceof Integer) {
                                slotValue = (Integer) value;
                            } else {
                                slotValue = null;
                            }
                            if (slotValue != null) {
                                int slot = slotValue;
                                // Negative or out-of-range indexes are ignored, so a saved slot
                                // past the current slot count is never used.
                                if (slot >= 0) {
                                    DesktopView desktop1 = activity.desktop;
                                    if (desktop1 == null) {
                                        Intrinsics.q0("desktop");
                                        throw null;
                                    }
                                    if (slot < desktop1.getSlotCount()) {
                                        DesktopView desktop2 = activity.desktop;
                                        if (desktop2 == null) {
                                            Intrinsics.q0("desktop");
                                            throw null;
                                        }
                                        // A slot that already holds an AppItem keeps it; only
                                        // slots without an app are filled.
                                        if (!(desktop2.getItem(slot) instanceof AppItem)) {
                                            Object applicationInfo;
                                            try {
                                                // A package that cannot be found is skipped, and
                                                // skipped entries do not advance the delay.
                                                applicationInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);
                                            } catch (Throwable e) {
                                                applicationInfo = new Failure(e);
                                            }
                                            if (!(applicationInfo instanceof Failure)) {
                                                Object labelResult;
                                                try {
                                                    labelResult = activity.getPackageManager()
                                                            .getApplicationLabel(activity.getPackageManager()
                                                            .getApplicationInfo(packageName, 0)).toString();
                                                } catch (Throwable e) {
                                                    labelResult = new Failure(e);
                                                }
                                                // If the label lookup fails, the package name serves
                                                // as the label.
                                                if (labelResult instanceof Failure) {
                                                    labelResult = packageName;
                                                }
                                                String label = (String) labelResult;
                                                Intrinsics.p(packageName);
                                                Intrinsics.p(label);
                                                AppItem item = new AppItem(packageName, label, 0, false);
                                                DesktopView desktop3 = activity.desktop;
                                                if (desktop3 == null) {
                                                    Intrinsics.q0("desktop");
                                                    throw null;
                                                }
                                                // The item is placed in the slot at once, while the
                                                // SlotTask with action 3 posted below runs after the
                                                // staggered delay.
                                                desktop3.placeItem(slot, item);
                                                View desktopView = activity.desktop;
                                                if (desktopView == null) {
                                                    Intrinsics.q0("desktop");
                                                    throw null;
                                                }
                                                desktopView.postDelayed(new SlotTask(activity, slot, item, 3), delay);
                                                // The delay advances only for apps that were
                                                // actually placed.
                                                delay += 700L;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                }
                return;
            }
            case 23: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                activity.applyLayout();
                return;
            }
            case 24: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                activity.applyLayout();
                return;
            }
            case 25: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopView desktop = activity.desktop;
                if (desktop == null) {
                    Intrinsics.q0("desktop");
                    throw null;
                }
                // In the four-stage preset, snapshot each extra slot surface.
                if (desktop.getSpec().mode == LayoutMode.PRESET) {
                    DesktopView desktop1 = activity.desktop;
                    if (desktop1 == null) {
                        Intrinsics.q0("desktop");
                        throw null;
                    }
                    if (desktop1.getSpec().preset == LayoutPreset.STAGE_4) {
                        DesktopView desktop2 = activity.desktop;
                        if (desktop2 == null) {
                            Intrinsics.q0("desktop");
                            throw null;
                        }
                        // The loop starts at index 1, so the first cell is never captured, and
                        // surfaces with zero width or height are skipped.
                        int size = desktop2.getSpec().cells.size();
                        for (int i = 1; i < size; i++) {
                            DesktopView desktop3 = activity.desktop;
                            if (desktop3 == null) {
                                Intrinsics.q0("desktop");
                                throw null;
                            }
                            SurfaceView surface = desktop3.getSlotSurface(i);
                            if (surface != null && surface.getWidth() > 0 && surface.getHeight() > 0) {
                                try {
                                    // PixelCopy fills the bitmap and reports to SnapshotListener
                                    // on the main looper. Errors creating the bitmap or making the
                                    // request are dropped for that slot alone.
                                    Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(),
                                            Bitmap.Config.ARGB_8888);
                                    Intrinsics.r(bitmap, "createBitmap(...)");
                                    PixelCopy.request(surface, bitmap, new SnapshotListener(activity, i, bitmap),
                                            new Handler(Looper.getMainLooper()));
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                }
                View desktopView = activity.desktop;
                if (desktopView == null) {
                    Intrinsics.q0("desktop");
                    throw null;
                }
                // Action 26 is posted 700 ms out in every mode, even when no snapshot was
                // requested, and it calls releaseSnapshots.
                desktopView.postDelayed(new DelayedTask(activity, 26), 700L);
                return;
            }
            case 26: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopView desktop = activity.desktop;
                if (desktop == null) {
                    Intrinsics.q0("desktop");
                    throw null;
                }
                desktop.releaseSnapshots();
                return;
            }
            case 27: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                // Applies the layout, then forces the desktop view to redraw.
                activity.applyLayout();
                View desktopView = activity.desktop;
                if (desktopView == null) {
                    Intrinsics.q0("desktop");
                    throw null;
                }
                desktopView.invalidate();
                return;
            }
            case 28: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                activity.applyLayout();
                return;
            }
            // Unknown actions apply the layout.
            default: {
                DesktopActivity activity = this.activity;
                Intrinsics.s(activity, "this$0");
                DesktopActivity instance = DesktopActivity.instance;
                activity.applyLayout();
                return;
            }
        }
    }
}
