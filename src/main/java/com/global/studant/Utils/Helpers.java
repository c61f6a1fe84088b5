/*
 * Holds the shared preferences file name and two small helpers.
 */
package com.global.studant.Utils;

import android.content.res.Resources;

public class Helpers {
    public static String SHARED_PREF = "studant_shared_pref";

    public static int convertDpToPixel(int dp) {
        // Uses the system display density: at density 2.0, 8 dp gives 16 px; at 1.5, 3 dp gives
        // 4.5, which rounds up to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Only null counts as empty; an empty string or list does not.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
