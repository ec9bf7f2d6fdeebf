package cn.quatarex.library.Widget.swiperecyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries on one side of a swiped row, from left to right in the order they were added.
 */
public class SwipeMenu {

    private final int direction;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu(int direction) {
        this.direction = direction;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    int getDirection() {
        return direction;
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /**
     * Width of all entries side by side.
     */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += Math.max(0, item.getWidth());
        }
        return width;
    }
}
