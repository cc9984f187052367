/*
 * Opens a vendor auto-start or background-launch settings screen for this app. It tries each known
 * component in list order and stops at the first one whose start does not throw. If none starts,
 * it asks the system to exempt the app from battery optimization. If that also throws, it opens
 * the app's details page. The result is true when any of these starts, and false only when all of
 * them fail.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.Pair;
import app.core.Failure;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** 各 ROM 厂商的「自启动管理」页；逐个尝试，都失败时依次回退到忽略电池优化请求页和应用详情页。 */
public abstract class AutoStartSettings {
    /**
     * Order matters because the first entry whose activity starts wins, so vendors with two
     * candidate screens list the preferred one first. Each entry's first is read as the package
     * name and its second as the activity class.
     */
    public static final List autoStartTargets = CollectionsKt.listOf(new Pair[]{
            new Pair("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new Pair("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new Pair("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new Pair("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new Pair("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new Pair("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new Pair("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
            new Pair("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new Pair("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new Pair("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new Pair("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            new Pair("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")});

    public static boolean openAutoStartSettings(Context ctx) {
        LyricHelper.checkParameterNotNull(ctx, "ctx");
        Iterator it = autoStartTargets.iterator();
        while (true) {
            if (!it.hasNext()) {
                Object opened;
                try {
                    // The new-task flag is added because ctx may be a non-Activity context, where
                    // starting an activity without it throws.
                    ctx.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + ctx.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    opened = Boolean.TRUE;
                } catch (Throwable e) {
                    opened = new Failure(e);
                }
                Boolean falseFlag = Boolean.FALSE;
                // A caught throwable is stored as a Failure, which this check treats as false,
                // so control falls through to the details page.
                if (!(Boolean) (opened instanceof Failure ? falseFlag : opened)) {
                    try {
                        ctx.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + ctx.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        opened = Boolean.TRUE;
                    } catch (Throwable e) {
                        opened = new Failure(e);
                    }
                    if (!(Boolean) (opened instanceof Failure ? falseFlag : opened)) {
                        // Reached only when every listed component, the battery-optimization
                        // request and the details page have all thrown.
                        return false;
                    }
                }
                return true;
            }
            Pair entry = (Pair) it.next();
            String packageName = (String) entry.first;
            String activityClass = (String) entry.second;
            Object start;
            // Catching Throwable lets a missing component (ActivityNotFoundException) or a
            // non-exported one (SecurityException) simply move on to the next entry.
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, activityClass));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                start = Boolean.TRUE;
            } catch (Throwable e) {
                start = new Failure(e);
            }
            Boolean falseFlag = Boolean.FALSE;
            if (!(Boolean) (start instanceof Failure ? falseFlag : start)) {
                continue;
            }
            return true;
        }
    }
}
