/*
 * Binds each LockImage to a square tile that shows its date and a picture fetched over the
 * network. All rows share one view type and one layout, so every row uses an ExceptionImageHolder.
 * On each bind the holder first sizes the tile from the current screen width. It then sets the
 * date text and hands the image load to Glide, which fills the image view asynchronously.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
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
import com.quatarex.watch2.R;

/**
 * 异常图片Adapter
 */

public class ExceptionImageAdapter extends RecyclerEvents<LockImage> {

    public ExceptionImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exception_image, parent, false);
    }

    @Override
    public ExceptionImageHolder onCreateHolder(View inflateView, int viewType) {
        return new ExceptionImageHolder(inflateView);
    }

    public static class ExceptionImageHolder extends BaseViewHolder<LockImage> {

        /**
         * These three views are looked up by field initializers, which run while the holder is
         * constructed, right after BaseViewHolder has received the item view.
         */
        private PercentFrameLayout layoutView = findView(R.id.GvItemExceptionImageLayout);
        private AppCompatImageView imageView = findView(R.id.GvItemExceptionImageIv);
        private MarqueeIconTextView timeView = findView(R.id.GvItemExceptionImageTime);

        public ExceptionImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void setData(LockImage exceptionImage) {
            DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getContext());
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.gv_item_padding);
            ViewGroup.LayoutParams param = layoutView.getLayoutParams();
            // The screen width minus three paddings is split in two. With a 1080-pixel-wide screen
            // and a 30-pixel padding, (1080 - 90) / 2 gives 495 pixels, and the height is set to
            // the same value so the tile is square.
            param.width = (metrics.widthPixels - padding * 3) / 2;
            param.height = param.width;
            layoutView.setLayoutParams(param);
            PercentFrameLayout.LayoutParams imageParam =
                    (PercentFrameLayout.LayoutParams) imageView.getLayoutParams();
            // Copies the image view's layout width into its height, then reapplies the params so
            // the change takes effect.
            imageParam.height = imageParam.width;
            imageView.setLayoutParams(imageParam);

            timeView.setText(exceptionImage.Date());
            // The download base URL is prefixed to the item's Url. The placeholder shows until the
            // load finishes, and the picture is center-cropped and faded in.
            Glide.with(getContext())
                    .load(RetrofitHelper.URL_DOWNLOAD + exceptionImage.Url())
                    .centerCrop()
                    .placeholder(ContextCompat.getDrawable(getContext(), R.mipmap.placeholder_image_invaild))
                    .listener(null)
                    .crossFade()
                    .into(imageView);
        }

    }
}
