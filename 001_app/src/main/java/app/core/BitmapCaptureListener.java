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
        dev.selsanor.launcher.desktop.DesktopActivity outer = this.activity;
        int pageIdx = this.pageIndex;
        android.graphics.Bitmap bmp = this.bitmap;
        LyricHelper.checkParameterNotNull(outer, "$this_runCatching");
        LyricHelper.checkParameterNotNull(bmp, "$bmp");
        int result = copyResult;
        if (result == 0) {
            dev.selsanor.launcher.desktop.DesktopView rootBg = outer.desktop;
            if (rootBg == null) {
                LyricHelper.throwUninitialized("desktop");
                throw null;
            }
            rootBg.backgroundImages.put(pageIdx, bmp);
            rootBg.invalidate();
            dev.selsanor.launcher.desktop.DesktopView rootBg2 = outer.desktop;
            if (rootBg2 == null) {
                LyricHelper.throwUninitialized("desktop");
                throw null;
            }
            rootBg2.refreshBackgrounds();
        }
    }
}
