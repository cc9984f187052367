/*
 * Gives a view a rounded-rectangle outline the size of the view. The corner radius comes from the
 * app's corner style setting and is converted from dp to pixels using the SurfaceView's context.
 */
package app.core;

import android.content.Context;
import android.graphics.Outline;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import dev.selsanor.launcher.SelsaNorApp;

public final class SurfaceOutlineProvider extends ViewOutlineProvider {

    public final SurfaceView surfaceView;

    public SurfaceOutlineProvider(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        LyricHelper.checkParameterNotNull(view, "view");
        LyricHelper.checkParameterNotNull(outline, "outline");
        // Width and height are read on every call, so the outline follows the view's current size.
        int width = view.getWidth();
        int height = view.getHeight();
        Context context = this.surfaceView.getContext();
        LyricHelper.requireNonNullMessage(context, "getContext(...)");
        // If fetching the config throws, the failure is caught and the style falls back to 1, the
        // medium 24 dp radius.
        Object obj = null;
        try {
            SelsaNorApp selsaNorApp = SelsaNorApp.instance;
            obj = LyricHelper.requireSelsaNorApp().getConfig();
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        PrefsStore appSettings = (PrefsStore) (obj instanceof Failure ? null : obj);
        int cornerStyle = appSettings != null ? appSettings.getCornerStyle() : 1;
        // Corner radius in dp by style: 0 small, 2 large, anything else medium
        outline.setRoundRect(0, 0, width, height, UiUtilsKt.dpToPx(context, cornerStyle != 0 ? cornerStyle != 2 ? 24.0f : 34.0f : 16.0f));
    }
}
