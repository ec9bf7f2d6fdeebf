/*
 * Three ItemTouchUIUtil strategies for showing a RecyclerView item while it is swiped or dragged.
 * a hides the real view in onSelected and draws it on the canvas at the given offsets. b moves the
 * real view through its translation properties. c builds on b and raises the active item above its
 * siblings. The caller passes offsets to onDraw and onDrawOver on each frame and calls clearView
 * when the interaction ends. c relies on clearView to restore the saved elevation and remove its
 * tag; until the tag is removed, onDraw will not raise the item again.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

class d
{
    /**
     * Draws the item itself, moved by the given offsets. The drag state is drawn only in onDrawOver and
     * every other state only in onDraw, so each item is drawn exactly once.
     */
    static class a
        implements android.support.v7.widget.helper.ItemTouchUIUtil
    {
        /**
         * save and restore bracket the translate, so the offset applies only to this child's draw
         * and not to later drawing on the same canvas.
         */
        private void a(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY)
        {
            canvas.save();
            canvas.translate(dX, dY);
            recyclerView.drawChild(canvas, view, 0L);
            canvas.restore();
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG)
                a(canvas, recyclerView, view, dX, dY);
        }

        @Override
        public void clearView(View view)
        {
            // Undoes the INVISIBLE set in onSelected, so the real view shows again once the drawn
            // copy stops.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                a(canvas, recyclerView, view, dX, dY);
        }

        @Override
        public void onSelected(View view)
        {
            // the item keeps its layout space while its drawn copy moves
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Elevation variant: besides translating like b, it keeps the active item above its siblings
     * and restores the old elevation in clearView.
     */
    static class c extends b
    {
        /**
         * Returns the highest elevation among the other children, or 0 when there are none or all
         * are at or below 0. Example: siblings at 2 and 4 give 4.
         */
        private float a(RecyclerView recyclerView, View view)
        {
            int childCount = recyclerView.getChildCount();
            float max = 0.0F;
            for (int i = 0; i < childCount; i++)
            {
                View child = recyclerView.getChildAt(i);
                if (child == view)
                    continue;
                float elevation = ViewCompat.getElevation(child);
                if (elevation > max)
                    max = elevation;
            }
            return max;
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            // lift the active item above all its siblings, remembering the old value
            if ((isCurrentlyActive) && (view.getTag(R.id.item_touch_helper_previous_elevation) == null))
            {
                // The original value is read before it is overwritten. The null-tag check means it
                // is captured once per interaction, not on every frame.
                Float originalElevation = ViewCompat.getElevation(view);
                // One above the highest sibling. Example: siblings at 2 and 4 put the item at 5.
                ViewCompat.setElevation(view, 1.0F + a(recyclerView, view));
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            super.onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(View view)
        {
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // The instanceof check ignores any tag under this key that is not a Float.
            if ((tag != null) && ((tag instanceof Float)))
                ViewCompat.setElevation(view, ((Float)tag).floatValue());
            // The tag is cleared even when nothing was restored, so the next interaction captures
            // a fresh original elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            // super resets the translation to 0.
            super.clearView(view);
        }
    }

    /**
     * Moves the view through its translation properties; clearView resets both to 0. onDrawOver
     * draws nothing.
     */
    static class b
        implements android.support.v7.widget.helper.ItemTouchUIUtil
    {
        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            // Only the view's own properties change; nothing is drawn on the canvas.
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        @Override
        public void clearView(View view)
        {
            ViewCompat.setTranslationX(view, 0.0F);
            ViewCompat.setTranslationY(view, 0.0F);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
        }

        @Override
        public void onSelected(View view)
        {
        }
    }
}
