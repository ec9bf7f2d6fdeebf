package cn.quatarex.library.Widget.swiperecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * One entry of a swipe menu: a background, an image above a text, in a box of the given size.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable image;
    private int textRes;
    private int textColor = Color.WHITE;
    private int width;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public SwipeMenuItem setImage(Drawable image) {
        this.image = image;
        return this;
    }

    /**
     * @param textRes string resource of the text under the image
     */
    public SwipeMenuItem setText(int textRes) {
        this.textRes = textRes;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * @param width in px
     */
    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * @param height in px, or {@link ViewGroup.LayoutParams#MATCH_PARENT} for the row's height
     */
    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getImage() {
        return image;
    }

    /**
     * The text, or null when none was set.
     */
    String getText() {
        return textRes != 0 ? context.getString(textRes) : null;
    }

    int getTextColor() {
        return textColor;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
