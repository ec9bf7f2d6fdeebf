/*
 * Builds a button background from one drawable resource. It loads the resource twice, darkens the
 * second copy with a translucent black filter, and passes both copies to DrawableSelector as the
 * normal and pressed states.
 */
package cn.quatarex.library.Widget.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Drawables made from resources.
 */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    /**
     * The picture as a button background that darkens while pressed.
     */
    public static Drawable createDrawable(Context context, int resId) {
        Drawable normal = ContextCompat.getDrawable(context, resId);
        // mutate() gives this copy its own state, so the colour filter does not also darken the
        // normal copy loaded from the same resource.
        Drawable pressed = ContextCompat.getDrawable(context, resId).mutate();
        pressed.setColorFilter(Color.argb(0x40, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        return DrawableSelector.create(normal, pressed);
    }
}
