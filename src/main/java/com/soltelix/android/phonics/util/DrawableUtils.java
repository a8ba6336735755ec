package com.soltelix.android.phonics.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.soltelix.android.phonics.R;

/**
 * Picks the variant of a full-screen background that fits the display. Each background comes in
 * the sizes below, named like "clouds_800x480".
 */
public class DrawableUtils {

    private static final int[][] SIZES = new int[][] { { 480, 320 }, { 800, 480 }, { 854, 480 }, { 1024, 600 } };

    /**
     * Returns the smallest variant that covers the screen, or the largest one. The games are
     * landscape, so the longer side of the display is taken as the width.
     */
    public static int getDrawableResourceByResolution(Resources res, String resourceName) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Example: a 480x800 portrait report becomes width 800 and height 480, which takes the
        // 800x480 variant.
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Used when no variant covers the screen; for example, 1280x720 takes 1024x600.
        int[] size = SIZES[SIZES.length - 1];
        // SIZES must stay in ascending order for the first match to be the smallest that fits.
        for (int[] candidate : SIZES) {
            if (candidate[0] >= width && candidate[1] >= height) {
                size = candidate;
                break;
            }
        }

        try {
            // The field is looked up by name, so a background lacking this size throws instead of
            // returning an id.
            return R.drawable.class.getField(resourceName + "_" + size[0] + "x" + size[1]).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
