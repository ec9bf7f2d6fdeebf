/*
 * Lists saved profiles with a name, phone number and one-line address, plus edit and delete
 * buttons and a checkbox marking the default profile. Actions go to an optional ProFileListener
 * set through setListener. Each handler checks for null, so clicks made before a listener is set
 * do nothing. Click and check handlers are replaced on every bind and read getDataPosition when
 * they fire, so they report the row the holder shows at that moment.
 */
package cn.quatarex.gdog.Model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.quatarex.gdog.Model.Profile.ProFile;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.quatarex.watch2.R;

public class ProFileAdapter extends RecyclerEvents<ProFile> {

    /**
     * May stay null; every call on it is guarded.
     */
    private ProFileListener listener;

    public ProFileAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile, parent, false);
    }

    @Override
    public BaseViewHolder onCreateHolder(View inflateView, int viewType) {
        return new ProFileHolder(inflateView);
    }

    /**
     * Returns the adapter for chaining. Holders read the field at click time, so a listener set
     * later still receives clicks from rows that were already bound.
     */
    public ProFileAdapter setListener(ProFileListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ProFileListener {
        void onEdit(View clickView, int position);

        void onDelete(View clickView, int position);

        void onDefaultChanged(int position);
    }

    private class ProFileHolder extends BaseViewHolder<ProFile> {

        /**
         * These views are found by field initializers as the holder is constructed.
         */
        private Button editButton = findView(R.id.mBtProfileEdit);
        private Button deleteButton = findView(R.id.mBtProfileDelete);
        private CheckBox defaultCheckBox = findView(R.id.mCbDefaultProFile);
        private TextView nameView = findView(R.id.mTvProfileName);
        private TextView numView = findView(R.id.mTvProfileNum);
        private TextView addressView = findView(R.id.mTvAddress);

        public ProFileHolder(View itemView) {
            super(itemView);
        }

        /**
         * 解析地址数据
         *
         * @param proFile item实体
         * @return 地址
         */
        private String formatAddress(ProFile proFile) {
            // Joins province, city, district and detail address with single spaces. A null part
            // appears as the text null, since StringBuilder writes null that way.
            return new StringBuilder()
                    .append(proFile.getProvince())
                    .append(" ")
                    .append(proFile.getCity())
                    .append(" ")
                    .append(proFile.getDistrict())
                    .append(" ")
                    .append(proFile.getDetailAddress())
                    .toString();
        }

        @Override
        protected void setData(ProFile proFile) {
            nameView.setText(proFile.getName());
            numView.setText(proFile.getPhone());
            addressView.setText(formatAddress(proFile));
            // Flag 1 marks the default profile. The listener left by an earlier bind is dropped
            // first, so this setChecked reports nothing.
            defaultCheckBox.setOnCheckedChangeListener(null);
            defaultCheckBox.setChecked(proFile.getDefaultFlag() == 1);
            // A checked box is made unclickable, so the user can only move the default to another
            // profile and can never clear it.
            defaultCheckBox.setClickable(!defaultCheckBox.isChecked());
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onEdit(view, getDataPosition());
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onDelete(view, getDataPosition());
                }
            });
            defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a change to checked is reported, so the callback always means a new
                    // default was chosen.
                    if (listener != null && isChecked) listener.onDefaultChanged(getDataPosition());
                }
            });
        }
    }
}
