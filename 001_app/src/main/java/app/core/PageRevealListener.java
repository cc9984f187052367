/*
 * Runs only when the page animation ends, and leaves the host with no horizontal offset so the
 * next page animation starts from zero.
 */
package app.core;

import dev.selsanor.launcher.desktop.DesktopView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

// 翻页动画结束：隐藏空白页，复位平移并恢复各 SurfaceView 与歌词的显示
public final class PageRevealListener extends AnimatorListenerAdapter {
    public final DesktopView host;
    public PageRevealListener(DesktopView host) { this.host = host; }
    @Override public final void onAnimationEnd(Animator animation) {
        LyricHelper.checkParameterNotNull(animation, "animation");
        DesktopView layout = this.host;
        layout.getBlankPage().setVisibility(View.GONE);
        layout.mainView.setTranslationX(0f);
        for (WindowCard c : (ArrayList<WindowCard>) layout.cards) c.setTranslationX(0f);
        for (Object item : layout.surfaces.entrySet()) { ((SurfaceView) ((Map.Entry) item).getValue()).setVisibility(View.VISIBLE); }
        // The lyric view is shown again only when the floating lyric setting is on; otherwise its
        // visibility is left as it was.
        if (layout.getFloatingLyric()) layout.lyricView.setVisibility(View.VISIBLE);
    }
}
