/*
 * Stacks three layers in one frame: a background picture at the bottom, a left and a right menu
 * list in scroll views, and, once attachToActivity has moved it in, the activity's content on top.
 * openMenu shows the list of one side and animates the content smaller and sideways over it.
 * closeMenu animates the content back and hides both lists when it is done. The opened flag and
 * openDirection are shared by the animations, the touch handlers and swipeDirection, and the
 * listener hears only real changes of state. Opening does nothing until attachToActivity has been
 * called.
 */
package cn.quatarex.library.Widget.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A side menu behind the activity: {@link #attachToActivity(Activity)} puts the activity's content
 * on top of a background picture and the menu lists. Opening the menu shrinks the content and moves
 * it aside (turned a little in 3D when asked), uncovering the list of that side; a touch on the
 * content or {@link #closeMenu()} brings it back. A horizontal swipe opens or closes the menu
 * unless that direction is disabled.
 */
public class ResideMenu extends FrameLayout {

    public enum Direction {
        Left, Right
    }

    private static final long ANIMATION_MS = 250;

    private final ImageView backgroundView;
    private final ScrollView leftScroll;
    private final ScrollView rightScroll;
    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final List<ResideMenuItem> leftItems = new ArrayList<>();
    private final List<ResideMenuItem> rightItems = new ArrayList<>();
    /**
     * Directions whose swipe neither opens nor closes a menu; openMenu and closeMenu ignore this
     * set.
     */
    private final EnumSet<Direction> swipeDisabled = EnumSet.noneOf(Direction.class);
    /**
     * Touch slop in pixels for this device; a swipe must travel three times this before it is
     * taken.
     */
    private final int touchSlop;

    private View content;
    private boolean use3D;
    private float scaleValue = 0.5f;
    private boolean opened;
    /**
     * Side that was last opened; swipeDirection uses it to recognise a closing swipe while the
     * menu is open.
     */
    private Direction openDirection = Direction.Left;
    private OnMenuListener menuListener;

    private float downX;
    private float downY;
    /**
     * True once a move has been taken as a horizontal swipe, so that ACTION_UP opens or closes the
     * menu instead of treating the touch as a tap.
     */
    private boolean swiping;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        leftMenu = new LinearLayout(context);
        leftMenu.setOrientation(LinearLayout.VERTICAL);
        leftScroll = menuScroll(context, leftMenu, Gravity.LEFT | Gravity.CENTER_VERTICAL);

        rightMenu = new LinearLayout(context);
        rightMenu.setOrientation(LinearLayout.VERTICAL);
        rightScroll = menuScroll(context, rightMenu, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    private ScrollView menuScroll(Context context, LinearLayout list, int gravity) {
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list, new ScrollView.LayoutParams(ScrollView.LayoutParams.WRAP_CONTENT, ScrollView.LayoutParams.WRAP_CONTENT));
        // Both lists start hidden; openMenu shows only the list of the side being opened.
        scroll.setVisibility(GONE);
        addView(scroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return scroll;
    }

    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    /**
     * The picture behind the menu.
     */
    public void setBackground(int resId) {
        backgroundView.setImageResource(resId);
    }

    /**
     * The size of the content, as a fraction of its normal size, while the menu is open.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(Direction direction) {
        swipeDisabled.add(direction);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Moves the activity's content into this menu and puts the menu in the activity's window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is the activity's content root; it is taken out and
        // reparented here.
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        // Without a background of its own, the content would be see-through over the menus, so it
        // gets a new drawable made from the window background.
        if (content.getBackground() == null && decor.getBackground() != null
                && decor.getBackground().getConstantState() != null) {
            Drawable windowBackground = decor.getBackground().getConstantState().newDrawable();
            content.setBackground(windowBackground);
        }
        // Added last, so the content lies above the menu lists and gets touches first.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This menu takes the content's old place at index 0 and fills the window.
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addMenuItem(ResideMenuItem item, final Direction direction) {
        final List<ResideMenuItem> items = getMenuItems(direction);
        items.add(item);
        (direction == Direction.Left ? leftMenu : rightMenu).addView(item);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    // The index is looked up at click time in the list of that side, so it is the
                    // item's position in the order items were added.
                    menuListener.onMenuItemClick(ResideMenu.this, direction, items.indexOf(v));
                }
            }
        });
    }

    public List<ResideMenuItem> getMenuItems(Direction direction) {
        return direction == Direction.Left ? leftItems : rightItems;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(Direction direction) {
        // Before attachToActivity there is no content to move, so nothing happens.
        if (content == null) {
            return;
        }
        openDirection = direction;
        leftScroll.setVisibility(direction == Direction.Left ? VISIBLE : GONE);
        rightScroll.setVisibility(direction == Direction.Right ? VISIBLE : GONE);
        float sign = direction == Direction.Left ? 1f : -1f;
        // Before the first layout the width is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // The pivot sits on the edge nearest the uncovered menu. Example with width 1080 and scale
        // 0.5, Left: pivot 0 shrinks the content to 0..540, and the 0.6 shift of 648 puts it at
        // 648..1188, partly off the right side; Right mirrors this to -108..432.
        content.setPivotX(direction == Direction.Left ? 0 : width);
        content.setPivotY((getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels) / 2f);
        // Cancelling first lets the new animation start from wherever a running open or close has
        // reached.
        content.animate().cancel();
        content.animate()
                .scaleX(scaleValue)
                .scaleY(scaleValue)
                .translationX(sign * width * 0.6f)
                .rotationY(use3D ? -sign * 10f : 0f)
                .setDuration(ANIMATION_MS)
                .start();
        boolean wasOpened = opened;
        opened = true;
        // Only a change from closed to open is reported, so opening again, for instance on the
        // other side, fires no second onMenuOpened.
        if (!wasOpened && menuListener != null) {
            menuListener.onMenuOpened(this);
        }
    }

    public void closeMenu() {
        // Closing a closed menu returns early, so onMenuClosed fires once per close.
        if (content == null || !opened) {
            return;
        }
        opened = false;
        content.animate().cancel();
        content.animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .rotationY(0f)
                .setDuration(ANIMATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // If the menu was opened again during the close animation, the list it
                        // just showed must stay visible.
                        if (!opened) {
                            leftScroll.setVisibility(GONE);
                            rightScroll.setVisibility(GONE);
                        }
                    }
                })
                .start();
        if (menuListener != null) {
            menuListener.onMenuClosed(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // While the menu is open, a touch on the (moved) content closes it.
                return opened && isOnContent(ev);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A swipe needs more than three slops of sideways travel, at least twice as much
                // horizontal as vertical travel, and a direction that does something. For example,
                // with a slop of 8 px, dx must exceed 24 px and dy must stay under dx/2. Only then
                // are the child's touches taken over.
                if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy) * 2 && swipeDirection(dx) != null) {
                    swiping = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down only on the moved content while open keeps the rest of that
                // gesture here, so the up can close the menu.
                return opened && isOnContent(ev);
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // The direction is taken again from where the finger is lifted, so a swipe
                    // that came back past its start does nothing.
                    Direction direction = swipeDirection(ev.getX() - downX);
                    if (direction == null) {
                        return true;
                    }
                    if (opened) {
                        closeMenu();
                    } else {
                        openMenu(direction);
                    }
                } else if (opened) {
                    closeMenu();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The menu a swipe by dx opens (or, while open, the direction it closes), or null when that
     * swipe does nothing.
     */
    private Direction swipeDirection(float dx) {
        Direction direction;
        if (opened) {
            // With the left menu open the content sits to the right, so only a leftward swipe (dx
            // < 0) closes it; the right menu is the mirror case.
            boolean closing = openDirection == Direction.Left ? dx < 0 : dx > 0;
            direction = closing ? openDirection : null;
        } else {
            direction = dx > 0 ? Direction.Left : Direction.Right;
        }
        return direction == null || swipeDisabled.contains(direction) ? null : direction;
    }

    private boolean isOnContent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        Rect hit = new Rect();
        // The hit rectangle follows the content's current scale and translation, so the test is
        // made against where the content is drawn now.
        content.getHitRect(hit);
        return hit.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Hears the menu open and close and its items being clicked (index in the order added).
     */
    public interface OnMenuListener {
        void onMenuOpened(ResideMenu resideMenu);

        void onMenuClosed(ResideMenu resideMenu);

        void onMenuItemClick(ResideMenu resideMenu, Direction direction, int index);
    }
}
