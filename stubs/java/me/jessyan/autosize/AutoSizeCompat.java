/*
 * Stand-in for the AndroidAutoSize library's AutoSizeCompat (me.jessyan:autosize, which no registry
 * here serves): scales the density of the given resources so that the design width fills the screen's
 * shorter side.
 */
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        // Always uses the shorter side; the library follows isBaseOnWidth.
        int shorterSide = Math.min(config.getScreenWidth(), config.getScreenHeight());
        float density = (float) shorterSide / config.getDesignWidthInDp();
        AutoSizeConfig.applyDensity(resources.getDisplayMetrics(), density);
    }
}
