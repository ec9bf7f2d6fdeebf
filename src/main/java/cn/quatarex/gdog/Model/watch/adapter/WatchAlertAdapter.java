/*
 * Lists watch alarms, showing a label chosen by position, the alarm time, a repeat label and an
 * on/off switch. The switch does not change the item itself. Opening or closing it calls the
 * WatchAlertListener with the new state, the item and the switch, and leaves any change to the
 * listener's owner.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.watch.WatchAlert;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;

import com.quatarex.watch2.R;

public class WatchAlertAdapter extends RecyclerEvents<WatchAlert> {

    private Context context;

    /**
     * Labels from the alert_name array, indexed by row position.
     */
    private String[] alertNames;

    /**
     * May be null; switch changes are then ignored by the adapter.
     */
    private WatchAlertListener listener;

    public WatchAlertAdapter(Context context) {
        super(context);
        this.context = context;
        alertNames = context.getResources().getStringArray(R.array.alert_name);
    }

    // Maps the alert's repeat pattern to its display label
    private String repeatLabel(String type) {
        // An empty or null type and "1" both give the one-time label, exactly "1111111" gives the
        // every label, and any other string, such as "0011000", gives the custom label.
        if (TextUtils.isEmpty(type)) {
            return context.getString(R.string.GdActWatchAlertSettingOne);
        } else if ("1".equals(type)) {
            return context.getString(R.string.GdActWatchAlertSettingOne);
        } else if ("1111111".equals(type)) {
            return context.getString(R.string.GdActWatchAlertSettingEvery);
        } else {
            return context.getString(R.string.GdActWatchAlertSettingCustom);
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_watch_alert, parent, false);
    }

    /**
     * Can be set or replaced after rows are bound, since the switch callbacks read this field only
     * when they fire.
     */
    public WatchAlertAdapter setListener(WatchAlertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new WatchAlertHolder(view);
    }

    public interface WatchAlertListener {
        void onStatusChanged(boolean isOpen, WatchAlert item, SlideSwitch switchView);
    }

    private class WatchAlertHolder extends BaseViewHolder<WatchAlert> {

        private AppCompatTextView nameView;
        private AppCompatTextView timeView;
        private AppCompatTextView typeView;
        private SlideSwitch switchView;

        public WatchAlertHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.mTvAlertName);
            timeView = view.findViewById(R.id.mTvAlertTime);
            typeView = view.findViewById(R.id.mTvAlertType);
            switchView = view.findViewById(R.id.mSsAlertSwitch);
        }

        @Override
        protected void setData(final WatchAlert item) {
            // Position 0 shows the first alert name, so the list must not hold more rows than the
            // array has names.
            nameView.setText(alertNames[getAdapterPosition()]);
            timeView.setText(item.ClockTime());
            typeView.setText(repeatLabel(item.Type()));
            // Only a Status of exactly 1 shows the switch as on.
            switchView.setState(item.Status() == 1);
            // Replaced on every bind so the callbacks carry the item now shown in a recycled row.
            switchView.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void onOpen(SlideSwitch slideSwitch) {
                    if (listener != null)
                        listener.onStatusChanged(true, item, slideSwitch);
                }

                @Override
                public void onClose(SlideSwitch slideSwitch) {
                    if (listener != null)
                        listener.onStatusChanged(false, item, slideSwitch);
                }
            });
        }
    }
}
