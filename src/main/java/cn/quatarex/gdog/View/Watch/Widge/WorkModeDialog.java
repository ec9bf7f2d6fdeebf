/*
 * Shows a single-choice list built from the watch_work_status array, with the item at index
 * currentWorkMode preselected. alwaysCallSingleChoiceCallback makes the library call the caller's
 * callback whenever a choice is made, and no buttons are set.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quatarex.watch2.R;

public class WorkModeDialog {

    public void showWorkModeDialog(Context context, int currentWorkMode, MaterialDialog.ListCallbackSingleChoice callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.GdActWatchSettingWorkMode))
                .items(R.array.watch_work_status)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(currentWorkMode, callback)
                .build();
        if (!dialog.isShowing())
            dialog.show();
    }
}
