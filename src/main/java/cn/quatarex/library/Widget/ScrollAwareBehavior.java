/*
 * Shows and hides a FloatingActionButton inside a CoordinatorLayout as nested scrolling happens.
 * onStartNestedScroll accepts vertical scrolls and any RecyclerView target. onNestedScroll then
 * decides from the RecyclerView's scroll limits, or else from the sign of dyConsumed, whether to
 * call animateOut or animateIn. Those two methods pick one of three animation APIs by SDK level,
 * and their listeners set the isAnimatingOut and isAnimatingIn flags so repeated scroll events do
 * not restart a running animation. Button visibility (VISIBLE versus GONE) is the state
 * onNestedScroll reads to choose a direction.
 */
package cn.quatarex.library.Widget;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import cn.quatarex.library.R;
import cn.quatarex.library.RfCxt;

public class ScrollAwareBehavior extends FloatingActionButton.Behavior {

    /**
     * Shared by the ICS-level and pre-ICS paths; the JELLY_BEAN paths create their own
     * interpolators.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Set in the listeners' start callbacks and cleared on end or cancel. isAnimatingIn is only
     * ever set on the JELLY_BEAN path of animateIn, because the other two paths attach no listener
     * that touches it.
     */
    private boolean isAnimatingOut = false;
    private boolean isAnimatingIn = false;

    public ScrollAwareBehavior() {
        this(null);
    }

    public ScrollAwareBehavior(Context context) {
        this(context, null);
    }

    /**
     * CoordinatorLayout uses this two-argument form when the behavior is named in a layout's
     * layout_behavior attribute.
     */
    public ScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shrinks and fades the button to nothing, then hides it with GONE. JELLY_BEAN and later use
     * the framework animator for 300 ms, ICS uses ViewCompat with a hardware layer and no explicit
     * duration, and older devices play fab_out for 200 ms. Each branch returns, so only one
     * animation starts.
     */
    private void animateOut(final FloatingActionButton fab) {
        RfCxt.log();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {//>=4.1
            fab.animate().alpha(0f).scaleX(0.0f).scaleY(0f).setDuration(300).setInterpolator(new FastOutLinearInInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAnimatingOut = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimatingOut = false;
                            fab.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Cancel is handled like end, so the flag clears and the button is
                            // hidden; onNestedScroll will next consider animateIn.
                            isAnimatingOut = false;
                            fab.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
            return;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On this path only onAnimationEnd sets GONE; onAnimationCancel clears the flag but leaves
            // visibility as it is.
            ViewCompat.animate(fab).scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setInterpolator(INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    isAnimatingOut = true;
                }

                @Override
                public void onAnimationEnd(View view) {
                    isAnimatingOut = false;
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    isAnimatingOut = false;
                }
            }).start();
            return;
        }

        // A legacy view animation changes only how the view is drawn, not its properties, so the
        // GONE set in onAnimationEnd is what actually hides the button.
        final Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_out);
        anim.setInterpolator(INTERPOLATOR);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimatingOut = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimatingOut = false;
                fab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fab.startAnimation(anim);
    }

    private void animateIn(final FloatingActionButton fab) {
        RfCxt.log();
        // Visibility changes before any animation runs. This alone stops onNestedScroll from
        // calling animateIn again, even on paths that never set isAnimatingIn.
        fab.setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Starting from zero alpha and scale makes the grow animation begin fully hidden,
            // wherever an earlier animateOut left these values.
            fab.setAlpha(0f);
            fab.setScaleX(0.0f);
            fab.setScaleY(0f);
            fab.animate().alpha(1f).scaleX(1.0f).scaleY(1f).setDuration(300)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAnimatingIn = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimatingIn = false;
                            fab.animate().setInterpolator(new FastOutLinearInInterpolator()).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isAnimatingIn = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
            return;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Passing null clears the listener animateOut put on this animator, so no callback
            // changes visibility or the flags during this animation. Scale and alpha start from
            // their current values.
            ViewCompat.animate(fab).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(null).start();
            return;
        }

        // Pre-ICS fallback plays fab_in for 200 ms with no listener attached.
        final Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_in);
        anim.setDuration(200);
        anim.setInterpolator(INTERPOLATOR);
        fab.startAnimation(anim);
    }

    /**
     * For a RecyclerView target the decision rests only on scroll position, and the method returns
     * early. For other targets a negative dyConsumed hides a visible button and a positive one
     * shows a hidden one. Example: dyConsumed = -12, button VISIBLE and no out-animation running,
     * so animateOut runs.
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        RfCxt.log(
                "dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed
                        + ", mIsAnimatingIn = " + isAnimatingIn + ", mIsAnimatingOut = " + isAnimatingOut
                        + ", child.getVisibility() = " + child.getVisibility()
        );

        if (target instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) target;

            // canScrollVertically looks only at the sign, so 2 asks about moving down and -2 about
            // moving up; false means the list sits at that edge. A list too short to scroll is at
            // both edges, so the branch taken then depends only on the button's current
            // visibility.
            boolean bIsAtBottom = !recycler.canScrollVertically(2);
            boolean bIsAtTop = !recycler.canScrollVertically(-2);

            // Hide the FAB at the top of the list, show it again at the bottom
            if ((bIsAtTop) && (!isAnimatingOut) && (child.getVisibility() == View.VISIBLE)) {
                animateOut(child);
            } else if ((bIsAtBottom) && (!isAnimatingIn) && (child.getVisibility() != View.VISIBLE)) {
                animateIn(child);
            }
            return;
        }

        if (dyConsumed < 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if (dyConsumed > 0 && !isAnimatingIn && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild) {
        // Adds any RecyclerView sibling as a dependency on top of the superclass rule. The
        // non-short-circuit | still evaluates the super call.
        return super.layoutDependsOn(coordinatorLayout, child, directTargetChild) | directTargetChild instanceof RecyclerView;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts when the axes are exactly vertical, when the superclass accepts, or when the
        // target is any RecyclerView. Example: SCROLL_AXIS_VERTICAL | SCROLL_AXIS_HORIZONTAL fails
        // the equality test, so only super or a RecyclerView target can accept it.
        boolean bNestedScroll = (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        bNestedScroll = bNestedScroll | target instanceof RecyclerView;
        RfCxt.log("bNestedScroll = " + bNestedScroll);
        return bNestedScroll;
    }
}
