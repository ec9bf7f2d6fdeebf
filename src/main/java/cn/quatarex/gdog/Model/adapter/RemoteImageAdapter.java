/*
 * Binds LockImage items into a grid of square thumbnails loaded over the network, with an optional
 * radio icon on each cell for selection. The adapter inflates one item layout for every position
 * and hands each view to a RemoteImageHolder. The holder's setData sizes the cell from the screen
 * width, shows the item's date and loads the image with Glide. The selectMode flag lives on the
 * adapter and each holder reads it only while binding, so cells already on screen change only when
 * they are bound again.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import android.support.percent.PercentFrameLayout;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.quatarex.watch2.R;

public class RemoteImageAdapter extends RecyclerEvents<LockImage> {

    private boolean selectMode;

    public RemoteImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Every position reports the same view type, so one layout and one holder class serve the
        // whole list.
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_image, parent, false);
    }

    /**
     * Returns the concrete RemoteImageHolder type; onCreateHolder forwards here under the raw
     * BaseViewHolder signature the base adapter expects.
     */
    public RemoteImageHolder createHolder(View view, int viewType) {
        return new RemoteImageHolder(view);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return createHolder(view, viewType);
    }

    public class RemoteImageHolder extends BaseViewHolder<LockImage> {

        private PercentFrameLayout itemFrame;
        private AppCompatImageView itemImage;
        private MarqueeIconTextView itemTime;
        private AppCompatImageView selectIcon;

        public RemoteImageHolder(View itemView) {
            super(itemView);
            itemFrame = findView(R.id.GvItemRemoteFl);
            itemImage = findView(R.id.GvItemRemoteImageIv);
            itemTime = findView(R.id.GvItemRemoteImageTime);
            selectIcon = findView(R.id.mIvRemoteSelectIcon);

        }

        /**
         * Builds a new radio icon on each call. When selected it is marked and tinted with the app
         * primary color; otherwise it is blank and tinted with the library's dark primary color.
         * Both use the library accessory icon size.
         */
        private Drawable createIcon(boolean selected) {
            Drawable icon;
            if (selected) {
                icon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_marked)
                        .colorRes(R.color.colorPrimary)
                        .sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);
            } else {
                icon = new IconDrawable(getContext(), MaterialCommunityIcons.mdi_radiobox_blank)
                        .colorRes(cn.quatarex.library.R.color.colorPrimaryDark)
                        .sizeRes(cn.quatarex.library.R.dimen.AccessoryIconSize);

            }
            return icon;
        }

        @Override
        protected void setData(LockImage lockImage) {
            // The icon shows only in select mode; otherwise it is GONE and takes no space in the
            // cell.
            if (isSelectMode()) {
                selectIcon.setVisibility(View.VISIBLE);
                selectIcon.setImageDrawable(createIcon(lockImage.Selected()));
            } else {
                selectIcon.setVisibility(View.GONE);
            }
            DisplayMetrics dm = DisplayUtils.getDisplayMetrics(getContext());
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.gv_item_padding);
            // two square cells per row, separated by three paddings
            ViewGroup.LayoutParams params = itemFrame.getLayoutParams();
            // With a 1080 px wide screen and a 24 px padding, each side is (1080 - 72) / 2 = 504
            // px, and integer division drops any odd pixel.
            params.width = (dm.widthPixels - padding * 3) / 2;
            params.height = params.width;
            itemFrame.setLayoutParams(params);

            PercentFrameLayout.LayoutParams imgParams = (PercentFrameLayout.LayoutParams) itemImage.getLayoutParams();
            // Copies whatever width value the image's layout params already hold into the height,
            // including a constant such as MATCH_PARENT if the layout declares one.
            imgParams.height = imgParams.width;
            itemImage.setLayoutParams(imgParams);

            itemTime.setText(lockImage.Date());
            // The drawable is set whether or not select mode is on; the visibility set above
            // decides whether it is seen.
            selectIcon.setImageDrawable(createIcon(lockImage.Selected()));
            // The download URL is the fixed prefix joined directly to the item's Url. Glide
            // centre-crops it into the square view, shows the placeholder mipmap until it arrives,
            // then cross-fades it in.
            Glide.with(getContext())
                    .load(RetrofitHelper.URL_DOWNLOAD + lockImage.Url())
                    .centerCrop()
                    .placeholder(ContextCompat.getDrawable(getContext(), R.mipmap.placeholder_image_invaild))
                    .listener(null)
                    .crossFade()
                    .into(itemImage);
        }

    }

}
