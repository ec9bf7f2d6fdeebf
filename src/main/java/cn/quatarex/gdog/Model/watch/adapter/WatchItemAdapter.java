/*
 * Lists the user's watches, each row showing the watch name, its id and a check icon whose color
 * marks whether the watch is the default one. The default watch gets view type 1 and the others 0,
 * but the same layout and holder serve both. WatchItemHolder looks up its child views on the first
 * call to each getter and builds its two icons on first use, caching both per holder. So a row's
 * views are found only when setData first needs them.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;

public class WatchItemAdapter extends RecyclerEvents<WatchItem> {

    public WatchItemAdapter(Context context) {
        super(context);
    }

    // The default watch uses view type 1
    @Override
    public int getViewType(int position) {
        // Reads the item at this position: a default watch yields 1, any other watch 0.
        return getItem(position).Default() ? 1 : 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_linear_list_item, parent, false);
    }

    /**
     * onCreateHolder goes through this method, so holder creation is made in one place.
     */
    public WatchItemHolder createHolder(View itemView, int viewType) {
        return new WatchItemHolder(itemView, viewType);
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return createHolder(view, viewType);
    }

    public static class WatchItemHolder extends BaseViewHolder<WatchItem> {

        private IconTextView nameView, numberView;
        private AppCompatImageView accessoryView;
        private Drawable checkedIcon;
        private Drawable uncheckedIcon;

        public WatchItemHolder(View itemView, int viewType) {
            super(itemView);
        }

        /**
         * Uses the same glyph as the unchecked icon; only the color differs, primary here and
         * white there. Built once per holder.
         */
        private Drawable buildCheckedIcon() {
            if (checkedIcon == null) {
                checkedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_checkbox_marked_circle_outline).colorRes(R.color.colorPrimary).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            }
            return checkedIcon;
        }

        private Drawable buildUncheckedIcon() {
            if (uncheckedIcon == null) {
                uncheckedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_checkbox_marked_circle_outline).colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            }
            return uncheckedIcon;
        }

        public View getRootView() {
            return itemView;
        }

        @Override
        public void setData(WatchItem item) {
            // A null item leaves the row untouched, still showing whatever it was last bound to.
            if (item != null) {
                // An empty name or id clears the text view, so a recycled row shows no earlier watch's.
                if (!TextUtils.isEmpty(item.WatchName())) {
                    getNameView().setText(item.WatchName());
                } else {
                    getNameView().setText("");
                }
                if (!TextUtils.isEmpty(item.WatchId())) {
                    getNumberView().setText(item.WatchId());
                } else {
                    getNumberView().setText("");
                }
                // The default watch gets the primary-colored check, any other the white one.
                getAccessoryView().setImageDrawable(item.Default() ? buildCheckedIcon() : buildUncheckedIcon());
            }
        }

        @Override
        protected Context getContext() {
            return getRootView().getContext();
        }

        public IconTextView getNameView() {
            // Looked up on the first call and cached, so later binds of a recycled holder reuse
            // the same view.
            if (nameView == null) {
                nameView = findView(R.id.watchLinearListItemTvName);
            }
            return nameView;
        }

        public IconTextView getNumberView() {
            if (numberView == null) {
                numberView = findView(R.id.watchLinearListItemTvNum);
            }
            return numberView;
        }

        public AppCompatImageView getAccessoryView() {
            if (accessoryView == null) {
                accessoryView = findView(R.id.watchLinearListItemAccessoryIv);
            }
            return accessoryView;
        }

    }
}
