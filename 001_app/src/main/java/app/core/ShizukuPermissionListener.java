/*
 * Reacts to the result of a Shizuku permission request made by DesktopActivity. On a grant, it
 * probes Shizuku again, stores the new access on the activity, then rebuilds the activity's window
 * source from the app's capability, the app's ops and the Shizuku bridge. Finally it shows a
 * message to the user. A denial leaves the activity untouched, and the request code is not
 * checked.
 */
package app.core;

import dev.selsanor.launcher.SelsaNorApp;
import dev.selsanor.launcher.desktop.DesktopActivity;

import rikka.shizuku.Shizuku;

public final class ShizukuPermissionListener implements Shizuku.OnRequestPermissionResultListener {
  public final DesktopActivity activity;

  public ShizukuPermissionListener(DesktopActivity desktopActivity) {
    this.activity = desktopActivity;
  }

  @Override
  public final void onRequestPermissionResult(int requestCode, int grantResult) {
    DesktopActivity activity = this.activity;
    LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
    // 0 means the permission was granted
    if (grantResult == 0) {
      try {
        // shizukuAccess is stored before the app checks that follow, so if one of them throws, the
        // new access is kept but windowSource is left as it was.
        ShizukuAccess access = LyricHelper.probeShizuku(activity);
        activity.shizukuAccess = access;
        SelsaNorApp app = activity.app;
        if (app == null) {
          LyricHelper.throwUninitialized("app");
          throw null;
        }
        Capability capability = app.getCapability();
        SelsaNorApp app2 = activity.app;
        if (app2 == null) {
          LyricHelper.throwUninitialized("app");
          throw null;
        }
        MarkerInterfaceB ops = app2.ops;
        if (ops == null) {
          LyricHelper.throwUninitialized("ops");
          throw null;
        }
        // A null bridge rules out the Shizuku source even when access is granted, so the choice
        // falls to the default source.
        ShizukuBridge bridge = activity.getShizukuBridge();
        // Pick the window source by capability: system level, then Shizuku, then the fallback.
        activity.windowSource = capability.isSystemLevel()
            ? new VirtualWindowSource(activity, ops, capability)
            : access.isGranted() && bridge != null
                ? new ShizukuWindowSource(activity, access, bridge)
                : new DefaultWindowSource(activity, 1);
        // Shown only after windowSource has been replaced, so the next app tap uses the new
        // source.
        activity.showMessage("\u5df2\u6388\ufffd?Shizuku\uff0c\u518d\u70b9\u4e00\u6b21\u5e94\u7528\u5c31\u80fd\u8fdb\u5c0f\u7a97");
      } catch (Throwable e) {
      }
    }
  }
}
