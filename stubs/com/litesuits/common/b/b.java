/*
 * Stand-in for litesuits-common (not served by any registry), under the names the app calls it
 * by: the soft keyboard. Written from the app's calls.
 */
package com.litesuits.common.b;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class b {

    private b() {
    }

    /**
     * Hides the soft keyboard shown for the view.
     */
    public static void a(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard of the screen.
     */
    public static void a(Activity activity) {
        View focus = activity.getCurrentFocus();
        a(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * True when the soft keyboard is in use.
     */
    public static boolean a(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager != null && manager.isActive();
    }
}
