package com.minodor.oncue;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Utilities {

    /**
     * Converts density independent pixels to screen pixels, e.g. 10 dp is 20 px on an xhdpi screen.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
