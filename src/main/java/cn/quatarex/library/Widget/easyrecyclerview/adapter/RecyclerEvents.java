/*
 * Generic RecyclerView adapter that keeps items in a list and lays rows out as items first, then
 * added footers, then at most one load-more or no-more row. Subclasses supply view types, item
 * views and holders. The adapter attaches click and long-click handling to item rows and ignores
 * clicks that resolve to footer rows or to no position. Mutators record the load-more row count
 * before they change anything. If that count changes, they fall back to notifyDataSetChanged,
 * otherwise they send fine-grained notifications. The load-more row asks for the next page when it
 * is bound, posting the request to the main thread, and pageAdded moves the MoreState machine on
 * as pages arrive.
 */
package cn.quatarex.library.Widget.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the list adapters: holds the items, builds a row per item through the three hooks,
 * reports taps and long presses on rows, and shows footer rows after the items.
 * <p>
 * Footer rows come in two kinds: footers added with {@link #addFooter}, and the load-more row set
 * up with {@link #setMore} / {@link #setNoMore}. The load-more row appears once items are there;
 * when it is shown, {@link OnMoreListener#onMoreShow()} asks for the next page. A page that adds
 * no item turns it into the no-more row; {@link #pauseMore()} stops asking until the row is
 * tapped.
 * <p>
 * Every change of the items notifies the list unless {@link #setNotifyOnChange(boolean)} turned
 * that off; the caller then calls {@code notifyDataSetChanged()} itself.
 *
 * @param <T> type of the items
 */
public abstract class RecyclerEvents<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BaseViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * @return true when the long press was handled
         */
        boolean onItemLongClick(BaseViewHolder holder, int position);
    }

    public interface OnMoreListener {
        /**
         * The load-more row came into view: the next page is wanted, to be given to
         * {@link #addAll}.
         */
        void onMoreShow();

        void onMoreClick();
    }

    public interface Footer {
        View onCreateView(ViewGroup parent);

        void onBindView(View footerView);
    }

    /**
     * Footer types sit at the very bottom of the int range. Item types from getViewType are
     * handled by the subclass hooks whenever they fall outside the footer and load-more values.
     */
    private static final int TYPE_MORE = Integer.MIN_VALUE;
    private static final int TYPE_NO_MORE = Integer.MIN_VALUE + 1;
    /**
     * Footer i has view type TYPE_FOOTER + i.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    /**
     * NONE means no load-more row. MORE asks for the next page when the row is bound. PAUSED shows
     * the load-more row without asking. NO_MORE shows the no-more layout instead.
     */
    private enum MoreState {
        NONE, MORE, PAUSED, NO_MORE
    }

    private final Context context;
    private final List<T> data = new ArrayList<>();
    /**
     * These are the same objects as in data. Removing or replacing an item keeps this list in step
     * by equality.
     */
    private final List<T> selectedItems = new ArrayList<>();
    private final List<Footer> footers = new ArrayList<>();
    private final List<OnItemLongClickListener> longClickListeners = new ArrayList<>();
    /**
     * Bound to the main looper so onMoreShow runs on the UI thread after the current bind
     * finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    /**
     * When false, mutators change the data without any notify call. Only onMoreRowClick still
     * notifies.
     */
    private boolean notifyOnChange = true;

    private int moreLayout;
    private int noMoreLayout;
    private OnMoreListener moreListener;
    private MoreState moreState = MoreState.NONE;
    /**
     * onMoreShow was already asked for the current page.
     */
    private boolean moreAsked;

    public RecyclerEvents(Context context) {
        this.context = context;
    }

    /**
     * View type of the item at this position.
     */
    public abstract int getViewType(int position);

    public abstract View onCreateItemView(ViewGroup parent, int viewType);

    /**
     * Holder for a row made by {@link #onCreateItemView}.
     */
    public abstract BaseViewHolder onCreateHolder(View view, int viewType);

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * A copy of the items in their order.
     */
    public List<T> getAllData() {
        return new ArrayList<>(data);
    }

    /**
     * Number of items, footer rows not counted.
     */
    public int getCount() {
        return data.size();
    }

    public void add(T item) {
        int start = data.size();
        // The load-more row count is taken before the change, so notifyAdded can tell whether that
        // row appeared, vanished or switched layout.
        int moreRows = moreRowCount();
        data.add(item);
        pageAdded(1);
        notifyAdded(start, 1, moreRows);
    }

    public void addAll(Collection<? extends T> items) {
        int start = data.size();
        int moreRows = moreRowCount();
        if (items != null) {
            data.addAll(items);
        }
        // The count comes from the size difference, so a null or empty collection counts as 0
        // added. With items already present, pageAdded then moves to NO_MORE.
        int added = data.size() - start;
        pageAdded(added);
        notifyAdded(start, added, moreRows);
    }

    public void remove(int position) {
        int moreRows = moreRowCount();
        // Throws IndexOutOfBoundsException for a bad position before anything changes.
        T item = data.remove(position);
        selectedItems.remove(item);
        // Once no items remain, the load-more row goes away with them.
        if (data.isEmpty()) {
            moreState = MoreState.NONE;
        }
        if (notifyOnChange) {
            // If removing the last item dropped the load-more row, two rows vanished, so a single
            // notifyItemRemoved would not match. A full refresh is sent instead.
            if (moreRows != moreRowCount()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Removes the item if the adapter holds it.
     */
    public void remove(T item) {
        int position = data.indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    /**
     * Puts the item at the position in place of the one there.
     */
    public void update(T item, int position) {
        T old = data.set(position, item);
        // If the replaced item was selected, its replacement takes its place in the selection, at
        // the end of the list.
        if (old != item && selectedItems.remove(old)) {
            selectedItems.add(item);
        }
        if (notifyOnChange) {
            notifyItemChanged(position);
        }
    }

    public void clear() {
        data.clear();
        selectedItems.clear();
        // Also ends any paging; setMore or the next added page with a listener starts it again.
        moreState = MoreState.NONE;
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * The adapter's list of selected items; removing an item from the adapter also drops it from
     * this list.
     */
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public void addFooter(Footer footer) {
        footers.add(footer);
        if (notifyOnChange) {
            // The new footer follows the items and earlier footers. For example, 5 items and 2
            // footers insert position 6, before any load-more row.
            notifyItemInserted(data.size() + footers.size() - 1);
        }
    }

    public void removeAllFooter() {
        int count = footers.size();
        footers.clear();
        if (notifyOnChange && count > 0) {
            // Footers start right after the items, so the removed range begins at data.size().
            notifyItemRangeRemoved(data.size(), count);
        }
    }

    /**
     * Number of footers added with {@link #addFooter}.
     */
    public int getFooterCount() {
        return footers.size();
    }

    /**
     * Shows the layout as last row while more pages may come, and tells the listener when that
     * row comes into view.
     */
    public void setMore(int layoutRes, OnMoreListener listener) {
        moreLayout = layoutRes;
        moreListener = listener;
        // With no items yet, the state stays as it was. The first page added later switches to
        // MORE through pageAdded.
        if (!data.isEmpty()) {
            moreState = MoreState.MORE;
            moreAsked = false;
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Layout of the last row once a page brought no item.
     */
    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
        // Only a visible no-more row needs redrawing for the new layout.
        if (notifyOnChange && moreState == MoreState.NO_MORE) {
            notifyDataSetChanged();
        }
    }

    /**
     * Stops asking for pages, for example after a failed request; a tap on the load-more row asks
     * again.
     */
    public void pauseMore() {
        // Only an active MORE state can pause; NONE and NO_MORE stay as they are.
        if (moreState == MoreState.MORE) {
            moreState = MoreState.PAUSED;
        }
    }

    /**
     * Span sizes for a grid of the given width: one span per item, the whole width for a footer
     * row.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions past the items are footer or load-more rows, which take the full
                // maxCount span.
                return position < data.size() ? 1 : maxCount;
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Makes this listener the only one; null removes them all.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // With a null listener, addOnItemLongClickListener adds nothing, so the list ends empty.
        longClickListeners.clear();
        addOnItemLongClickListener(listener);
    }

    public void addOnItemLongClickListener(OnItemLongClickListener listener) {
        if (listener != null) {
            longClickListeners.add(listener);
        }
    }

    /**
     * The listeners told of long presses, in the order they were added.
     */
    public List<OnItemLongClickListener> getLongClickListeners() {
        return longClickListeners;
    }

    @Override
    public int getItemCount() {
        // The last term is 0 or 1, for the optional load-more or no-more row.
        return data.size() + footers.size() + moreRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Order of rows: items, then footers, then the load-more row. For example, with 3 items, 1
        // footer and MORE, position 3 gives TYPE_FOOTER and position 4 gives TYPE_MORE.
        if (position < data.size()) {
            return getViewType(position);
        }
        int footer = position - data.size();
        if (footer < footers.size()) {
            return TYPE_FOOTER + footer;
        }
        // Any position past the footers is the single load-more row, which shows the no-more
        // layout once paging has ended.
        return moreState == MoreState.NO_MORE ? TYPE_NO_MORE : TYPE_MORE;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(moreLayout, parent, false);
            // Only the load-more row reacts to taps; the no-more row has no click handler.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreRowClick();
                }
            });
            return new FooterHolder(view);
        }
        if (viewType == TYPE_NO_MORE) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(noMoreLayout, parent, false));
        }
        // Types in the footer range map back to a footer index by subtracting TYPE_FOOTER.
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new FooterHolder(footers.get(viewType - TYPE_FOOTER).onCreateView(parent));
        }
        final BaseViewHolder holder = onCreateHolder(onCreateItemView(parent, viewType), viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because the row may have moved since it was
                // created.
                int position = holder.getAdapterPosition();
                // NO_POSITION appears while the row is being removed or re-laid out. Such clicks
                // are dropped.
                if (itemClickListener != null && isItemPosition(position)) {
                    itemClickListener.onItemClick(holder, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                boolean handled = false;
                if (isItemPosition(position)) {
                    // Iterates over a copy so a listener may add or remove listeners during the
                    // callback.
                    for (OnItemLongClickListener listener : new ArrayList<>(longClickListeners)) {
                        // Every listener is called even after one returns true; the press counts
                        // as handled if any of them handled it.
                        handled |= listener.onItemLongClick(holder, position);
                    }
                }
                return handled;
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Item rows get their data here. Footer and load-more rows never reach setData.
        if (position < data.size()) {
            holder.setData(data.get(position));
            return;
        }
        int footer = position - data.size();
        if (footer < footers.size()) {
            footers.get(footer).onBindView(holder.itemView);
        } else if (moreState == MoreState.MORE && !moreAsked) {
            moreAsked = true;
            // posted: the listener may change the items, which is refused during a layout pass
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again, because pauseMore, clear or remove may run
                    // before the posted task does.
                    if (moreListener != null && moreState == MoreState.MORE) {
                        moreListener.onMoreShow();
                    }
                }
            });
        }
    }

    private boolean isItemPosition(int position) {
        return position != RecyclerView.NO_POSITION && position < data.size();
    }

    private int moreRowCount() {
        switch (moreState) {
            case MORE:
            case PAUSED:
                // With no layout set, the state still changes but no row is shown. Nothing is
                // bound, so onMoreShow is not called.
                return moreLayout != 0 ? 1 : 0;
            case NO_MORE:
                return noMoreLayout != 0 ? 1 : 0;
            default:
                return 0;
        }
    }

    /**
     * Moves the load-more state on after items were added: a page with items may be followed by
     * more, an empty one ends the list.
     */
    private void pageAdded(int added) {
        // Without a load-more listener, adding items never touches the paging state.
        if (moreListener == null) {
            return;
        }
        if (added > 0) {
            moreState = MoreState.MORE;
            // A fresh page resets the flag, so the next bind of the load-more row may ask for the
            // following page.
            moreAsked = false;
        } else if (data.isEmpty()) {
            moreState = MoreState.NONE;
        } else {
            moreState = MoreState.NO_MORE;
        }
    }

    private void notifyAdded(int start, int added, int moreRowsBefore) {
        if (!notifyOnChange) {
            return;
        }
        // If the load-more row appeared, vanished or changed layout, range notifications would not
        // match, so the whole list is refreshed.
        if (moreRowsBefore != moreRowCount()) {
            notifyDataSetChanged();
            return;
        }
        if (added > 0) {
            notifyItemRangeInserted(start, added);
        }
        if (moreRowCount() > 0) {
            // rebinds the last row, which asks for the next page if it is in view
            notifyItemChanged(data.size() + footers.size());
        }
    }

    private void onMoreRowClick() {
        if (moreListener == null) {
            return;
        }
        // The click is forwarded in every state. Only a PAUSED row is resumed as well.
        moreListener.onMoreClick();
        if (moreState == MoreState.PAUSED) {
            moreState = MoreState.MORE;
            moreAsked = false;
            // Rebinding the load-more row triggers onMoreShow again through onBindViewHolder. This
            // call ignores notifyOnChange.
            notifyItemChanged(data.size() + footers.size());
        }
    }

    /**
     * Row of a footer; its view is bound by the footer itself.
     */
    private static class FooterHolder extends BaseViewHolder<Object> {

        /**
         * Its view is bound by a Footer or stays fixed (load-more and no-more rows), so setData
         * has nothing to do.
         */
        FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void setData(Object data) {
        }
    }
}
