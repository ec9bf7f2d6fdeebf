/*
 * Shows the user's locks as rows with a name, lock id, an optional card number, a role icon and a
 * default mark, plus a radio mark when selection mode is on. Every row inflates the same layout
 * and gets a LockItemHolder; the view type only separates non-admin, default and other locks. The
 * adapter-wide showSelection flag is read by every holder when it binds. isSelectionFull counts
 * selected items over all data, so a caller can stop at five selections. Holders find most of
 * their views and build their icons lazily, keeping them for later binds.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;

/**
 * 锁列表Adapter
 */

public class LockItemAdapter extends RecyclerEvents<LockItem> {

    /**
     * Read at bind time by every holder. Setting it does not refresh rows, so rows already on
     * screen keep their old look until they are bound again.
     */
    private boolean showSelection;

    public LockItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Admin 0 gives type 2 whatever the default flag is. Otherwise a default lock gives 1 and
        // any other lock gives 0, so Admin 1 with Default true is type 1.
        return getItem(position).Admin() == 0 ? 2 : (getItem(position).Default() ? 1 : 0);
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lock_linear_list_item, parent, false);
    }

    @Override
    public LockItemHolder onCreateHolder(View inflateView, int viewType) {
        return new LockItemHolder(inflateView, viewType);
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    public LockItemAdapter setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
        return this;
    }

    /**
     * Counts Selected items across all data, not only the visible rows. With five or more selected
     * the result is true, and an empty list gives false.
     */
    public boolean isSelectionFull() {
        int count = 0;
        for (LockItem item : getAllData()) {
            if (item.Selected()) count++;
        }
        return count >= 5;
    }

    public class LockItemHolder extends BaseViewHolder<LockItem> {

        private IconTextView nameView;
        private MarqueeIconTextView idView;
        private MarqueeIconTextView phoneView;
        private AppCompatImageView accessoryView;
        private Drawable checkedIcon;
        private Drawable checkedWhiteIcon;
        private Drawable radioCheckedIcon;
        private Drawable radioBlankIcon;
        private LinearLayout phoneLayout;
        private AppCompatImageView adminIcon;
        private AppCompatImageView factoryIcon;

        /**
         * The viewType argument is not read. The three views used on every bind are found here,
         * while the rest are found through their getters.
         */
        public LockItemHolder(View itemView, int viewType) {
            super(itemView);
            phoneLayout = findView(R.id.mLlLockPhone);
            adminIcon = findView(R.id.mIvIsAdmin);
            factoryIcon = findView(R.id.mIvLockFactory);
        }

        /**
         * Each icon is built on first use and kept by this holder, so later binds reuse the same
         * drawable instead of building a new one.
         */
        private Drawable getCheckedIcon() {
            if (checkedIcon == null) {
                checkedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_checkbox_marked_circle_outline)
                        .colorRes(R.color.colorPrimary).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            }
            return checkedIcon;
        }

        private Drawable getCheckedWhiteIcon() {
            if (checkedWhiteIcon == null) {
                checkedWhiteIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_checkbox_marked_circle_outline)
                        .colorRes(R.color.white).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            }
            return checkedWhiteIcon;
        }

        private Drawable getRadioCheckedIcon() {
            if (radioCheckedIcon == null) {
                radioCheckedIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_marked)
                        .colorRes(R.color.colorPrimary).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            }
            return radioCheckedIcon;
        }

        private Drawable getRadioBlankIcon() {
            if (radioBlankIcon == null) {
                radioBlankIcon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_blank)
                        .colorRes(cn.quatarex.library.R.color.colorPrimaryDark).sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            }
            return radioBlankIcon;
        }

        public View getItemView() {
            return getRootView();
        }

        @Override
        public void setData(LockItem item) {
            // A null item leaves the row exactly as the previous bind left it.
            if (item != null) {
                String name = item.LockName();
                if (!TextUtils.isEmpty(name)) {
                    getNameView().setText(name);
                } else {
                    getNameView().setText("");
                }
                String id = item.DoorLockId();
                if (!TextUtils.isEmpty(id)) {
                    getIdView().setText(id);
                } else {
                    getIdView().setText("");
                }
                String phone = item.DoorLockCard();
                if (TextUtils.isEmpty(phone)) {
                    // INVISIBLE rather than GONE keeps the phone row's space, so rows with and
                    // without a card number keep the same height.
                    phoneLayout.setVisibility(View.INVISIBLE);
                } else {
                    phoneLayout.setVisibility(View.VISIBLE);
                    getPhoneView().setText(phone);
                }
                // Admin 1 gets an orange lock and any other value gets the primary-coloured
                // account icon. A new drawable is built on every bind.
                if (item.Admin() == 1) {
                    adminIcon.setBackgroundDrawable(new IconDrawable(getContext(), FontAwesomeIcons.fa_lock).actionBarSize()
                            .colorRes(cn.quatarex.library.R.color.orange));
                } else {
                    adminIcon.setBackgroundDrawable(new IconDrawable(getContext(), MaterialCommunityIcons.mdi_account_circle)
                            .actionBarSize().colorRes(R.color.colorPrimary));
                }

                // The accessory always shows the check icon: default locks get it in the primary
                // colour and others get it in white.
                getAccessoryView()
                        .setImageDrawable(item.Default() ? getCheckedIcon() : getCheckedWhiteIcon());
                // The radio mark reflects the item's own Selected flag, and the icon is removed
                // entirely when selection mode is off.
                if (showSelection) {
                    factoryIcon.setVisibility(View.VISIBLE);
                    factoryIcon
                            .setImageDrawable(item.Selected() ? getRadioCheckedIcon() : getRadioBlankIcon());
                } else {
                    factoryIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected Context getContext() {
            // The context comes from the item view, and the icon builders and resource lookups
            // above rely on it.
            return getItemView().getContext();
        }

        public IconTextView getNameView() {
            // The view is looked up on the first call and cached, so later binds skip the search.
            if (nameView == null) {
                nameView = findView(R.id.lockLinearListItemTvName);
            }
            return nameView;
        }

        public MarqueeIconTextView getIdView() {
            if (idView == null) {
                idView = findView(R.id.lockLinearListItemTvIdValue);
            }
            return idView;
        }

        public MarqueeIconTextView getPhoneView() {
            if (phoneView == null) {
                phoneView = findView(R.id.lockLinearListItemTvPhoneValue);
            }
            return phoneView;
        }

        public AppCompatImageView getAccessoryView() {
            if (accessoryView == null) {
                accessoryView = findView(R.id.lockLinearListItemAccessoryIv);
            }
            return accessoryView;
        }
    }

}
