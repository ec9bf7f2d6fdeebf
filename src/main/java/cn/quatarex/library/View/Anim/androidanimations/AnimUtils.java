/*
 * Drives the view's ViewPropertyAnimator on scale and alpha together over 200 ms. show starts from
 * zero and decelerates to full size; hide accelerates to zero and then sets GONE unless it was
 * cancelled. Both cancel the running animation first, so a show or hide that arrives midway takes
 * over from the other.
 */
package cn.quatarex.library.View.Anim.androidanimations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Shows and hides a view (such as a floating action button) by growing it in and shrinking it
 * out.
 */
public final class AnimUtils {

    private static final long DURATION_MS = 200;

    private AnimUtils() {
    }

    /**
     * Makes the view visible and grows it to full size; the listener (may be null) hears the
     * animation.
     */
    public static void show(final View view, final Animator.AnimatorListener listener) {
        // Cancelling an unfinished hide fires its onAnimationCancel, so that hide no longer sets
        // GONE after this show has made the view visible.
        view.animate().cancel();
        // The view starts from zero even when it is already shown, so show always plays the full
        // growth.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(DURATION_MS)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(listener)
                .start();
    }

    /**
     * Shrinks the view away and then makes it GONE; the listener (may be null) hears the
     * animation.
     */
    public static void hide(final View view, final Animator.AnimatorListener listener) {
        // A show that is cancelled midway leaves its current scale, and hide shrinks from there,
        // not from full size.
        view.animate().cancel();
        view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // One flag per hide call. Animator calls onAnimationEnd after
                    // onAnimationCancel too, so the flag is what tells the two apart.
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) listener.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                        if (listener != null) listener.onAnimationCancel(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A cancelled hide leaves visibility alone, because the animation that
                        // replaced it decides.
                        if (!cancelled) {
                            view.setVisibility(View.GONE);
                        }
                        if (listener != null) listener.onAnimationEnd(animation);
                    }
                })
                .start();
    }
}
