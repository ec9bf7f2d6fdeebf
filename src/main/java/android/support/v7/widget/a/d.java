package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class d
{
    /**
     * Draws the item itself, moved by the given offsets. State 2 is drawn only in onDrawOver and
     * every other state only in onDraw, so each item is drawn exactly once.
     */
    static class a
        implements android.support.v7.widget.helper.ItemTouchUIUtil
    {
        /**
         * save/restore keeps the translation from leaking onto whatever is drawn after this child.
         */
        private void a(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2)
        {
            paramCanvas.save();
            paramCanvas.translate(paramFloat1, paramFloat2);
            paramRecyclerView.drawChild(paramCanvas, paramView, 0L);
            paramCanvas.restore();
        }

        @Override
        public void onDraw(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean)
        {
            if (paramInt != 2)
                a(paramCanvas, paramRecyclerView, paramView, paramFloat1, paramFloat2);
        }

        @Override
        public void clearView(View paramView)
        {
            // 0 is View.VISIBLE.
            paramView.setVisibility(0);
        }

        @Override
        public void onDrawOver(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean)
        {
            if (paramInt == 2)
                a(paramCanvas, paramRecyclerView, paramView, paramFloat1, paramFloat2);
        }

        @Override
        public void onSelected(View paramView)
        {
            // 4 is View.INVISIBLE: the item keeps its layout space while its drawn copy moves.
            paramView.setVisibility(4);
        }
    }

    /**
     * Adds elevation to b's translation so the active item casts its shadow above the others.
     */
    static class c extends b
    {
        /**
         * Highest elevation among the children other than the given view, or 0 if there are none.
         * With siblings at 2 and 4, the active item is raised to 5.
         */
        private float a(RecyclerView paramRecyclerView, View paramView)
        {
            int j = paramRecyclerView.getChildCount();
            float f1 = 0.0F;
            for (int i = 0; i < j; i++)
            {
                View localView = paramRecyclerView.getChildAt(i);
                if (localView == paramView)
                    continue;
                float f2 = ViewCompat.getElevation(localView);
                if (f2 > f1)
                    f1 = f2;
            }
            return f1;
        }

        @Override
        public void onDraw(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean)
        {
            // lift the active item above all its siblings, remembering the old value
            if ((paramBoolean) && (paramView.getTag(R.id.item_touch_helper_previous_elevation) == null))
            {
                Float localFloat = ViewCompat.getElevation(paramView);
                ViewCompat.setElevation(paramView, 1.0F + a(paramRecyclerView, paramView));
                paramView.setTag(R.id.item_touch_helper_previous_elevation, localFloat);
            }
            super.onDraw(paramCanvas, paramRecyclerView, paramView, paramFloat1, paramFloat2, paramInt, paramBoolean);
        }

        @Override
        public void clearView(View paramView)
        {
            // Restores the elevation saved on activation, then clears the tag so the next
            // activation records a fresh value.
            Object localObject = paramView.getTag(R.id.item_touch_helper_previous_elevation);
            if ((localObject != null) && ((localObject instanceof Float)))
                ViewCompat.setElevation(paramView, ((Float)localObject).floatValue());
            paramView.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(paramView);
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
        public void onDraw(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean)
        {
            ViewCompat.setTranslationX(paramView, paramFloat1);
            ViewCompat.setTranslationY(paramView, paramFloat2);
        }

        @Override
        public void clearView(View paramView)
        {
            ViewCompat.setTranslationX(paramView, 0.0F);
            ViewCompat.setTranslationY(paramView, 0.0F);
        }

        @Override
        public void onDrawOver(Canvas paramCanvas, RecyclerView paramRecyclerView, View paramView, float paramFloat1, float paramFloat2, int paramInt, boolean paramBoolean)
        {
        }

        @Override
        public void onSelected(View paramView)
        {
        }
    }
}
