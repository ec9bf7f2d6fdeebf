/*
 * Extends ScrollView with listener callbacks for scroll direction and for reaching each edge.
 * onOverScrolled reports each scroll to every listener with a direction from updateDirection. It
 * then compares the position with the first child's measured size to fire the top, bottom, left or
 * right callbacks. onScrollChanged repeats those edge checks on devices below GINGERBREAD.
 * updateDirection keeps anchor positions, so the reported direction changes only after movement
 * beyond scrollOffset.
 */
package cn.quatarex.library.Widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SmartScrollView extends ScrollView {

    /**
     * Called in registration order; null listeners are never added.
     */
    private List<OnScrollListener> listeners;

    /**
     * Last decided direction. It stays null until movement first exceeds scrollOffset, so early
     * onScrolled calls pass null.
     */
    private ScrollDirection direction;
    private int scrollOffset;
    /**
     * Position at which the direction was last decided on each axis.
     */
    private int anchorX, anchorY;
    /**
     * Last positions seen by updateDirection; inside onOverScrolled the parameters of the same
     * names hide these fields.
     */
    private int scrollX, scrollY;

    public SmartScrollView(Context context) {
        this(context, null);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // updateDirection runs once per listener, but after the first call the position already
        // matches, so every listener receives the same direction.
        for (OnScrollListener listener : listeners) {
            listener.onScrolled(this, updateDirection(scrollX, scrollY, clampedX, clampedY), scrollX, scrollY, clampedX, clampedY);
        }

        View child = getChildAt(0);
        if (null != child) {
            int childHeight = child.getMeasuredHeight();//this这个容器里第1个控件的高度
            int childWidth = child.getMeasuredWidth();
            // Maximum scroll distance. Example: a 1500 px child in an 800 px view gives 700, so
            // scrollY 0 fires onScrollTop and 700 fires onScrollBottom. A child that fits gives no
            // edge callbacks.
            int heightScroll = childHeight - this.getHeight();
            int widthScroll = childWidth - this.getWidth();
            if (heightScroll > 0) {
                // Nothing records that an edge was already reported, so each call landing on an
                // edge fires its callback again.
                if (0 == scrollY) {
                    for (OnScrollListener listener : listeners)
                        listener.onScrollTop(this);
                } else if (scrollY == heightScroll) {
                    for (OnScrollListener listener : listeners)
                        listener.onScrollBottom(this);
                }
            }
            if (widthScroll > 0) {
                if (0 == scrollX) {
                    for (OnScrollListener listener : listeners)
                        listener.onScrollLeft(this);
                } else if (scrollX == widthScroll) {
                    for (OnScrollListener listener : listeners)
                        listener.onScrollRight(this);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Boundary callbacks for SDK versions before 9
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // Same edge checks, reading the current position from getScrollX and getScrollY; no
            // onScrolled callback is sent on this path.
            View child = getChildAt(0);
            if (null != child) {
                int childHeight = child.getMeasuredHeight();//this这个容器里第1个控件的高度
                int childWidth = child.getMeasuredWidth();
                int heightScroll = childHeight - this.getHeight();
                int widthScroll = childWidth - this.getWidth();
                if (heightScroll > 0) {
                    if (0 == getScrollY()) {
                        for (OnScrollListener listener : listeners)
                            listener.onScrollTop(this);
                    } else if (getScrollY() == heightScroll) {
                        for (OnScrollListener listener : listeners)
                            listener.onScrollBottom(this);
                    }
                }
                if (widthScroll > 0) {
                    if (0 == getScrollX()) {
                        for (OnScrollListener listener : listeners)
                            listener.onScrollLeft(this);
                    } else if (getScrollX() == widthScroll) {
                        for (OnScrollListener listener : listeners)
                            listener.onScrollRight(this);
                    }
                }
            }
        }
    }

    /**
     * Updates an axis only when the new position is non-negative and differs from the last one.
     * Example with offset 5: from anchorY 0, y = 3 keeps the old direction; y = 8 gives offY 8 >
     * 5, so Down, and anchorY becomes 8. The vertical check runs second, so it overrides a
     * horizontal result from the same call.
     */
    private ScrollDirection updateDirection(int x, int y, boolean clampedX, boolean clampedY) {
        if (x >= 0 && scrollX != x) {
            scrollX = x;

            int offX = Math.abs(anchorX - scrollX);
            if (offX > getScrollOffset()) {
                if (anchorX > scrollX)
                    direction = ScrollDirection.Left;
                else
                    direction = ScrollDirection.Right;
                anchorX = scrollX;
            }
        }

        if (y >= 0 && scrollY != y) {
            scrollY = y;

            int offY = Math.abs(anchorY - scrollY);
            if (offY > getScrollOffset()) {
                if (anchorY > scrollY)
                    direction = ScrollDirection.Up;
                else
                    direction = ScrollDirection.Down;
                anchorY = scrollY;
            }
        }

        return direction;
    }

    private void initialize() {
        listeners = new ArrayList<OnScrollListener>();
        scrollX = scrollY = 0;
        anchorX = anchorY = 0;
        // Movement must exceed 5 units from the anchor before a direction is decided.
        setScrollOffset(5);//设置滚动方向改变的合理偏移值
    }

    /**
     * Stores the absolute value, so -5 acts as 5; with zero, any movement sets a direction.
     * Returns this for chaining.
     */
    public SmartScrollView setScrollOffset(int offset) {
        scrollOffset = Math.abs(offset);
        return this;
    }

    /**
     * Null is ignored; adding the same listener twice makes it run twice.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public enum ScrollDirection {
        Up, Down,
        Left, Right;
    }

    public interface OnScrollListener {
        public void onScrolled(ScrollView scroll, ScrollDirection direction, int x, int y, boolean clampedX, boolean clampedY);

        public void onScrollTop(ScrollView scroll);//已经滚到顶部

        public void onScrollBottom(ScrollView scroll);//已经滚到底部

        public void onScrollLeft(ScrollView scroll);//已经滚到最左侧

        public void onScrollRight(ScrollView scroll);//已经滚到最右侧
    }

}
