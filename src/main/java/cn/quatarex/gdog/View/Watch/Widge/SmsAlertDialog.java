/*
 * Shows a dialog for SMS alert settings: one phone number and three on/off switches, prefilled
 * from a settings object. show stores the context and the four input views in fields. On confirm
 * the phone is validated and, if it passes, each switch state becomes 1 or 0 and is passed with
 * the number to the listener. validatePhone reads fields that only show sets, so it must not run
 * before show.
 */
package cn.quatarex.gdog.View.Watch.Widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.quatarex.gdog.Net.bean.watch.SmsPushSetting;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quatarex.watch2.R;

public class SmsAlertDialog {

    private Context context;

    /**
     * This field and the three switches are replaced on each show call and read by the confirm
     * handler.
     */
    private XEditTextInput phoneInput;
    private SlideSwitch lowPowerSwitch;
    private SlideSwitch sosSwitch;
    private SlideSwitch takeOffSwitch;

    public interface OnSmsSettingListener {
        void onSmsSettingChanged(String phone, int lowPower, int sos, int takeoff);
    }

    private OnSmsSettingListener listener;

    /**
     * The whole number must match: an optional plus and digits, then 1, then one of 3, 4, 5, 7 or
     * 8, then nine digits. "13912345678" passes, while the ten-digit "1391234567" fails and shows
     * the message.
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

    public SmsAlertDialog setOnSmsSettingListener(OnSmsSettingListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context, SmsPushSetting setting) {
        this.context = context;
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_alert, null);
        phoneInput = view.findViewById(R.id.mEtListenerPhone1);
        lowPowerSwitch = view.findViewById(R.id.mSsLowPower);
        sosSwitch = view.findViewById(R.id.mSsSos);
        takeOffSwitch = view.findViewById(R.id.mSsTakeOff);

        // A null setting leaves the phone empty and each switch in its layout state.
        if (setting != null) {
            if (!TextUtils.isEmpty(setting.GuardianshipPhoneNum())) {
                phoneInput.setText(setting.GuardianshipPhoneNum());
                phoneInput.setSelection(setting.GuardianshipPhoneNum().length());
            }

            // Only the value 1 turns a switch on; 0 or any other value leaves it off.
            lowPowerSwitch.setState(setting.LowPower() == 1);
            sosSwitch.setState(setting.SOS() == 1);
            takeOffSwitch.setState(setting.TakeOff() == 1);
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.GdActWatchSettingSmsAlert))
                .customView(view, true)
                .canceledOnTouchOutside(false)
                .positiveText(context.getString(cn.quatarex.library.R.string.str_global_okey))
                .negativeText(context.getString(R.string.str_global_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        /**隐藏软键盘*/
                        com.litesuits.common.b.b.a(view);

                        // A failed check returns before the switches are read, so the listener is
                        // never called with a number that failed the check.
                        if (!validatePhone()) {
                            return;
                        }
                        String phone = phoneInput.getNonSeparatorText();
                        // Each switch becomes 1 when open and 0 when closed, the same coding the
                        // prefill reads.
                        int lowPowerEnabled = lowPowerSwitch.isOpen() ? 1 : 0;
                        int sosEnabled = sosSwitch.isOpen() ? 1 : 0;
                        int takeoffEnabled = takeOffSwitch.isOpen() ? 1 : 0;
                        if (listener != null) {
                            listener.onSmsSettingChanged(phone, lowPowerEnabled, sosEnabled, takeoffEnabled);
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
