/*
 * Lists lock members with an avatar chosen by role, a name and a phone number, plus a manage
 * button on each row. The listener passed to the constructor is handed to each MemberHolder, whose
 * button click reports the row's data position back to the caller. The view type is the member's
 * Admin value itself.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.quatarex.watch2.R;

/**
 * 锁成员列表Adapter
 */

public class MemberAdapter extends RecyclerEvents<LockMember> {

    private MemberManagerListener listener;

    public MemberAdapter(Context context, MemberManagerListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getViewType(int position) {
        // The Admin value is used as the view type directly, so values 0 and 1 give types 0 and 1;
        // every type inflates the same layout.
        return getItem(position).Admin();
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lock_member_list_item, parent, false);
    }

    @Override
    public MemberHolder onCreateHolder(View inflateView, int viewType) {
        return new MemberHolder(inflateView, listener);
    }

    public static class MemberHolder extends BaseViewHolder<LockMember> {

        private AppCompatImageView avatarView;
        private AppCompatTextView nameView;
        private AppCompatTextView phoneView;
        private AppCompatTextView managerButton;
        private MemberManagerListener listener;

        public MemberHolder(View itemView, MemberManagerListener listener) {
            super(itemView);
            this.listener = listener;
            avatarView = findView(R.id.lockMemberItemIvIcon);
            nameView = findView(R.id.lockMemberItemMitvName);
            phoneView = findView(R.id.lockLinearListItemMitvPhoneValue);
            managerButton = findView(R.id.lockMemberItemTvFingerMitvManager);

            // The click listener is set once per holder and reads getDataPosition when clicked, so
            // it reports whichever member the holder shows at that moment. The listener is called
            // without a null check, so a non-null listener must be given to the adapter.
            managerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemberHolder.this.listener.onManagerSelected(getDataPosition());
                }
            });
            managerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        @Override
        protected void setData(LockMember lockMember) {
            // Admin 0 shows the lock image and any other value shows the admin avatar.
            if (lockMember.Admin() == 0) {
                avatarView.setImageResource(R.mipmap.gd_dev_lock);
            } else {
                avatarView.setImageResource(R.mipmap.admin_avatar);
            }
            nameView.setText(lockMember.MemberName());
            // An empty or null phone number shows the library's empty-value string instead.
            phoneView.setText(TextUtils.isEmpty(lockMember.MemberPhone())
                    ? getContext().getString(cn.quatarex.library.R.string.str_global_empty)
                    : lockMember.MemberPhone());

        }
    }

    public interface MemberManagerListener {
        /**
         * 点击事件函数接口
         *
         * @param position 条目位置
         */
        void onManagerSelected(int position);
    }
}
