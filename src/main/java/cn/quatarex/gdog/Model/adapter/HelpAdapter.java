/*
 * Lists HelpItem entries as rows that show only a title. There is one view type, so every row
 * inflates item_help and gets a HelpHolder, which finds its title view once and sets its text on
 * each bind.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quatarex.gdog.Net.bean.lock.HelpItem;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.quatarex.watch2.R;

public class HelpAdapter extends RecyclerEvents<HelpItem> {

    public HelpAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_help, parent, false);
    }

    @Override
    public BaseViewHolder onCreateHolder(View inflateView, int viewType) {
        return new HelpHolder(inflateView);
    }

    private class HelpHolder extends BaseViewHolder<HelpItem> {

        private TextView titleView;

        public HelpHolder(View itemView) {
            super(itemView);
            // The title view is found once here rather than on each bind, since the holder keeps
            // the same item view for its lifetime.
            titleView = itemView.findViewById(R.id.mHelpTitle);
        }

        @Override
        protected void setData(HelpItem helpItem) {
            // A null or empty title clears the view, so no item bound earlier shows through.
            if (!TextUtils.isEmpty(helpItem.Title())) {
                titleView.setText(helpItem.Title());
            } else {
                titleView.setText("");
            }
        }
    }
}
