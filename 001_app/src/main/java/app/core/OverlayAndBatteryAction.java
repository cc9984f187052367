/*
 * Opens one of two system settings screens for the given package. Kind 0 opens the overlay
 * permission page, and any other kind asks to exempt the package from battery optimizations. The
 * battery request runs inside a try block whose outcome becomes either the unit value or a
 * Failure. On failure the general battery optimization list is opened instead.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dev.selsanor.launcher.settings.OnboardingActivity;

// 悬浮窗 + 电池白名单

public final class OverlayAndBatteryAction extends AbstractAction implements Action {
    public final int actionKind;
    public final OnboardingActivity activity;
    public final String packageName;

    public OverlayAndBatteryAction(final OnboardingActivity activity, final String packageName, final int actionKind) {
        this.actionKind = actionKind;
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public final Object execute() {
        switch (this.actionKind) {
            case 0:
                // The package: URI points the settings page at this package's own entry rather
                // than the full app list.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.packageName));
                this.activity.startActivity(intent);
                return ShellChannel.UNIT;
            default:
                ShellChannel unit = ShellChannel.UNIT;
                Context context = this.activity;
                String str = this.packageName;
                Object result;
                try {
                    context.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + str)));
                    result = unit;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // 直接申请失败时退回到电池优化设置列表
                if (Result2.exceptionOrNull(result) != null) {
                    // This fallback launch sits outside the try block, so an exception here
                    // reaches the caller.
                    context.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                }
                // Unit is returned whether the direct request succeeded or the fallback list was
                // opened.
                return unit;
        }
    }
}
