/*
 * Adds a pre-draw listener that rescales every tab icon before each frame, so the current tab's
 * icon is 15% larger and the others stay at 1.
 */
package com.bralatro.main

import com.flyco.tablayout.CommonTabLayout

private const val SELECTED_ICON_SCALE = 1.15f

/**
 * With needScale, the current tab's icon is drawn a little larger than the others.
 */
fun CommonTabLayout.setNeedScale(needScale: Boolean) {
    viewTreeObserver.addOnPreDrawListener {
        for (i in 0 until tabCount) {
            val scale = if (needScale && i == currentTab) SELECTED_ICON_SCALE else 1f
            getIconView(i).scaleX = scale
            getIconView(i).scaleY = scale
        }
        // Returning true lets the frame draw; false would cancel it.
        true
    }
}
