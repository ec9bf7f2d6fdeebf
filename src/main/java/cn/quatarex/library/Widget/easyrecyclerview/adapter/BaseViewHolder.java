/*
 * Base holder for rows of RecyclerEvents. It keeps the row's root view, offers typed lookups
 * inside it, and requires subclasses to fill the views from an item through setData, which the
 * adapter calls on each bind.
 */
package cn.quatarex.library.Widget.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of a {@link RecyclerEvents} adapter. The adapter calls {@link #setData} with
 * the row's item on every bind.
 *
 * @param <M> type of the items the row shows
 */
public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks the view up inside this row; null when the row has no view with that id.
     */
    public <T extends View> T findView(int id) {
        // The result type is inferred from the caller's variable, so no cast is written at the
        // call site. A wrong type fails with a ClassCastException at that assignment.
        return itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /**
     * Position of this row's item in the adapter's data, read at the time of the call;
     * {@link RecyclerView#NO_POSITION} while the row is not bound to an item.
     */
    public int getDataPosition() {
        // This reads the live adapter position, so it stays right after inserts or removals above
        // this row.
        return getAdapterPosition();
    }

    public View getRootView() {
        return itemView;
    }

    /**
     * Shows the item in the row's views.
     */
    protected abstract void setData(M data);
}
