package cn.quatarex.library.Widget.swiperecyclerview;

/**
 * Told when an entry of an open swipe menu is tapped. The menu stays open until
 * {@link SwipeMenuBridge#closeMenu(int)} closes it.
 */
public interface SwipeMenuItemClickListener {

    /**
     * @param menuBridge      the open menu
     * @param adapterPosition position of the swiped row in the adapter
     * @param menuPosition    index of the tapped entry in its menu, in the order it was added
     * @param direction       {@link SwipeMenuRecyclerView#LEFT_DIRECTION} or
     *                        {@link SwipeMenuRecyclerView#RIGHT_DIRECTION}
     */
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction);
}
