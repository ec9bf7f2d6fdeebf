/*
 * Reads the screen size from the resources' DisplayMetrics and converts between dp, sp and pixels.
 */
package cn.quatarex.library.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp / sp / px conversions.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // The added 0.5 rounds a positive result to the nearest pixel before the cast truncates.
        // At density 1.5, 3 dp gives 4.5 + 0.5, which is 5 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // The same rounding in reverse: 31 px at scaledDensity 2 gives 15.5 + 0.5, which is 16 sp.
        return (int) (px / getDisplayMetrics(context).scaledDensity + 0.5f);
    }
}
