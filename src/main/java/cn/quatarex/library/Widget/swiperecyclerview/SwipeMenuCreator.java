package cn.quatarex.library.Widget.swiperecyclerview;

import android.view.ViewGroup;

/**
 * Fills the swipe menus of a row when the user starts to swipe it.
 */
public interface SwipeMenuCreator {

    /**
     * @param parent    the list
     * @param leftMenu  menu shown by a swipe to the right; may stay empty
     * @param rightMenu menu shown by a swipe to the left; may stay empty
     * @param viewType  the row's view type in the adapter
     */
    void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
