/*
 * Defers work for DesktopActivity, reading its three generic arguments by kind. Kind 0 embeds an
 * app into a SurfaceView through the activity's DisplayAttacher, creating and caching that
 * attacher on first use, then reports the outcome through showToast. Any other kind applies a
 * LayoutSpec to a PrefsStore with a Capability. Both paths swallow every throwable from the
 * main work.
 */
package app.core;

import android.view.SurfaceView;

import dev.selsanor.launcher.desktop.DesktopActivity;

public final class DesktopRunnable implements Runnable {
    public final int kind;
    public final DesktopActivity activity;
    /**
     * For kind 0 these are the SurfaceView, package and label; otherwise the PrefsStore,
     * Capability and LayoutSpec. A wrong type fails its cast in run before the try is reached.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DesktopRunnable(DesktopActivity activity, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    DesktopActivity activity = this.activity;
                    LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
                    SurfaceView surfaceView = (SurfaceView) this.first;
                    LyricHelper.checkParameterNotNull(surfaceView, "$sv");
                    String pkg = (String) this.second;
                    LyricHelper.checkParameterNotNull(pkg, "$pkg");
                    String label = (String) this.third;
                    LyricHelper.checkParameterNotNull(label, "$label");
                    try {
                        DisplayAttacher attacher = activity.displayAttacher;
                        if (attacher == null) {
                            attacher = new DisplayAttacher(activity);
                            activity.displayAttacher = attacher;
                        }
                        int width = surfaceView.getWidth();
                        // Sizes are raised to at least 320 by 240, so a surface not yet laid out
                        // (0 by 0) still attaches at 320 by 240.
                        int attachWidth = width >= 320 ? width : 320;
                        int height = surfaceView.getHeight();
                        String error = attacher.attach(0, surfaceView, pkg, attachWidth, height >= 240 ? height : 240, 0);
                        // A non-null result from attach is error text appended to the failure
                        // prefix; null means success, and the app label is appended to the success
                        // prefix.
                        activity.showToast(error != null ? "\u5d4c\u5165\u5931\u8d25\uff1a".concat(error)
                                : "\u5df2\u653e\u5165\u5de6\u7a97\uff1a".concat(label));
                    } catch (Throwable ignored) {
                        // Failures are ignored.
                    }
                    return;
                }
            default:
                {
                    LyricHelper.checkParameterNotNull(this.activity, "this$0");
                    PrefsStore cfg = (PrefsStore) this.first;
                    LyricHelper.checkParameterNotNull(cfg, "$cfg");
                    Capability cap = (Capability) this.second;
                    LyricHelper.checkParameterNotNull(cap, "$cap");
                    LayoutSpec spec = (LayoutSpec) this.third;
                    LyricHelper.checkParameterNotNull(spec, "$s");
                    try {
                        cfg.saveLayout(cap, spec);
                    } catch (Throwable ignored) {
                        // Failures are ignored.
                    }
                    return;
                }
        }
    }
}
