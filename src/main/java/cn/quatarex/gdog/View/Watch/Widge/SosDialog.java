/*
 * Lets the user edit up to three phone numbers in a dialog, pre-filled from a SosBean, and passes
 * them to the callback once they pass validation. Call setCallback, which returns this for
 * chaining, before showDialog; otherwise confirming does nothing. showDialog stores the context
 * and the three inputs in fields, and checkPhoneNumbers reads them when the positive button is
 * pressed.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.quatarex.gdog.Net.bean.watch.SosBean;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.litesuits.common.b.b;
import com.quatarex.watch2.R;

public class SosDialog {

    public interface SosCallback {
        void onConfirm(String phoneNum1, String phoneNum2, String phoneNum3);
    }

    private SosCallback callback;
    private Context context;
    /**
     * Assigned by showDialog from the inflated layout. checkPhoneNumbers needs them to be set.
     */
    private XEditTextInput phone1Input, phone2Input, phone3Input;
    /**
     * Filled by checkPhoneNumbers with the separator-stripped text. The confirm handler reads the
     * inputs again rather than using these copies.
     */
    private String phone1;
    private String phone2;
    private String phone3;

    /**
     * The first number is required and the second and third are optional, but any number that is
     * entered must match in full. The pattern takes an optional "+digits" prefix, then 1, then one
     * of 3/4/5/7/8, then nine digits. For example, "13812345678" and "+8613812345678" pass, while
     * "12812345678" fails (second digit 2) and an empty first number fails.
     */
    private boolean checkPhoneNumbers() {
        phone1 = phone1Input.getNonSeparatorText();
        phone2 = phone2Input.getNonSeparatorText();
        phone3 = phone3Input.getNonSeparatorText();
        if (!phone1.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
            TopMessage.show(context.getString(
                    R.string.GdActAddPhoneBookPhoneNumEmpty));
            return false;
        } else if (!TextUtils.isEmpty(phone2)) {
            if (!phone2.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
                TopMessage.show(context.getString(
                        R.string.GdActAddPhoneBookPhoneNumEmpty));
                return false;
            }
        }
        // The third number is checked separately from the second, so it is validated even when the
        // second is empty.
        if (!TextUtils.isEmpty(phone3)) {
            if (!phone3.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
                TopMessage.show(context.getString(
                        R.string.GdActAddPhoneBookPhoneNumEmpty));
                return false;
            }
        }
        return true;
    }


    public SosDialog setCallback(SosCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showDialog(Context context, SosBean sosBean) {
        this.context = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_watch_sos, null);
        phone1Input = view.findViewById(R.id.mSosEtPhone1);
        phone2Input = view.findViewById(R.id.mSosEtPhone2);
        phone3Input = view.findViewById(R.id.mSosEtPhone3);
        // A null bean leaves all three inputs blank. Only the first number moves the cursor to the
        // end, and only when that number is non-empty.
        if (sosBean != null) {
            if (!TextUtils.isEmpty(sosBean.PhoneNum1())) {
                phone1Input.setText(sosBean.PhoneNum1());
                phone1Input.setSelection(sosBean.PhoneNum1().length());
            }
            phone2Input.setText(sosBean.PhoneNum2());
            phone3Input.setText(sosBean.PhoneNum3());
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.GdActWatchSettingSos))
                .customView(view, true)
                .canceledOnTouchOutside(false)
                .positiveText(context.getString(cn.quatarex.library.R.string.str_global_okey))
                .negativeText(context.getString(R.string.str_global_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        b.a(view);
                        // The callback receives the separator-stripped text read from each input
                        // again, and receives nothing when any number is invalid.
                        if (checkPhoneNumbers() && callback != null)
                            callback.onConfirm(phone1Input.getNonSeparatorText(), phone2Input.getNonSeparatorText(), phone3Input.getNonSeparatorText());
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
        // A dialog that has just been built is not yet showing, so this always shows it.
        if (!dialog.isShowing())
            dialog.show();
    }
}
