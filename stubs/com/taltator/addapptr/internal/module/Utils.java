// Stand-in for AATKit's internal utilities (not served): dp to pixels with the display density.
package com.taltator.addapptr.internal.module;

import android.content.Context;

public class Utils {
    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
