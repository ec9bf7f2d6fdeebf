/*
 * Wraps two drawables in a StateListDrawable: the pressed drawable for the pressed, focused and
 * selected states, and the normal drawable for every other state.
 */
package cn.quatarex.library.Widget.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds state drawables for buttons and icons.
 */
public final class DrawableSelector {

    private DrawableSelector() {
    }

    /**
     * Shows pressed while the view is pressed (or focused, or selected) and normal otherwise.
     */
    public static Drawable create(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_focused}, pressed);
        states.addState(new int[]{android.R.attr.state_selected}, pressed);
        // An empty state set matches any state, and the first matching entry wins. This default
        // must stay last, or it would hide the three entries above it.
        states.addState(new int[]{}, normal);
        return states;
    }
}
