/*
 * Completion callback for a pixel copy. On success it stores the captured bitmap as the background
 * of one desktop page, redraws the desktop and asks it to refresh its backgrounds. Any other
 * result code leaves the desktop untouched and the bitmap unused.
 */
package app.core;

/** PixelCopy 截屏完成后把位图放入桌面背景表并刷新。 */
public final class BitmapCaptureListener
        implements android.view.PixelCopy.OnPixelCopyFinishedListener {
    public final dev.selsanor.launcher.desktop.DesktopActivity activity;
    public final int pageIndex;
    public final android.graphics.Bitmap bitmap;

    public BitmapCaptureListener(dev.selsanor.launcher.desktop.DesktopActivity activity,
                                 int pageIndex, android.graphics.Bitmap bitmap) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        dev.selsanor.launcher.desktop.DesktopActivity activity = this.activity;
        int pageIdx = this.pageIndex;
        android.graphics.Bitmap bmp = this.bitmap;
        // Both captured values must be non-null before they are used.
        LyricHelper.checkParameterNotNull(activity, "$this_runCatching");
        LyricHelper.checkParameterNotNull(bmp, "$bmp");
        if (copyResult == android.view.PixelCopy.SUCCESS) {
            dev.selsanor.launcher.desktop.DesktopView desktop = activity.desktop;
            // The desktop field is read twice, before the store and again before the refresh, and
            // each read checks that it has been set; the throw null keeps the method from going on
            // after the helper reports an unset field.
            if (desktop == null) {
                LyricHelper.throwUninitialized("desktop");
                throw null;
            }
            // Keyed by page index, so a later capture for the same page takes that page's slot.
            desktop.backgroundImages.put(pageIdx, bmp);
            desktop.invalidate();
            dev.selsanor.launcher.desktop.DesktopView current = activity.desktop;
            if (current == null) {
                LyricHelper.throwUninitialized("desktop");
                throw null;
            }
            current.refreshBackgrounds();
        }
    }
}
