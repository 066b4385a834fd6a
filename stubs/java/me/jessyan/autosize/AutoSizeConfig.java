/*
 * Stand-in for the AndroidAutoSize library's AutoSizeConfig (me.jessyan:autosize, which no registry
 * here serves): the screen's size in pixels and the design width the density is scaled to.
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private static final int DESIGN_WIDTH_IN_DP = 360;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getDesignWidthInDp() {
        // Fixed at 360; the library reads the design width from the manifest's meta-data.
        return DESIGN_WIDTH_IN_DP;
    }

    static void applyDensity(DisplayMetrics metrics, float density) {
        metrics.density = density;
        metrics.scaledDensity = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
