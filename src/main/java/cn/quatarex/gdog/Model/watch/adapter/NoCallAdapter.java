/*
 * Shows a list of NoCallBean periods, each row with a label, a from and to time and an on/off
 * switch. It uses one view type and one layout, and NoCallHolder edits the bound bean in place.
 * The time pickers write "HH:mm" strings to BeginTime and EndTime, and the switch writes Status as
 * 1 when opened and 0 when closed. The adapter only changes the beans; reading them back is left
 * to the code that holds the list.
 */
package cn.quatarex.gdog.Model.watch.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Net.bean.watch.NoCallBean;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.pickerview.TimePickerView;

import com.quatarex.watch2.R;

import java.util.Date;

public class NoCallAdapter extends RecyclerEvents<NoCallBean> {

    private Context context;

    /**
     * Labels for the rows, indexed by row position rather than read from the bean.
     */
    private String[] noCallNames;

    /**
     * Replaced by a freshly built picker on each tap of a time field.
     */
    private TimePickerView fromPicker;

    private TimePickerView toPicker;

    public NoCallAdapter(Context context) {
        super(context);
        this.context = context;
        noCallNames = this.context.getResources().getStringArray(R.array.no_call_name);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_dialog_no_call, parent, false);
    }

    @Override
    public BaseViewHolder onCreateHolder(View view, int viewType) {
        return new NoCallHolder(view);
    }

    private class NoCallHolder extends BaseViewHolder<NoCallBean> {

        private AppCompatTextView nameView;
        private AppCompatTextView fromView;
        private AppCompatTextView toView;
        private SlideSwitch switchView;

        public NoCallHolder(View view) {
            super(view);
            nameView = findView(R.id.mTvNoCallName);
            fromView = findView(R.id.mTvTimeFrom);
            toView = findView(R.id.mTvTimeTo);
            switchView = findView(R.id.mSsTimeSwitch);
        }

        @Override
        protected void setData(final NoCallBean bean) {
            // Position 0 shows the first name, position 1 the second, so the list must not be
            // longer than the name array.
            nameView.setText(noCallNames[getAdapterPosition()]);
            fromView.setText(bean.BeginTime());
            toView.setText(bean.EndTime());
            // Only a Status of exactly 1 shows the switch as on; 0 or any other value shows it as
            // off.
            switchView.setState(bean.Status() == 1);
            // Listeners are attached again on every bind so that each captures the bean now shown
            // in a recycled row.
            fromView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromPicker = ChatVoiceUtils.createTimePicker(context, new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // Picking half past six in the morning yields "06:30", written to both
                            // the view and the bean's BeginTime.
                            String time = RfCxt.DateUtil.format("HH:mm", date);
                            fromView.setText(time);
                            bean.BeginTime(time);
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
                            bean.EndTime(time);
                        }
                    });
                    toPicker.show();
                }
            });
            // Opening sets Status to 1, which matches the Status() == 1 test used to restore the
            // switch on the next bind; closing sets 0.
            switchView.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void onOpen(SlideSwitch slideSwitch) {
                    bean.Status(1);
                }

                @Override
                public void onClose(SlideSwitch slideSwitch) {
                    bean.Status(0);
                }
            });
        }

    }
}
