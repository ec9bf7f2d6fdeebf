/*
 * Shows a list of Finger items with one name per row, using a single layout and a FingerHolder for
 * every row. Rows are split into two view types by the finger's Status, but both types get the
 * same layout and holder.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.lock.Finger;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.quatarex.watch2.R;

public class FingerAdapter extends RecyclerEvents<Finger> {

    public FingerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Status 1 gives view type 1 and any other status gives 2, so a status of 0 and a status
        // of 3 land in the same type.
        return getItem(position).Status() == 1 ? 1 : 2;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_swipe_finger, parent, false);
    }

    @Override
    public FingerHolder onCreateHolder(View inflateView, int viewType) {
        return new FingerHolder(inflateView);
    }

    public class FingerHolder extends BaseViewHolder<Finger> {

        /**
         * Looked up once by a field initializer when the holder is built, then reused for every
         * bind.
         */
        private AppCompatTextView nameView = findView(R.id.mItemFingerName);

        public FingerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void setData(Finger finger) {
            String name = finger.FingerprinName();
            // A null or empty name clears the view, so a recycled row shows no other finger's name.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            } else {
                nameView.setText("");
            }
        }
    }
}
