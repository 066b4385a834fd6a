/*
 * Installs a page transformer that applies the chosen effect's offset and, when fading is on, an
 * alpha taken from each page's position; pages move normally until setTransitionEffect is called.
 */
package com.bralatro.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * A ViewPager that moves its pages with a transition effect and can fade them as they move.
 */
class JazzyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    enum class TransitionEffect {
        /** The page going out slides off over the page coming in, which stays in place beneath it. */
        Stack
    }

    private var fadeEnabled = false

    /** Pages fade out as they move off and in as they come. */
    fun setFadeEnabled(enabled: Boolean) {
        fadeEnabled = enabled
    }

    fun setTransitionEffect(effect: TransitionEffect) {
        // Reverse drawing order puts the left page above the right one.
        setPageTransformer(true) { page, position -> transform(effect, page, position) }
    }

    private fun transform(effect: TransitionEffect, page: View, position: Float) {
        when (effect) {
            // A page to the right of centre is shifted back by its scroll offset so that it stays
            // put: at width 1000 and position 0.3 it moves by -300.
            TransitionEffect.Stack -> page.translationX = if (position > 0) -page.width * position else 0f
        }
        // Alpha falls with distance from centre: position -0.25 gives 0.75, and a position of 1 or
        // beyond gives 0. A change from setFadeEnabled shows at the next scroll.
        page.alpha = if (fadeEnabled) 1 - abs(position).coerceAtMost(1f) else 1f
    }
}
