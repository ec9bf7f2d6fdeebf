/*
 * Shows a dialog with one text input, using the caller's title, hint and optional starting text,
 * and passes the entered text to the callback when it is not empty. Call setCallback, which
 * returns this for chaining, before showDialog. showDialog keeps the input and context in fields
 * so that checkInput can read them from the positive-button handler.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.litesuits.common.b.b;
import com.quatarex.watch2.R;

public class WeightHealthDialog {


    public interface InputCallback {
        void onConfirm(String text);
    }

    /**
     * Set by showDialog and read by checkInput and the confirm handler.
     */
    private XEditTextInput input;
    private InputCallback callback;
    private Context context;

    public WeightHealthDialog setCallback(InputCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showDialog(Context context, String title, String hint, String content) {
        this.context = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_weight_health, null);
        input = view.findViewById(R.id.mEtHealth);
        // When starting text is given, it is placed in the input with the cursor at its end. Null
        // or empty text leaves the input blank, showing only the hint.
        if (!TextUtils.isEmpty(content)) {
            input.setText(content);
            input.setSelection(content.length());
        }
        input.setHint(hint);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(context.getString(cn.quatarex.library.R.string.str_global_okey))
                .negativeText(context.getString(R.string.str_global_cancel))
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        b.a(view);
                        // The callback gets the separator-stripped text, and only after checkInput
                        // accepts it.
                        if (checkInput() && callback != null)
                            callback.onConfirm(input.getNonSeparatorText());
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
     * Rejects only text that is null or has zero length. TextUtils.isEmpty does not trim, so an
     * input of spaces such as "  " passes.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(input.getNonSeparatorText())) {
            TopMessage.show(context.getString(R.string.GdActWatchFootSettingEmpty));
            return false;
        }
        return true;
    }
}
