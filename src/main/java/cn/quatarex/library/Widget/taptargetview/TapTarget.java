package cn.quatarex.library.Widget.taptargetview;

import android.view.View;

/**
 * What a {@link TapTargetView} points at: the view, the title and the description shown beside
 * it, and how it is drawn.
 */
public class TapTarget {

    final View view;
    final String title;
    final String description;
    boolean drawShadow = true;
    boolean cancelable = true;
    boolean tintTarget = true;
    int textSizeDimen;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    /**
     * Whether the coloured circle casts a shadow.
     */
    public TapTarget drawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
        return this;
    }

    /**
     * Whether a tap outside the target (or Back) cancels the tutorial.
     */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * The title's text size as a dimension resource; the description is drawn a little smaller.
     */
    public TapTarget textSizeDimen(int dimenRes) {
        this.textSizeDimen = dimenRes;
        return this;
    }

    /**
     * Whether the target's circle is filled white over the view, or left clear so the view
     * itself shows.
     */
    public TapTarget tintTarget(boolean tintTarget) {
        this.tintTarget = tintTarget;
        return this;
    }
}
