/*
 * Shows a modal dialog with one phone-number field and hands a validated number to a listener.
 * show stores the context and the input view in fields, builds the dialog and opens it. The
 * positive button then runs validatePhone, which reads those fields, and calls the listener only
 * when the number passes. The listener is read at click time, so it must be set before the user
 * confirms.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.annotation.SuppressLint;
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
import com.quatarex.watch2.R;

public class CallMonitorDialog {

    /**
     * Set by show and read by validatePhone for the error text, so validatePhone needs show to
     * have run first.
     */
    private Context context;

    private XEditTextInput phoneInput;

    public interface OnPhoneNumberListener {
        void onPhoneNumber(String phone);
    }

    private OnPhoneNumberListener listener;


    /**
     * Reads the field without separators and requires the whole string to match: an optional plus
     * sign with digits, then 1, then one of 3, 4, 5, 7 or 8, then nine digits. For example
     * "13812345678" and "+8613812345678" pass. "12812345678" fails on its second digit, and an
     * empty field fails and shows the message.
     */
    private boolean validatePhone() {
        boolean result = true;
        String text = phoneInput.getNonSeparatorText();
        String regex = "(\\+\\d+)?1[34578]\\d{9}$"; // 验证手机号
        if (!text.matches(regex)) {
            result = false;
            TopMessage.show(context.getString(R.string.GdActAddPhoneBookPhoneNumEmpty));
        }
        return result;
    }

    public CallMonitorDialog setOnPhoneNumberListener(OnPhoneNumberListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context, String title, String phone) {
        this.context = context;
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_monitor, null);
        phoneInput = view.findViewById(R.id.mCallEtPhone);
        // A null or empty phone leaves the field as the layout has it; otherwise the cursor is
        // placed after the prefilled number.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        // Touches outside the dialog do not cancel it.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(context.getString(cn.quatarex.library.R.string.str_global_okey))
                .negativeText(context.getString(R.string.str_global_cancel))
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        /**隐藏软键盘*/
                        com.litesuits.common.b.b.a(view);
                        if (!validatePhone()) {
                            return;
                        }
                        // The number handed on is read again without separators, so it is the same
                        // text that passed validation.
                        if (listener != null) {
                            listener.onPhoneNumber(phoneInput.getNonSeparatorText());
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
}
