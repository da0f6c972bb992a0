package com.rennonix.API;

import android.content.Context;

/**
 * Converts between dp and pixels by the display density.
 */
public class DP_tool {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
