/*
 * Item decoration that spaces out cells of a vertical list or GridLayoutManager grid. It reads
 * each cell's column, span size and row from the grid's SpanSizeLookup, or uses one column for
 * other layout managers. From these it splits the horizontal gaps so every cell loses the same
 * width. Rows past the adapter's data items, which are counted as for DividerDecoration, get
 * offsets only when paddingHeaderFooter is on.
 */
package cn.quatarex.library.Widget.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

/**
 * Even gaps between the cells of a vertical grid or list: one space between columns and under
 * each row. Options add the space along the left and right edges, above the first row, and
 * around footer rows.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;
    private boolean paddingHeaderFooter;

    /**
     * @param space gap in px
     */
    public SpaceDecoration(int space) {
        this.space = space;
    }

    /**
     * Space between the list's left and right edges and the cells beside them.
     */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    /**
     * Space above the first row.
     */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    /**
     * Space around footer rows, which otherwise span the width with no gap.
     */
    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The Rect is reused across calls, so it is cleared before any early return.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        int items = adapter instanceof RecyclerEvents ? ((RecyclerEvents) adapter).getCount() : adapter.getItemCount();
        if (position >= items) {
            if (paddingHeaderFooter) {
                // Footer rows span the width, so they get only edge insets, and those only when
                // paddingEdgeSide is on.
                int side = paddingEdgeSide ? space : 0;
                outRect.set(side, 0, side, space);
            }
            return;
        }

        // Defaults for a non-grid layout: one column, one span, and the row equal to the position.
        int spanCount = 1;
        int column = 0;
        int spanSize = 1;
        int row = position;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            column = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Each cell takes its share of the gaps so that all cells keep the same width.
        if (paddingEdgeSide) {
            // Example with space 12 and 3 spans: columns 0, 1 and 2 get left 12, 8, 4 and right 4,
            // 8, 12. Every cell loses 16, and neighbours meet with a gap of 4 + 8 = 12.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + spanSize) * space / spanCount;
        } else {
            // Without edge space, the same split gives left 0, 4, 8 and right 8, 4, 0. Every cell
            // loses 8, the gaps between cells stay 12, and the outer edges get none.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + spanSize) * space / spanCount;
        }
        // Only cells in the first span group get top space; every row gets space below it.
        outRect.top = row == 0 && paddingStart ? space : 0;
        outRect.bottom = space;
    }
}
