/*
 * Shows a dialog that lists time ranges in a vertical list and, when the user confirms, checks
 * every entry before passing the adapter's current list to the caller. showNoCallDialog fills the
 * fields with the context, list and adapter. checkTimeRanges reads those fields later from the
 * positive-button handler, so it only works after showNoCallDialog has run. Each button press and
 * the dismiss listener pass the inflated view to b.a.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.quatarex.gdog.Model.watch.adapter.NoCallAdapter;
import cn.quatarex.gdog.Net.bean.watch.NoCallBean;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.litesuits.common.b.b;
import com.quatarex.watch2.R;

import java.util.List;

public class NoCallDialog {


    public interface NoCallCallback {
        void onConfirm(List<NoCallBean> list);
    }

    /**
     * These three fields are assigned on each showNoCallDialog call and read by checkTimeRanges
     * after the method has returned.
     */
    private NoCallAdapter adapter;
    private EasyRecyclerView recyclerView;
    private Context context;

    public void showNoCallDialog(Context context, List<NoCallBean> data, final NoCallCallback callback) {
        this.context = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_call, null);
        recyclerView = view.findViewById(R.id.mNoCallList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new NoCallAdapter(context);
        recyclerView.setAdapter(adapter);
        // The list given to onConfirm comes from adapter.getAllData(), so the callback receives
        // the adapter's contents rather than the caller's original list object.
        adapter.addAll(data);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.GdActWatchMainNoCall))
                .customView(view, true)
                .canceledOnTouchOutside(false)
                .positiveText(context.getString(cn.quatarex.library.R.string.str_global_okey))
                .titleColor(context.getResources().getColor(R.color.colorPrimary))
                .negativeText(context.getString(R.string.str_global_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        b.a(view);
                        // The callback runs only when every entry passes checkTimeRanges. A failed
                        // check shows a message and sends nothing.
                        if (checkTimeRanges() && callback != null) {
                            callback.onConfirm(adapter.getAllData());
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        b.a(view);
                    }
                })
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                b.a(view);
            }
        });
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Walks every adapter entry and stops at the first bad one. An empty list returns true. An
     * entry with no begin time is skipped. An entry with a begin time but no end time fails.
     */
    private boolean checkTimeRanges() {
        for (NoCallBean bean : adapter.getAllData()) {
            if (TextUtils.isEmpty(bean.BeginTime()))
                continue;
            if (TextUtils.isEmpty(bean.EndTime())) {
                TopMessage.show(context.getString(R.string.NoCallDialogToError));
                return false;
            }
            // Only entries with Status 1 get the order check. Entries with any other status pass
            // once both times are present, whatever their order.
            if (bean.Status() == 1) {
                // Both times are parsed as "HH:mm", and the end must be strictly later than the
                // begin. For example, 08:00–12:00 passes, while 08:00–08:00 (equal) and
                // 22:00–06:00 (end before begin) are both rejected.
                if (RfCxt.DateUtil.parse("HH:mm", bean.EndTime()).before(RfCxt.DateUtil.parse("HH:mm",
                        bean.BeginTime())) || RfCxt.DateUtil.parse("HH:mm", bean.EndTime()).equals(RfCxt.DateUtil.parse("HH:mm", bean.BeginTime()))) {
                    TopMessage.show(context.getString(R.string.NoCallDialogFromToError));
                    return false;
                }
            }
        }
        return true;
    }

}
