/*
 * Lets the user pick a date and a from/to time range, starting from a default of the past hour on
 * today's date. Tapping the date or a time view opens a picker that is created on first use and
 * reused after that. Each selection writes formatted text back into the tapped view. The button
 * checks the range by reading those texts back, so the views serve as the only store of the chosen
 * values.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.pickerview.TimePickerView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GdActWatchFootPrint extends RfCompatAct {
    /**
     * These views hold the chosen values as formatted text: "yyyy-MM-dd" for the date and "HH:mm"
     * for the times. checkTimeRange parses them back from that form.
     */
    private AppCompatTextView fromTimeView, toTimeView, dateView;
    private AppCompatButton footPrintButton;
    /**
     * Each picker stays null until its view is first tapped.
     */
    private TimePickerView fromPicker, toPicker, datePicker;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.mTvFootPrintDate:
                    // The picker is built once and kept, so later taps reopen the same instance
                    // instead of creating a new one.
                    if (datePicker == null) {
                        datePicker =
                                ChatVoiceUtils.createDatePicker(context, new
                                        TimePickerView.OnTimeSelectListener() {
                                            @Override
                                            public void onTimeSelect(Date date, View v) {
                                                // Formats the picked date as year-month-day, for
                                                // example 2-digit month and day as in "yyyy-MM-dd".
                                                String time =
                                                        RfCxt.DateUtil.format("yyyy-MM-dd", date);
                                                dateView.setText(time);
                                            }
                                        });
                    }
                    datePicker.show();
                    break;
                case R.id.mTvFootPrintFrom:
                    if (fromPicker == null) {
                        fromPicker =
                                ChatVoiceUtils.createTimePicker(context, new
                                        TimePickerView.OnTimeSelectListener() {
                                            @Override
                                            public void onTimeSelect(Date date, View v) {
                                                // Only the hour and minute of the picked value are
                                                // kept. For example, a pick at 9:05 becomes "09:05".
                                                String time =
                                                        RfCxt.DateUtil.format("HH:mm", date);
                                                fromTimeView.setText(time);
                                            }
                                        });
                    }
                    fromPicker.show();
                    break;
                case R.id.mTvFootPrintTo:
                    if (toPicker == null) {
                        toPicker = ChatVoiceUtils.createTimePicker(context, new
                                TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {
                                String time = RfCxt.DateUtil.format("HH:mm", date);
                                toTimeView.setText(time);
                            }
                        });
                    }
                    toPicker.show();
                    break;
                case R.id.mBtFootPrint:
                    // Runs the range check, which shows an error message when the range is
                    // rejected.
                    if (checkTimeRange()) {

                    }
                    break;
            }
        }
    };

    //默认时间段为最近一小时
    private void setDefaultTime() {
        // The "to" time and the date use the current moment. The "from" time is derived from a
        // shifted copy, for example 14:35 becomes 13:35.
        Calendar calendar = Calendar.getInstance();
        toTimeView.setText(RfCxt.DateUtil.format("HH:mm", calendar
                .getTime()));
        dateView.setText(RfCxt.DateUtil.format("yyyy-MM-dd", calendar
                .getTime()));
        // Before 01:00 the range starts at midnight, so it stays within the day shown.
        if (calendar.get(Calendar.HOUR_OF_DAY) > 0) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)
                    - 1);
        } else {
            // At 00:20, for example, the hour can't go back, so the minute is zeroed, giving a
            // range of 00:00 to 00:20.
            calendar.set(Calendar.MINUTE, 0);
        }
        fromTimeView.setText(RfCxt.DateUtil.format("HH:mm", calendar
                .getTime()));
    }

    /**
     * Compares only the time of day, because both strings are parsed with "HH:mm" and the date
     * view is ignored.
     */
    private boolean checkTimeRange() {
        boolean outcome = true;
        String fromTime = fromTimeView.getText().toString().trim();
        String toTime = toTimeView.getText().toString().trim();
        // Rejects a range where "to" is before or equal to "from". For example, 09:00 to 08:30
        // fails and 09:00 to 09:00 fails. A range that crosses midnight, such as 23:00 to 01:00,
        // also fails.
        if (RfCxt.DateUtil.parse("HH:mm", toTime)
                .before(RfCxt.DateUtil.parse("HH:mm", fromTime)) ||
                RfCxt.DateUtil.parse("HH:mm", fromTime)
                        .equals(RfCxt.DateUtil.parse("HH:mm", toTime))) {
            outcome = false;
            // Calls TopMessage.show directly with the resolved string, not the activity's
            // showTopMessage helper.
            TopMessage.show(context.getString(R.string.NoCallDialogFromToError));
        }
        return outcome;
    }

    @Override
    protected void onActResult(int reqCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onBusMessage(BusMessage event) {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_footprint;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The title bar is hidden, so back handling relies on onBackAction.
        getTitleBar().setVisibility(View.GONE);
        fromTimeView = findViewWithClick(R.id.mTvFootPrintFrom, clickListener);
        toTimeView = findViewWithClick(R.id.mTvFootPrintTo, clickListener);
        dateView = findViewWithClick(R.id.mTvFootPrintDate, clickListener);
        footPrintButton = findViewWithClick(R.id.mBtFootPrint, clickListener);
        // Needs the views bound above, so it must run after the findViewWithClick calls.
        setDefaultTime();
    }

    @Override
    protected void onBackAction() {
        // Back closes the screen with RESULT_FIRST_USER.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }
}
