package cn.quatarex.library.Widget.swiperecyclerview;

/**
 * Handle on the open swipe menu given to {@link SwipeMenuItemClickListener}.
 */
public class SwipeMenuBridge {

    private final SwipeMenuRecyclerView recyclerView;

    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Slides the row back over its menu if the menu open on that side is this one.
     *
     * @param direction the direction passed to the click listener
     */
    public void closeMenu(int direction) {
        recyclerView.closeMenu(direction);
    }
}
