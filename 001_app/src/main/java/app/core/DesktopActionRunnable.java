/*
 * Performs one of many desktop actions on a DesktopActivity, selected by the action code given at
 * construction. Instances are started on new threads or posted to the desktop layout with a delay:
 * case 1 starts case 12 on a thread, and case 25 posts case 26. Most codes forward to a single
 * activity method, and several codes do identical work. Many cases wrap their work in a catch-all,
 * so a failure there is silently dropped. Cases that read the layout field treat null as
 * uninitialised and call LyricHelper.throwUninitialized followed by a throw. Outside a catch, that
 * exception escapes to whatever runs the runnable, so those codes need the desktop layout to exist
 * first.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;

import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.launcher.desktop.DesktopView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class DesktopActionRunnable implements Runnable {
    /**
     * Selects the branch in run. Any value not matched by a case falls to default, which restores
     * the desktop exactly as 23, 24 and 28 do.
     */
    public final int action;
    public final DesktopActivity activity;

    public DesktopActionRunnable(DesktopActivity desktopActivity, int i) {
        this.action = i;
        this.activity = desktopActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DesktopActivity desktopActivity = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity, "this$0");
                try {
                    // Weather refresh with argument false; any failure is ignored.
                    ShellChannel.refreshWeather(false);
                } catch (Throwable t) {
                }
                return;
            case 1:
                DesktopActivity desktopActivity2 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity2, "this$0");
                try {
                    // The update check runs on its own thread and is started only while
                    // updateChecking is false (this runnable never changes that flag) and
                    // 自动检查更新 (about/auto_check) is on.
                    if (!desktopActivity2.updateChecking && desktopActivity2.getSharedPreferences("about", Context.MODE_PRIVATE).getBoolean("auto_check", true)) {
                        new Thread(new DesktopActionRunnable(desktopActivity2, 12)).start();
                    }
                } catch (Throwable t2) {
                }
                return;
            case 2:
                DesktopActivity desktopActivity3 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity3, "this$0");
                try {
                    // Same call as 23, 24, 28 and default, but here a failure is swallowed instead
                    // of propagating.
                    desktopActivity3.restoreDesktop();
                } catch (Throwable t3) {
                }
                return;
            case 3:
                DesktopActivity desktopActivity4 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity4, "this$0");
                // Codes 3 and 7 are identical, and a failure here is not caught.
                desktopActivity4.reloadApps();
                return;
            case 4:
                DesktopActivity desktopActivity5 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity5, "this$0");
                // Codes 4, 13 and 14 all just rebuild the dock.
                desktopActivity5.rebuildDock();
                return;
            case 5:
                LyricHelper.checkParameterNotNull(this.activity, "$this_runCatching");
                try {
                    DesktopView desktopLayout = this.activity.desktop;
                    // A missing layout throws inside the try, so the catch turns this code into a
                    // no-op until the desktop layout exists.
                    if (desktopLayout == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    desktopLayout.reloadItems();
                } catch (Throwable t5) {
                }
                return;
            case 6:
                DesktopActivity desktopActivity6 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity6, "this$0");
                try {
                    desktopActivity6.refreshIcons();
                } catch (Throwable t6) {
                }
                return;
            case 7:
                DesktopActivity desktopActivity7 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity7, "this$0");
                desktopActivity7.reloadApps();
                return;
            case 8:
                DesktopActivity desktopActivity8 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity8, "this$0");
                try {
                    // Creates the drawer lazily; once it is set, later runs keep the same
                    // instance.
                    if (desktopActivity8.appDrawer == null) {
                        desktopActivity8.appDrawer = desktopActivity8.createAppDrawer();
                    }
                } catch (Throwable t8) {
                }
                return;
            case 9:
                DesktopActivity desktopActivity9 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity9, "this$0");
                desktopActivity9.refreshWidgets();
                return;
            case 10:
                DesktopActivity desktopActivity10 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity10, "this$0");
                Object outcome;
                try {
                    // The static drawer caches and the activity's cached apps are reset before
                    // loadAppList runs, so the list is loaded after the reset.
                    AppDrawer.cachedItems = null;
                    AppDrawer.cachedTime = 0L;
                    AppDrawer.iconCache.clear();
                    desktopActivity10.cachedApps = null;
                    desktopActivity10.cachedAppsTime = 0L;
                    AppDrawer appDrawer = desktopActivity10.appDrawer;
                    if (appDrawer != null) {
                        ArrayList loadAppList = desktopActivity10.loadAppList();
                        // The joined key string works as a signature of the list. The drawer's
                        // appListSignature and apps are replaced when the signature changed or the
                        // list was never built; otherwise only apps is swapped. A list that is not
                        // yet built stores the new data without refreshing.
                        String signature = kotlin.collections.CollectionsKt.joinToString(loadAppList, "|", "", "", -1, "...", it -> it instanceof AppEntry ? ((AppEntry) it).pkg : String.valueOf(((ShortcutItem) it).kind));
                        if (!signature.equals(appDrawer.appListSignature) || !appDrawer.listBuilt) {
                            appDrawer.appListSignature = signature;
                            appDrawer.apps = loadAppList;
                            if (appDrawer.listBuilt) {
                                // A refresh failure is swallowed on its own, so the relayout step
                                // below still runs.
                                try {
                                    appDrawer.refreshAppList();
                                } catch (Throwable th2) {
                                }
                            }
                        } else {
                            appDrawer.apps = loadAppList;
                        }
                    }
                    // The relayout keeps its own result; only a failure of the outer block is logged
                    Object layoutOutcome;
                    try {
                        DesktopView desktopLayout2 = desktopActivity10.desktop;
                        if (desktopLayout2 == null) {
                            LyricHelper.throwUninitialized("desktop");
                            throw null;
                        }
                        // Relayout and invalidate happen only while the layout reports itself
                        // dirty.
                        if (desktopLayout2.dirty) {
                            desktopLayout2.relayout();
                            desktopLayout2.invalidate();
                        }
                        layoutOutcome = ShellChannel.UNIT;
                    } catch (Throwable th3) {
                        layoutOutcome = new Failure(th3);
                    }
                    outcome = new Result2(layoutOutcome);
                } catch (Throwable th4) {
                    outcome = new Failure(th4);
                }
                Throwable failure = Result2.exceptionOrNull(outcome);
                if (failure != null) {
                    Log.w("CarDrawer", "refresh app list failed", failure);
                }
                return;
            case 11:
                DesktopActivity desktopActivity11 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity11, "this$0");
                // Zeroes lastCheckTime and drops pendingUpdate only; no check is started here.
                desktopActivity11.lastCheckTime = 0L;
                desktopActivity11.pendingUpdate = null;
                return;
            case 12:
                DesktopActivity desktopActivity12 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity12, "this$0");
                // Fetch the update manifest and offer the update unless it was skipped
                try {
                    // Connect and read each time out after 6000 ms. Any exception, such as a
                    // timeout, a malformed manifest or a package lookup failure, is swallowed by
                    // the outer catch and nothing is shown.
                    URLConnection openConnection = new URL(desktopActivity12.getUpdateUrl()).openConnection();
                    openConnection.setConnectTimeout(6000);
                    openConnection.setReadTimeout(6000);
                    InputStream inputStream = openConnection.getInputStream();
                    LyricHelper.requireNonNullMessage(inputStream, "getInputStream(...)");
                    // The whole response body is read as UTF-8 text before it is parsed as a
                    // single JSON object.
                    String readAll = UiUtilsKt.readAll(new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192));
                    JSONObject jSONObject = new JSONObject(readAll);
                    // Missing keys default to 0 and the empty string. A missing apk value
                    // therefore leaves the URL blank, and the blank check below suppresses the
                    // dialog.
                    long versionCode = jSONObject.optLong("versionCode", 0L);
                    String versionName = jSONObject.optString("versionName", "");
                    String apkUrl = jSONObject.optString("apk", "");
                    String notes = jSONObject.optString("notes", "");
                    long longVersionCode = desktopActivity12.getPackageManager().getPackageInfo(desktopActivity12.getPackageName(), 0).getLongVersionCode();
                    long skipCode = desktopActivity12.getSharedPreferences("about", Context.MODE_PRIVATE).getLong("skip_code", 0L);
                    // The update is offered only when the manifest code is strictly greater than
                    // the installed one and differs from skip_code in the "about" preferences. For
                    // example, installed 41 and manifest 42 with skip_code 42 gives no dialog,
                    // while skip_code 0 shows it.
                    if (versionCode > longVersionCode && versionCode != skipCode) {
                        LyricHelper.checkNotNull(apkUrl);
                        if (!StringsKt.isBlank(apkUrl)) {
                            // This branch runs on the thread started by case 1, so the dialog is
                            // handed to the UI thread.
                            desktopActivity12.runOnUiThread(new UpdateDialogTask(desktopActivity12, versionName, notes, apkUrl, versionCode));
                        }
                    }
                } catch (Throwable t16) {
                }
                return;
            case 13:
                DesktopActivity desktopActivity13 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity13, "this$0");
                desktopActivity13.rebuildDock();
                return;
            case 14:
                DesktopActivity desktopActivity14 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity14, "this$0");
                desktopActivity14.rebuildDock();
                return;
            case 15:
                DesktopActivity desktopActivity15 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity15, "this$0");
                try {
                    // Codes 6 and 15 are identical; both swallow failures.
                    desktopActivity15.refreshIcons();
                } catch (Throwable t15) {
                }
                return;
            case 16:
                LyricHelper.checkParameterNotNull(this.activity, "$this_runCatching");
                // Codes 16 and 21 both show the desktop, and failures are not caught.
                this.activity.showDesktop();
                return;
            case 17:
                DesktopActivity desktopActivity16 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity16, "this$0");
                // Only the flag is cleared; nothing is redrawn here.
                desktopActivity16.drawerOpening = false;
                return;
            case 18:
                DesktopActivity desktopActivity17 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity17, "this$0");
                DesktopView desktopLayout3 = desktopActivity17.desktop;
                if (desktopLayout3 != null) {
                    // Clears the restoring state on every card. A null layout here is outside any
                    // try, so its exception reaches the caller.
                    for (WindowCard windowCard2 : (ArrayList<WindowCard>) desktopLayout3.cards) {
                        windowCard2.setRestoring(false);
                    }
                    return;
                }
                LyricHelper.throwUninitialized("desktop");
                throw null;
            case 19:
                DesktopActivity desktopActivity18 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity18, "this$0");
                try {
                    desktopActivity18.applySettings();
                } catch (Throwable t19) {
                }
                return;
            case 20:
                DesktopActivity desktopActivity19 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity19, "this$0");
                try {
                    // Runs BackgroundTask with code 0 on a fresh thread; a failure to start the
                    // thread is swallowed.
                    new Thread(new BackgroundTask(0, desktopActivity19)).start();
                } catch (Throwable t20) {
                }
                return;
            case 21:
                DesktopActivity desktopActivity20 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity20, "this$0");
                desktopActivity20.showDesktop();
                return;
            case 22:
                DesktopActivity desktopActivity21 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity21, "this$0");
                // Put the saved default apps back into their slots, staggered in time
                try {
                    DesktopActivity desktopActivity22 = this.activity;
                    SharedPreferences sharedPreferences = desktopActivity22.getSharedPreferences("default_slot", Context.MODE_PRIVATE);
                    DesktopView desktopLayout4 = desktopActivity22.desktop;
                    if (desktopLayout4 == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    // Nothing is restored while the layout has no slots.
                    if (desktopLayout4.getSlotCount() > 0) {
                        Map<String, ?> all = sharedPreferences.getAll();
                        LyricHelper.requireNonNullMessage(all, "getAll(...)");
                        long j = 400;
                        // Each entry maps a package name to a slot index. Values that are not
                        // Integer, are negative, or are at least getSlotCount are skipped. Slots
                        // already holding an AppInfo are left untouched.
                        for (Map.Entry<String, ?> entry : all.entrySet()) {
                            String str = entry.getKey();
                            Object obj2 = entry.getValue();
                            Object num = null;
                            if (!(obj2 instanceof Integer)) {
                                obj2 = null;
                            }
                            if (obj2 != null) {
                                Integer num2 = (Integer) obj2;
                                if (num2.intValue() >= 0) {
                                    int intValue = num2.intValue();
                                    DesktopView desktopLayout5 = desktopActivity22.desktop;
                                    if (desktopLayout5 == null) {
                                        LyricHelper.throwUninitialized("desktop");
                                        throw null;
                                    }
                                    if (intValue < desktopLayout5.getSlotCount()) {
                                        DesktopView desktopLayout6 = desktopActivity22.desktop;
                                        if (desktopLayout6 == null) {
                                            LyricHelper.throwUninitialized("desktop");
                                            throw null;
                                        }
                                        if (!(desktopLayout6.getItemAt(intValue) instanceof AppInfo)) {
                                            try {
                                                // This first lookup only tests that the package is
                                                // installed; if it throws, the entry is skipped
                                                // entirely.
                                                desktopActivity22.getPackageManager().getApplicationInfo(str, 0);
                                            } catch (Throwable th) {
                                                num = new Failure(th);
                                            }
                                            if (!(num instanceof Failure)) {
                                                try {
                                                    // The second lookup fetches the display label. If it
                                                    // fails, the package name itself is used as the
                                                    // label.
                                                    ApplicationInfo applicationInfo = desktopActivity22.getPackageManager().getApplicationInfo(str, 0);
                                                    num = desktopActivity22.getPackageManager().getApplicationLabel(applicationInfo).toString();
                                                } catch (Throwable th2) {
                                                    num = new Failure(th2);
                                                }
                                                if (num instanceof Failure) {
                                                    num = str;
                                                }
                                                LyricHelper.checkNotNull(str);
                                                LyricHelper.checkNotNull(num);
                                                AppInfo appInfo = new AppInfo(str, (String) num, 0, false);
                                                DesktopView desktopLayout7 = desktopActivity22.desktop;
                                                if (desktopLayout7 == null) {
                                                    LyricHelper.throwUninitialized("desktop");
                                                    throw null;
                                                }
                                                // The slot is filled at once, and a DesktopTask
                                                // is queued for the same slot and app.
                                                desktopLayout7.setItem(intValue, appInfo);
                                                DesktopView desktopLayout8 = desktopActivity22.desktop;
                                                if (desktopLayout8 == null) {
                                                    LyricHelper.throwUninitialized("desktop");
                                                    throw null;
                                                }
                                                // Delays start at 400 ms and grow by 700 ms per
                                                // restored entry, so the third restored app is
                                                // scheduled at 1800 ms. Skipped entries do not
                                                // advance the delay, and the order follows the
                                                // preference map's iteration order.
                                                desktopLayout8.postDelayed(new DesktopTask(desktopActivity22, intValue, appInfo, 3), j);
                                                j += 700;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable th4) {
                }
                return;
            case 23:
                DesktopActivity desktopActivity23 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity23, "this$0");
                desktopActivity23.restoreDesktop();
                return;
            case 24:
                DesktopActivity desktopActivity24 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity24, "this$0");
                desktopActivity24.restoreDesktop();
                return;
            case 25:
                DesktopActivity desktopActivity25 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity25, "this$0");
                DesktopView desktopLayout9 = desktopActivity25.desktop;
                if (desktopLayout9 == null) {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
                // Captures are taken only for a PRESET layout using STAGE_4. The loop starts at 1,
                // so slot 0 is never captured.
                if (desktopLayout9.getSpec().mode == SplitMode.PRESET) {
                    DesktopView desktopLayout10 = desktopActivity25.desktop;
                    if (desktopLayout10 == null) {
                        LyricHelper.throwUninitialized("desktop");
                        throw null;
                    }
                    if (desktopLayout10.getSpec().preset == PresetKind.STAGE_4) {
                        DesktopView desktopLayout11 = desktopActivity25.desktop;
                        if (desktopLayout11 == null) {
                            LyricHelper.throwUninitialized("desktop");
                            throw null;
                        }
                        int size = desktopLayout11.getSpec().slots.size();
                        for (int i25 = 1; i25 < size; i25++) {
                            DesktopView desktopLayout12 = desktopActivity25.desktop;
                            if (desktopLayout12 == null) {
                                LyricHelper.throwUninitialized("desktop");
                                throw null;
                            }
                            SurfaceView surfaceView = desktopLayout12.getSurfaceView(i25);
                            // Missing or unmeasured surfaces are skipped because
                            // Bitmap.createBitmap rejects a zero width or height.
                            if (surfaceView != null && surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0) {
                                try {
                                    Bitmap createBitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                                    LyricHelper.requireNonNullMessage(createBitmap, "createBitmap(...)");
                                    // PixelCopy delivers each result asynchronously to
                                    // BitmapCaptureListener on the main looper. A failed request
                                    // only skips that slot.
                                    PixelCopy.request(surfaceView, createBitmap, new BitmapCaptureListener(desktopActivity25, i25, createBitmap), new Handler(Looper.getMainLooper()));
                                } catch (Throwable th5) {
                                }
                            }
                        }
                    }
                }
                DesktopView desktopLayout13 = desktopActivity25.desktop;
                if (desktopLayout13 != null) {
                    // Whatever the preset, clearBackgroundImages runs 700 ms later through code 26; pending
                    // copies are not awaited.
                    desktopLayout13.postDelayed(new DesktopActionRunnable(desktopActivity25, 26), 700L);
                    return;
                } else {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
            case 26:
                DesktopActivity desktopActivity26 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity26, "this$0");
                DesktopView desktopLayout14 = desktopActivity26.desktop;
                if (desktopLayout14 != null) {
                    desktopLayout14.clearBackgroundImages();
                    return;
                } else {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
            case 27:
                DesktopActivity desktopActivity27 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity27, "this$0");
                // Restores the desktop and then forces a redraw of the layout.
                desktopActivity27.restoreDesktop();
                DesktopView desktopLayout15 = desktopActivity27.desktop;
                if (desktopLayout15 != null) {
                    desktopLayout15.invalidate();
                    return;
                } else {
                    LyricHelper.throwUninitialized("desktop");
                    throw null;
                }
            case 28:
                DesktopActivity desktopActivity28 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity28, "this$0");
                // Same work as 23, 24 and default.
                desktopActivity28.restoreDesktop();
                return;
            default:
                DesktopActivity desktopActivity29 = this.activity;
                LyricHelper.checkParameterNotNull(desktopActivity29, "this$0");
                desktopActivity29.restoreDesktop();
                return;
        }
    }
}
