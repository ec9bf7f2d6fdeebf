/*
 * Composes a list view in code: a SwipeMenuRecyclerView inside a SwipeRefreshLayout, with a
 * FrameLayout for the empty view stacked over it. Most setters pass straight through to the inner
 * list or refresh layout. A data observer on the current adapter calls updateEmpty after changes,
 * and updateEmpty switches between the list and the empty container by item count. setAdapter and
 * setAdapterWithEmpty differ only in the first visibility they show.
 */
package cn.quatarex.library.Widget.easyrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.quatarex.library.R;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuRecyclerView;

/**
 * A list with pull-to-refresh and an empty view: a {@link SwipeRefreshLayout} around a
 * {@link SwipeMenuRecyclerView}, and above them the empty view, shown by {@link #showEmpty()} and
 * whenever the adapter's items change to none (the list comes back when items are added).
 * <p>
 * Pull-to-refresh is off until a refresh listener is set. In a layout, the attribute
 * {@code layout_empty} names a layout to use as empty view.
 */
public class EasyRecyclerView extends FrameLayout {

    /**
     * Outer of the two stacked children. It holds the list and is disabled until a refresh
     * listener is set.
     */
    private final SwipeRefreshLayout swipeToRefresh;
    private final SwipeMenuRecyclerView recyclerView;
    private final FrameLayout emptyContainer;
    /**
     * Kept so setRefreshing(true, true) can call the listener directly.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * The adapter emptyObserver is registered on. It is null before the first setAdapter call, and
     * then updateEmpty does nothing.
     */
    private RecyclerView.Adapter emptyWatchedAdapter;

    /**
     * Only insertions, removals and full changes can change the item count. Item-change and move
     * events keep the default no-op.
     */
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmpty();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new SwipeMenuRecyclerView(context);
        swipeToRefresh = new SwipeRefreshLayout(context);
        swipeToRefresh.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Disabled so a pull does nothing until setRefreshListener gives it a listener.
        swipeToRefresh.setEnabled(false);
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyContainer = new FrameLayout(context);
        emptyContainer.setVisibility(View.GONE);
        // Added after the refresh layout, so the FrameLayout draws the empty container on top of
        // the list.
        addView(emptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyRecyclerView);
        int emptyLayout = a.getResourceId(R.styleable.EasyRecyclerView_layout_empty, 0);
        a.recycle();
        // A resource id of 0 means the attribute was not given, so no empty view is inflated.
        if (emptyLayout != 0) {
            LayoutInflater.from(context).inflate(emptyLayout, emptyContainer);
        }
    }

    public SwipeMenuRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    /**
     * Sets the adapter and shows the list; from then on the empty view follows the adapter's items.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        watchEmpty(adapter);
        // Shows the list even if the new adapter is empty; later data changes go through
        // updateEmpty.
        showRecycler();
    }

    /**
     * Sets the adapter and shows the empty view whenever it holds no item, at once too (footer rows
     * of a {@link RecyclerEvents} not counted).
     */
    public void setAdapterWithEmpty(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        watchEmpty(adapter);
        // Applies the empty rule at once, so an adapter with no items shows the empty view
        // straight away.
        updateEmpty();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return recyclerView.getItemAnimator();
    }

    /**
     * Null turns item animations off.
     */
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Turns pull-to-refresh on with this listener, or off for null.
     */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        swipeToRefresh.setOnRefreshListener(listener);
        // A null listener disables the pull gesture, so the indicator can then be started only
        // from code.
        swipeToRefresh.setEnabled(listener != null);
    }

    public void setRefreshing(boolean refreshing) {
        swipeToRefresh.setRefreshing(refreshing);
    }

    /**
     * Shows or hides the refresh indicator; with notifyListener, starting it also calls the
     * refresh listener as a pull would.
     */
    public void setRefreshing(boolean refreshing, boolean notifyListener) {
        swipeToRefresh.setRefreshing(refreshing);
        // The refresh layout does not call its listener for a programmatic start, so the call is
        // made here, and only when turning refreshing on.
        if (refreshing && notifyListener && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Colours the refresh indicator cycles through.
     */
    public void setRefreshingColor(int... colors) {
        swipeToRefresh.setColorSchemeColors(colors);
    }

    /**
     * Puts the view in place of the list while it is empty, instead of any empty view set before.
     */
    public void setEmptyView(View emptyView) {
        // Only one empty view is kept; any earlier one, including one inflated from layout_empty,
        // is dropped first.
        emptyContainer.removeAllViews();
        if (emptyView != null) {
            // A view with a parent cannot be added to another ViewGroup, so it is detached from
            // its current parent first.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            emptyContainer.addView(emptyView);
        }
        // Re-evaluates visibility with the new empty view, but only once an adapter is watched;
        // before that the current state is left as is.
        if (emptyWatchedAdapter != null) {
            updateEmpty();
        }
    }

    /**
     * Shows the empty view over the list; without an empty view the (empty) list stays shown.
     */
    public void showEmpty() {
        if (emptyContainer.getChildCount() > 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list laid out underneath, so it reappears
            // without a new layout pass.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            showRecycler();
        }
    }

    public void showRecycler() {
        emptyContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void watchEmpty(RecyclerView.Adapter adapter) {
        // Unregisters from the previous adapter so its later changes no longer move the empty
        // view. Passing the same adapter again unregisters and re-registers it.
        if (emptyWatchedAdapter != null) {
            emptyWatchedAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        emptyWatchedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
    }

    private void updateEmpty() {
        RecyclerView.Adapter adapter = emptyWatchedAdapter;
        if (adapter == null) {
            return;
        }
        // A RecyclerEvents adapter counts only its data items. For example, 0 items plus a footer
        // gives getItemCount() 1 but count 0, so the empty view shows.
        int count = adapter instanceof RecyclerEvents ? ((RecyclerEvents) adapter).getCount() : adapter.getItemCount();
        if (count == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }
}
