/*
 * Lists WatchPhone contacts, showing each one's name and phone number. An entry missing either a
 * name or a number stays in the data but is bound to an invisible, zero-size row, so the row
 * positions still line up with the adapter's items.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.watch.WatchPhone;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;

import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;

public class PhoneBookAdapter extends RecyclerEvents<WatchPhone> {

    public PhoneBookAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_book, parent, false);
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new PhoneBookHolder(view);
    }

    private class PhoneBookHolder extends BaseViewHolder<WatchPhone> {

        IconTextView nameView;
        IconTextView phoneView;

        public PhoneBookHolder(View itemView) {
            super(itemView);
            nameView = findView(R.id.mPhoneNickName);
            phoneView = findView(R.id.mWatchPhone);
        }

        @Override
        protected void setData(WatchPhone item) {
            // Both fields are needed: an entry with a name but an empty number is collapsed the
            // same way as a fully blank one.
            if (TextUtils.isEmpty(item.Name()) || TextUtils.isEmpty(item.PhoneNum())) {
                setItemVisible(false);
                return;
            }
            // Visibility is restored on every bind, because a recycled row may have been collapsed
            // for an earlier incomplete entry.
            setItemVisible(true);
            nameView.setText(item.Name());
            phoneView.setText(item.PhoneNum());
        }

        // Hidden entries are collapsed to zero size so they take no space in the list
        public void setItemVisible(boolean visible) {
            // The cast assumes RecyclerView.LayoutParams, which the row gets from being inflated
            // against its RecyclerView parent in onCreateItemView.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                lp.height = 0;
                lp.width = 0;
            }
            // The params are set back so the changed width and height take effect in the next
            // layout pass.
            itemView.setLayoutParams(lp);
        }
    }
}
