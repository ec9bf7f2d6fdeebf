/*
 * Shows a list of time ranges in a dialog and, on confirm, checks every row before passing the
 * adapter's current rows to a listener. show fills the context, list view and adapter fields that
 * validateTimes later reads, so validation only works after show. The overnight flag decides
 * whether an end earlier than its begin is accepted. It is set through the fluent setter before
 * the user confirms.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.quatarex.gdog.Model.watch.adapter.HealthTimeAdapter;
import cn.quatarex.gdog.Net.bean.watch.HealthTime;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quatarex.watch2.R;

import java.util.Date;
import java.util.List;

public class HealthTimeDialog {

    private Context context;

    private EasyRecyclerView timeList;

    private HealthTimeAdapter adapter;

    /**
     * Whether a range may end on the next day (end before begin), as a sleep window does.
     */
    private boolean overnight;

    /**
     * Returns this so the flag can be set in the same chain that calls show.
     */
    public HealthTimeDialog setOvernight(boolean overnight) {
        this.overnight = overnight;
        return this;
    }

    /**
     * Rows with an empty begin are skipped. A begin without an end fails with its own message. Any
     * other row fails when the end is not after the begin (overnight: equals it). Only the first
     * failure is reported.
     */
    private boolean validateTimes() {
        boolean result = true;

        // Validates the rows held by the adapter at click time, not the list first passed to show.
        List<HealthTime> times = adapter.getAllData();
        for (HealthTime time : times) {
            String begin = time.BeginTime();
            String end = time.EndTime();
            if (TextUtils.isEmpty(begin)) {
                continue;
            }

            if (TextUtils.isEmpty(end)) {
                result = false;
                TopMessage.show(context.getString(R.string.NoCallDialogToError));
                return result;
            }

            // A row where either side is "00:00" is accepted without comparing. For example
            // "22:00" to "00:00" passes even when overnight is false, and "00:00" to "00:00"
            // passes though equal times otherwise fail.
            if (begin.equals("00:00") || end.equals("00:00")) {
                continue;
            }
            // 计算结束时间是否在开始时间之前
            final Date startTime = RfCxt.DateUtil.parse("HH:mm", begin);
            // Both strings are parsed with the same pattern, so the comparison below is between
            // clock times.
            final Date endTime = RfCxt.DateUtil.parse("HH:mm", end);
            // Equal times fail as well, e.g. "08:00" to "08:00"; "09:00" to "08:30" is rejected
            // unless the range may run overnight.
            if ((endTime.before(startTime) && !overnight) || endTime.equals(startTime)) {
                result = false;
                TopMessage.show(context.getString(R.string.NoCallDialogFromToError));
                break;
            }
        }
        return result;
    }

    public void show(Context context, List<HealthTime> times, final OnTimesConfirmListener listener) {
        this.context = context;
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_health_time, null);
        timeList = view.findViewById(R.id.mHealthTimeList);
        timeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A new adapter per call means each show starts from the given times only.
        adapter = new HealthTimeAdapter(context);
        timeList.setAdapter(adapter);
        adapter.addAll(times);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.GdActWatchFootSettingTimeTitle))
                .customView(view, true)
                .canceledOnTouchOutside(false)
                .positiveText(context.getString(cn.quatarex.library.R.string.str_global_okey))
                .titleColor(context.getResources().getColor(R.color.colorPrimary))
                .negativeText(context.getString(R.string.str_global_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        /**隐藏软键盘*/
                        com.litesuits.common.b.b.a(view);

                        // An invalid row keeps the listener from being called; validateTimes has
                        // already shown the message.
                        if (!validateTimes()) {
                            return;
                        }
                        if (listener != null) {
                            // The listener receives the adapter's current rows rather than the
                            // list given to show.
                            listener.onConfirm(adapter.getAllData());
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        /**隐藏软键盘*/
                        com.litesuits.common.b.b.a(view);

                    }
                })
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                /**隐藏软键盘*/
                com.litesuits.common.b.b.a(view);

            }
        });
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Called on confirm only after every row has passed validateTimes.
     */
    public interface OnTimesConfirmListener {
        void onConfirm(List<HealthTime> times);
    }
}
