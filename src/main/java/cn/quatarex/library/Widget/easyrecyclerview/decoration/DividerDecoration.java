/*
 * Item decoration that reserves space under rows and paints a filled rectangle of one colour
 * there. getItemOffsets and onDraw both ask hasLine whether a row gets a line, so space and paint
 * always agree. hasLine counts only data items for a RecyclerEvents adapter. Rows past them are
 * footer rows, controlled by drawHeaderFooter, and the last item is controlled by drawLastItem.
 */
package cn.quatarex.library.Widget.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

/**
 * A line of one colour under the rows of a vertical list, inset from the left and right edges.
 * By default the last item and footer rows get no line.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int paddingLeft;
    private final int paddingRight;
    private boolean drawLastItem;
    private boolean drawHeaderFooter;

    public DividerDecoration(int color, int height) {
        this(color, height, 0, 0);
    }

    /**
     * @param height       thickness of the line in px
     * @param paddingLeft  gap in px between the list's left edge and the line
     * @param paddingRight gap in px between the line and the list's right edge
     */
    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public DividerDecoration setDrawLastItem(boolean drawLastItem) {
        this.drawLastItem = drawLastItem;
        return this;
    }

    /**
     * Lines under footer rows too.
     */
    public DividerDecoration setDrawHeaderFooter(boolean drawHeaderFooter) {
        this.drawHeaderFooter = drawHeaderFooter;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the bottom is offset, by the line height, and only for rows that get a line. Rows
        // without an adapter position get no offset.
        outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && hasLine(parent, position) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        // The line spans the list's content width, minus the extra left and right insets.
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasLine(parent, position)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts under the row's bottom margin and follows the row's translation, so
            // it moves with rows during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    private boolean hasLine(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return false;
        }
        // Example with a RecyclerEvents adapter holding 4 items and 1 footer: positions 0–2 get a
        // line, position 3 only with drawLastItem, and position 4 only with drawHeaderFooter.
        int items = adapter instanceof RecyclerEvents ? ((RecyclerEvents) adapter).getCount() : adapter.getItemCount();
        if (position >= items) {
            return drawHeaderFooter;
        }
        return position < items - 1 || drawLastItem;
    }
}
