/*
 * Each animator tick copies the animated float into the lyric view's fade progress and requests a
 * redraw, so the fade becomes visible.
 */
package app.core

import android.animation.ValueAnimator

public class AnimatedValueListener : ValueAnimator.AnimatorUpdateListener {
    val view: FloatLyricView

    constructor(view: FloatLyricView) {
        this.view = view
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.lyricFadeProgress = animation.getAnimatedValue() as Float
        view.invalidate()
    }
}
