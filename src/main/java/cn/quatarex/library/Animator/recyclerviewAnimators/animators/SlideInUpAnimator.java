/*
 * Queues each RecyclerView change in a pending list and starts the queued animations with
 * staggered delays in runPendingAnimations. Each started holder stays in a running list until its
 * animation ends. A holder is reported back to RecyclerView by finish when its running animation
 * ends or is cut short, or by endAnimation and endAnimations while it is still pending. In both
 * paths translation and alpha are reset first, and dispatchAnimationsFinished is sent whenever all
 * six lists are empty.
 */
package cn.quatarex.library.Animator.recyclerviewAnimators.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import cn.quatarex.library.Animator.recyclerviewAnimators.animators.callback.ItemAnimationCallback;

/**
 * Item animator of lists: a new row slides up from its own height below its place while fading
 * in, a removed row slides down and fades out. Removals run first, then rows moving into the gap,
 * then new rows. A changed row is rebound in place without animation.
 */
public class SlideInUpAnimator extends SimpleItemAnimator implements ItemAnimationCallback {

    /**
     * Selects the matching pending and running list through pending() and running(); any value
     * other than REMOVE and ADD is treated as a move.
     */
    private enum Kind {
        REMOVE, MOVE, ADD
    }

    /**
     * Pending lists hold holders queued by the animate methods until runPendingAnimations; running
     * lists hold those whose animation has started and not yet finished.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningMoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdditions = new ArrayList<>();

    public SlideInUpAnimator() {
        // With change animations off, RecyclerView reuses the holder of a changed row, so
        // animateChange usually receives the same holder twice and handles it as a move.
        setSupportsChangeAnimations(false);
    }

    @Override
    public void prepareAdd(RecyclerView.ViewHolder holder) {
        // A row 120 px tall starts 120 px below its slot, fully transparent, until its animation
        // starts.
        holder.itemView.setTranslationY(holder.itemView.getHeight());
        holder.itemView.setAlpha(0);
    }

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation) {
        animation.translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void prepareRemove(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(0);
        holder.itemView.setAlpha(1);
    }

    @Override
    public void animateRemove(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat animation) {
        animation.translationY(holder.itemView.getHeight()).alpha(0).setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Settles any earlier animation of this holder first, so the holder is never in two lists
        // at once and is reported before being queued again.
        endAnimation(holder);
        prepareRemove(holder);
        pendingRemovals.add(holder);
        // Returning true makes RecyclerView call runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        prepareAdd(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The current translation is added before endAnimation resets it, so a row caught
        // mid-slide starts from where it is drawn. With fromY 100 and translationY -30 the start
        // is 70; with toY 200, deltaY is 130, translationY becomes -130, and the row slides from
        // 70 to 200.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With nothing to move, the move is reported at once, and false tells RecyclerView that no
        // animation was queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // the row is drawn where it was and slides to its new place
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // Distinct holders are reported finished at once, old before new, without any animation.
        endAnimation(oldHolder);
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            endAnimation(newHolder);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // These are read before the lists are cleared because they decide the later delays.
        boolean removals = !pendingRemovals.isEmpty();
        boolean moves = !pendingMoves.isEmpty();
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            start(holder, Kind.REMOVE, 0);
        }
        pendingRemovals.clear();
        // With the ItemAnimator default durations (remove 120 ms, move 250 ms), removals plus
        // moves start the moves at 120 ms and the additions at 370 ms; with only additions, they
        // start at 0.
        long moveDelay = removals ? getRemoveDuration() : 0;
        for (RecyclerView.ViewHolder holder : pendingMoves) {
            start(holder, Kind.MOVE, moveDelay);
        }
        pendingMoves.clear();
        long addDelay = moveDelay + (moves ? getMoveDuration() : 0);
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            start(holder, Kind.ADD, addDelay);
        }
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        // a running animation ends through its listener; this catches one that did not
        for (Kind kind : Kind.values()) {
            // For each kind, finish covers a started animation and the pending removal covers a
            // queued one.
            finish(holder, kind);
            if (pending(kind).remove(holder)) {
                reset(holder.itemView);
                dispatchFinished(holder, kind);
            }
        }
        dispatchIfDone();
    }

    @Override
    public void endAnimations() {
        for (Kind kind : Kind.values()) {
            for (RecyclerView.ViewHolder holder : new ArrayList<>(pending(kind))) {
                reset(holder.itemView);
                dispatchFinished(holder, kind);
            }
            pending(kind).clear();
            // Iterates a copy because finish removes each holder from this same running list.
            for (RecyclerView.ViewHolder holder : new ArrayList<>(running(kind))) {
                ViewCompat.animate(holder.itemView).cancel();
                finish(holder, kind);
            }
        }
        dispatchIfDone();
    }

    @Override
    public boolean isRunning() {
        for (Kind kind : Kind.values()) {
            if (!pending(kind).isEmpty() || !running(kind).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void start(final RecyclerView.ViewHolder holder, final Kind kind, long delay) {
        ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
        // Added before the start so that isRunning already counts it and the listener's finish can
        // find it.
        running(kind).add(holder);
        animation.setStartDelay(delay);
        switch (kind) {
            case REMOVE:
                animation.setDuration(getRemoveDuration());
                animateRemove(holder, animation);
                break;
            case ADD:
                animation.setDuration(getAddDuration());
                animateAdd(holder, animation);
                break;
            default:
                // Moves animate the offset set in animateMove back to 0.
                animation.setDuration(getMoveDuration()).translationX(0).translationY(0)
                        .setInterpolator(new DecelerateInterpolator());
                break;
        }
        animation.setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                finish(holder, kind);
                dispatchIfDone();
            }
        }).start();
    }

    /**
     * Ends a running animation: the row is put back as it rests and RecyclerView is told.
     */
    private void finish(RecyclerView.ViewHolder holder, Kind kind) {
        if (running(kind).remove(holder)) {
            // Clears the listener on this view's animator so that a later animation of the same
            // view does not run it again for this holder.
            ViewCompat.animate(holder.itemView).setListener(null);
            reset(holder.itemView);
            dispatchFinished(holder, kind);
        }
    }

    private void dispatchFinished(RecyclerView.ViewHolder holder, Kind kind) {
        switch (kind) {
            case REMOVE:
                dispatchRemoveFinished(holder);
                break;
            case ADD:
                dispatchAddFinished(holder);
                break;
            default:
                dispatchMoveFinished(holder);
                break;
        }
    }

    /**
     * Sends the overall end only when no list holds a holder, so it follows the last single
     * dispatch.
     */
    private void dispatchIfDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void reset(View view) {
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    private List<RecyclerView.ViewHolder> pending(Kind kind) {
        switch (kind) {
            case REMOVE:
                return pendingRemovals;
            case ADD:
                return pendingAdditions;
            default:
                return pendingMoves;
        }
    }

    private List<RecyclerView.ViewHolder> running(Kind kind) {
        switch (kind) {
            case REMOVE:
                return runningRemovals;
            case ADD:
                return runningAdditions;
            default:
                return runningMoves;
        }
    }
}
