/*
 * Shows a list of HealthTime entries, each row holding a label and a from and to time that the
 * user can edit in place. The adapter always reports view type 0, inflates one row layout and
 * hands each row to HealthTimeHolder. The holder's setData writes the item's times into the row
 * and attaches click listeners that open a time picker. The chosen time, formatted as hours and
 * minutes, is written both to the text view and back into the same HealthTime object, so the
 * adapter's items carry the edits.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.watch.HealthTime;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.pickerview.TimePickerView;

import com.quatarex.watch2.R;

import java.util.Date;

public class HealthTimeAdapter extends RecyclerEvents<HealthTime> {

    private Context context;

    /**
     * Row labels come from the no_call_name array resource and are indexed by row position, not
     * taken from the item.
     */
    private String[] noCallNames;

    /**
     * Holds the most recently built picker; each tap on a time field builds a new one and replaces
     * this reference.
     */
    private TimePickerView fromPicker;

    private TimePickerView toPicker;

    public HealthTimeAdapter(Context context) {
        super(context);
        this.context = context;
        // Read once here, so the labels follow the resources in force when the adapter is created.
        noCallNames = this.context.getResources().getStringArray(R.array.no_call_name);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_dialog_health_time, parent, false);
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new HealthTimeHolder(view);
    }

    private class HealthTimeHolder extends BaseViewHolder<HealthTime> {

        private AppCompatTextView nameView;
        private AppCompatTextView fromView;
        private AppCompatTextView toView;

        public HealthTimeHolder(View view) {
            super(view);
            nameView = findView(R.id.mTvNoCallName);
            fromView = findView(R.id.mTvTimeFrom);
            toView = findView(R.id.mTvTimeTo);
        }

        @Override
        protected void setData(final HealthTime item) {
            // The row at position 1 shows the second name in the array, so the list must not hold
            // more rows than the array has names.
            nameView.setText(noCallNames[getAdapterPosition()]);
            fromView.setText(item.BeginTime());
            toView.setText(item.EndTime());
            // The listeners capture this call's item and are replaced on every bind, so a recycled
            // row edits the item it now shows.
            fromView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromPicker = ChatVoiceUtils.createTimePicker(context, new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // A picked time of 7:05 in the evening becomes "19:05"; the same
                            // string goes to the view and the item, so the two stay in step.
                            String time = RfCxt.DateUtil.format("HH:mm", date);
                            fromView.setText(time);
                            item.BeginTime(time);
                        }
                    });
                    fromPicker.show();
                }
            });
            toView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPicker = ChatVoiceUtils.createTimePicker(context, new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            String time = RfCxt.DateUtil.format("HH:mm", date);
                            toView.setText(time);
                            item.EndTime(time);
                        }
                    });
                    toPicker.show();
                }
            });
        }

    }
}
