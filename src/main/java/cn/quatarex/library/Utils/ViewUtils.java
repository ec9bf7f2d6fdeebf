/*
 * Finds where a child sits in a parent view group, allowing a null parent.
 */
package cn.quatarex.library.Utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * View tree helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The index of the child in the parent, or -1 when it is not a direct child.
     */
    public static int indexOfChild(View child, ViewGroup parent) {
        // A null parent gives -1 without any call; ViewGroup.indexOfChild itself gives -1 for a
        // view that is not among its children.
        return parent == null ? -1 : parent.indexOfChild(child);
    }
}
