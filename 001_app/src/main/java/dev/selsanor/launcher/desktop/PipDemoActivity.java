/*
 * Picture-in-picture self-test screen that fills the window with a PipPreviewView and overlays a
 * centred hint text. Leaving via Home calls onUserLeaveHint, which asks ShellChannel for 16:9
 * parameters and enters the small window. onPictureInPictureModeChanged hides the hint while in
 * the small window and shows it again on return. The hint is created in onCreate, which must run
 * before any mode change.
 */
package dev.selsanor.launcher.desktop;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ShellChannel;
import app.core.PipPreviewView;
import app.core.LyricHelper;
import app.core.Failure;
import app.core.UiUtilsKt;

public final class PipDemoActivity extends Activity {
    /**
     * Set once in onCreate and read on every picture-in-picture mode change.
     */
    public TextView hint;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(new PipPreviewView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(this);
        textView.setText("画中画自检\n按 Home 或点下面按钮收进小窗");
        Object color;
        try {
            int theme = LyricHelper.requireSelsaNorApp().getConfig().getThemeIndex();
            // The theme index is clamped to 0..23 before indexing LIGHT_COLORS, so 30 uses entry
            // 23 and -1 uses entry 0.
            color = LyricHelper.LIGHT_COLORS[LyricHelper.clampInt(theme, 0, 23)];
        } catch (Throwable th) {
            color = new Failure(th);
        }
        // Used when the app, its config or the lookup throws, so the text always gets a colour.
        Integer fallbackColor = -15064036;
        textView.setTextColor(((Number) (color instanceof Failure ? fallbackColor : color)).intValue());
        textView.setTextSize(16.0f);
        textView.setGravity(Gravity.CENTER);
        // 24 dp left and right and 16 dp top and bottom, converted to pixels and truncated to int.
        textView.setPadding((int) UiUtilsKt.dpToPx(this, 24.0f), (int) UiUtilsKt.dpToPx(this, 16.0f), (int) UiUtilsKt.dpToPx(this, 24.0f), (int) UiUtilsKt.dpToPx(this, 16.0f));
        textView.setBackgroundColor(1711276032);
        this.hint = textView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(textView, layoutParams);
        setContentView(frameLayout);
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        LyricHelper.checkParameterNotNull(newConfig, "newConfig");
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        TextView textView = this.hint;
        if (textView != null) {
            // GONE rather than INVISIBLE, so the hint takes no space in the small window.
            textView.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        } else {
            // A mode change before onCreate has set hint ends here with an error naming "hint".
            LyricHelper.throwUninitialized("hint");
            throw null;
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            // A null result skips entering the small window; any exception is swallowed so leaving
            // the screen never fails.
            PictureInPictureParams pipParams = ShellChannel.buildPipParams(16, 9);
            if (pipParams != null) {
                setPictureInPictureParams(pipParams);
                enterPictureInPictureMode(pipParams);
            }
        } catch (Throwable th) {
        }
    }
}
