/*
 * A test screen with a full-size SurfaceView and a translucent text strip pinned to the top,
 * tinted from the theme palette. A VirtualDisplayCallback is registered on the surface holder
 * last, after the views are built and shown. onDestroy releases any VirtualDisplay held in the
 * public field and then clears it.
 */
package dev.selsanor.launcher.spike;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.Failure;
import app.core.LyricHelper;
import app.core.UiUtilsKt;
import app.core.VirtualDisplayCallback;

public final class VirtualDisplaySpikeActivity extends Activity {
    public static final int INITIAL_STATE;
    public final StringBuilder logBuffer = new StringBuilder();
    public SurfaceView surfaceView;
    public TextView infoText;
    public VirtualDisplay virtualDisplay;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.surfaceView = surfaceView;
        frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(this);
        Object colorSafe;
        try {
            int themeIndex = LyricHelper.requireSelsaNorApp().getConfig().getThemeIndex();
            // The theme index is clamped to 0..23 before indexing, so 30 reads entry 23 and -1
            // reads entry 0.
            colorSafe = LyricHelper.DARK_COLORS[LyricHelper.clamp(themeIndex, 0, 23)];
        } catch (Throwable th) {
            colorSafe = new Failure(th);
        }
        // A Failure selects the fixed fallback color, and otherwise the palette entry is unboxed.
        textView.setTextColor(((Number) (colorSafe instanceof Failure ? -15064036 : colorSafe)).intValue());
        textView.setTextSize(12.0f);
        textView.setBackgroundColor(-1442840576);
        textView.setPadding((int) UiUtilsKt.dpToPx(this, 12.0f), (int) UiUtilsKt.dpToPx(this, 8.0f), (int) UiUtilsKt.dpToPx(this, 12.0f), (int) UiUtilsKt.dpToPx(this, 8.0f));
        textView.setGravity(Gravity.TOP);
        this.infoText = textView;
        // The strip spans the width and is only as tall as its text.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        frameLayout.addView(textView, layoutParams);
        setContentView(frameLayout);
        SurfaceView surfaceView2 = this.surfaceView;
        if (surfaceView2 == null) {
            LyricHelper.throwUninitialized("surfaceView");
            throw null;
        }
        surfaceView2.getHolder().addCallback(new VirtualDisplayCallback(this));
    }

    @Override
    public final void onDestroy() {
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        // The field is cleared so the released display is not kept referenced.
        this.virtualDisplay = null;
        super.onDestroy();
    }
}
