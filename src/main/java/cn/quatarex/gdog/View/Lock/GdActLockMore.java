/*
 * Offers a menu of door-lock functions: six rows registered in initView share one click listener
 * that either runs a network call or opens another screen. Querying the password calls getDoorPwd,
 * shows the result in a popup that closes itself after two seconds and mirrors it in the row's
 * value text; an empty password leads to a confirm dialog that opens the change-password popup.
 * Changing the password goes through a lazily built input popup whose confirm button validates the
 * text before setDoorPwd is sent. Both popups are kept in fields, reused across calls and released
 * in onActDestroy; network results arrive on the main thread and stop at destroy.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.bean.lock.DoorPwd;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.View.Lock.lockviews.LockPasswordShow;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.RegexUtils;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActLockMore extends RfCompatAct {

    /**
     * The network calls don't read this field; they take the lock from SessionManager.
     */
    private LockItem lockItem;
    /**
     * Value text of the query row; showPasswordDialog writes the last password a query returned
     * into it.
     */
    private MarqueeIconTextView queryPasswordText;

    /**
     * One listener is shared by the six entries registered in initView. A new entry needs both a
     * case here and a findViewWithClick call there.
     */
    private View.OnClickListener funClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.GdActLockMoreFunQueryPassw:
                    queryPassword();
                    break;

                case R.id.GdActLockMoreFunModifyPassw:
                    showModifyPasswordDialog();
                    break;

                case R.id.GdActLockMoreFunMemberCfg:
                    openMemberConfig(lockItem);
                    break;

                case R.id.GdActLockMoreFunCaptureCamera:
                    Intent captureIntent = new Intent(GdActLockMore.this, GdActRemotePhoto.class);
                    // Opened with the Undefined request code, as push settings and help are, since
                    // onActResult reads nothing back.
                    startAct(captureIntent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;

                case R.id.GdActLockMoreFunPushCfg:
                    Intent intent = new Intent(GdActLockMore.this, GdActPushSetting.class);
                    startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;

                case R.id.GdActLockMoreFunHelp:
                    Intent helpIntent = new Intent(context, GdActHelp.class);
                    startAct(helpIntent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;
            }
        }
    };


    /**
     * Asks the server for the door password of the session's lock, identified by its LockId. The
     * request runs on the io scheduler, results come back on the main thread, and bindUntilEvent
     * stops delivery once the activity is destroyed.
     */
    private void queryPassword() {
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .getDoorPwd(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getLockItem().LockId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        // Transport failures are only logged; no message is shown to the user
                        // here.
                        RfCxt.log(e.toString());
                    }

                    // Not an override: onNext casts each emitted value to BaseResult and calls
                    // this, which branches on the result code.
                    public void handleResult(BaseResult<DoorPwd> result) {
                        DoorPwd data = null;
                        switch (result.Code()) {
                            case SUCCESS:
                                data = result.Data();
                                String password = data.DoorPwd();
                                // A non-empty password is shown and the popup closes itself after
                                // 2000 ms; an empty one leads to a confirm dialog offering to set
                                // a password instead.
                                if (!TextUtils.isEmpty(password)) {
                                    showPasswordDialog(false, data.DoorPwd());
                                    // The popup is built with setCancelable(false), and this
                                    // delayed runnable on the activity's handler is what dismisses
                                    // it after a query.
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryPasswordAlert.dismiss();
                                        }
                                    }, 2000);
                                } else {
                                    showConfirmDialog(getString(R.string.GdActLockMoreFunQueryPassw),
                                            getString(R.string.GdActLockMoreFunQueryPasswEmpty),
                                            getString(cn.quatarex.library.R.string.str_global_okey),
                                            getString(R.string.str_global_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    // Only POSITIVE is handled; any other button does
                                                    // nothing here.
                                                    switch (which) {
                                                        case POSITIVE:
                                                            showModifyPasswordDialog();
                                                            break;
                                                    }
                                                }
                                            }, true);
                                }
                                break;

                            // TOKEN_TIMEOUT goes to its own handler titled with the query row's
                            // label; the device codes and any other code show an error banner
                            // under the same title.
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActLockMore.this.context, getString(R.string.GdActLockMoreFunQueryPassw));
                                break;

                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunQueryPassw, cn.quatarex.library.R.string.str_device_timeout);
                                break;

                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunQueryPassw, cn.quatarex.library.R.string.str_device_busy);
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunQueryPassw, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });
    }

    /**
     * Hands the lock on as a Parcelable under "Data" with the Edit request code; onActResult is
     * empty, so whatever the member screen returns is not used here.
     */
    private void openMemberConfig(LockItem lockItem) {
        Intent intent = new Intent(context, GdActLockMember.class);
        intent.putExtra("Data", lockItem);
        startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
    }

    /**
     * 显示门锁密码
     *
     * @param loading  loading
     * @param password password
     */
    private LockPasswordShow passwordDialogHelper;
    /**
     * Built once on first use together with passwordDialogHelper; onActDestroy dismisses and nulls
     * both, so a later call would build them again.
     */
    private AlertView queryPasswordAlert;

    /**
     * With loading false the password is also copied into the query row, right-aligned and
     * vertically centred; with loading true only the popup changes. The helper's view is attached
     * once when the popup is built, and each call updates it and shows the popup again.
     */
    private void showPasswordDialog(boolean loading, String password) {
        if (passwordDialogHelper == null) {
            passwordDialogHelper = new LockPasswordShow(GdActLockMore.this);
        }

        if (queryPasswordAlert == null) {
            queryPasswordAlert = new AlertView.Builder()
                    .setContext(GdActLockMore.this)
                    .setStyle(AlertView.Style.Alert)
                    .build();
            queryPasswordAlert.setCancelable(false);
            queryPasswordAlert.addExtView(passwordDialogHelper.createView());
        }

        if (!loading) {
            queryPasswordText.setText(password);
            queryPasswordText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        passwordDialogHelper.setLoading(loading);
        passwordDialogHelper.setPassword(password);

        queryPasswordAlert.show();
    }

    private void modifyPassword(final String password) {

        // Sends the new password for the session lock's DoorLockId, with the same scheduler and
        // lifecycle binding as the query.
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .setDoorPwd(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getLockItem().DoorLockId(), password)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    public void handleResult(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                // The success banner appends the password to the title text, or
                                // the empty-text label when it is empty; e.g. "1234" gives the
                                // title followed by 1234.
                                showTopMessage(TopMessage.Type.INFO,
                                        getString(R.string.GdActLockMoreFunModifyPassw),
                                        getString(R.string.GdLockPasswordShowTitle)
                                                + (TextUtils.isEmpty(password) ? getString(cn.quatarex.library.R.string.str_global_empty) : password));
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActLockMore.this.context, getString(R.string.GdActLockMoreFunModifyPassw));
                                break;

                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunModifyPassw, cn.quatarex.library.R.string.str_device_timeout);
                                break;

                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunModifyPassw, cn.quatarex.library.R.string.str_device_busy);
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunModifyPassw, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });

    }

    /**
     * The change-password popup and its input row are created lazily and cleared together in
     * onActDestroy.
     */
    private AlertView modifyPasswordAlert;
    private View passwordInputView;
    private XEditTextInput passwordInput;

    /**
     * Confirm handler: reads the input without separators and sends it only if it matches
     * LOCK_PASS_WORD_PATTERN; otherwise an error banner repeats the tip text and no request is
     * made.
     */
    private AlertView.OnItemClickListener alertItemListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView view, Object data, int position) {
            if (modifyPasswordAlert == view) {
                // -1 is the cancel button
                if (-1 != position) {
                    String newPassw = passwordInput.getNonSeparatorText();
                    if (RegexUtils.matches(LockItem.LOCK_PASS_WORD_PATTERN, newPassw)) modifyPassword(newPassw);
                    else
                        showTopMessage(TopMessage.Type.ERROR, getString(R.string.GdActLockMoreFunModifyPassw), getString(R.string.GdActLockMoreFunModifyPasswTip));
                }
            }
        }
    };

    /**
     * The cleanup is posted to the handler, so it runs after the dismiss callback has returned
     * rather than inside it.
     */
    private AlertView.OnDismissListener alertDismissListener = new AlertView.OnDismissListener() {
        @Override
        public void onDismiss(AlertView view) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissModifyPasswordInput();
                }
            });
        }
    };

    /**
     * First call builds the popup and its input row; later calls only clear the input. The
     * isShowing check keeps show from being called on a popup that is already on screen.
     */
    private void showModifyPasswordDialog() {
        if (modifyPasswordAlert == null) {
            modifyPasswordAlert = new AlertView(getString(R.string.GdActLockMoreFunModifyPassw),
                    getString(R.string.GdActLockMoreFunModifyPasswTip),
                    getString(R.string.str_global_cancel),
                    new String[]{getString(cn.quatarex.library.R.string.str_global_okey)},
                    null,
                    GdActLockMore.this,
                    AlertView.Style.Alert,
                    alertItemListener
            );
            modifyPasswordAlert.setOnDismissListener(alertDismissListener);
        }
        if (passwordInputView == null) {
            passwordInputView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.text_input_layout, null);
            passwordInput = passwordInputView.findViewById(R.id.gdXEditTextInputRow1);
            passwordInput.setText("");
            // The input takes at most 10 characters; the pattern check on confirm decides what is
            // accepted.
            passwordInput.setMaxLength(10);
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    boolean isShow = com.litesuits.common.b.b.a(getApplicationContext());
                    // The popup gets a 120 bottom margin only when isShow and hasFocus are both
                    // true, and 0 otherwise.
                    modifyPasswordAlert.setMarginBottom(isShow && hasFocus ? 120 : 0);
                }
            });
            passwordInput.setHintTextColor(getResources().getColor(R.color.red));
            passwordInput.setHint(R.string.GdActLockMoreFunModifyPasswHintNew);
            // The input row is added to the popup only once, because this branch runs only while
            // passwordInputView is null.
            modifyPasswordAlert.addExtView(passwordInputView);
        } else {
            passwordInput.setText("");
        }
        if (!modifyPasswordAlert.isShowing()) {
            modifyPasswordAlert.show();
        }
    }

    /**
     * Resets the bottom margin to 0 so the next showing starts unshifted; does nothing if the
     * popup was never built or has already been released.
     */
    private void dismissModifyPasswordInput() {
        if (modifyPasswordAlert != null) {
            com.litesuits.common.b.b.a(GdActLockMore.this);
            modifyPasswordAlert.setMarginBottom(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_more;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // the lock the remote hands over under "Data", passed on to member settings
        lockItem = getIntent().getParcelableExtra("Data");
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        // All six rows share funClickListener, which dispatches on the clicked view's id.
        findViewWithClick(R.id.GdActLockMoreFunQueryPassw, funClickListener);
        findViewWithClick(R.id.GdActLockMoreFunModifyPassw, funClickListener);
        findViewWithClick(R.id.GdActLockMoreFunMemberCfg, funClickListener);
        findViewWithClick(R.id.GdActLockMoreFunCaptureCamera, funClickListener);
        findViewWithClick(R.id.GdActLockMoreFunPushCfg, funClickListener);
        findViewWithClick(R.id.GdActLockMoreFunHelp, funClickListener);
        queryPasswordText = findView(R.id.GdActLockMoreFunQueryPasswMitvVal);
        // This screen has no use for the action button, so it is hidden.
        getActionButton().setVisibility(View.GONE);
    }

    @Override
    protected void onBackAction() {

        // Back finishes with RESULT_FIRST_USER and an empty Intent as the result data.
        finishAct(RESULT_FIRST_USER, new Intent(), true);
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
    protected void onActDestroy() {
        // Each popup is dismissed before its references are dropped, so none is left showing.
        // Nulling the fields lets the lazy builders start over.
        if (queryPasswordAlert != null) {
            queryPasswordAlert.dismiss();
            queryPasswordAlert = null;
            passwordDialogHelper = null;
        }
        if (modifyPasswordAlert != null) {
            modifyPasswordAlert.dismiss();
            modifyPasswordAlert = null;
            passwordInputView = null;
            passwordInput = null;
        }
    }

    @Override
    protected void onActRestart() {
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPermissionsGranted(int code, List<String> names) {
    }

    @Override
    protected void onPermissionsDenied(int code, List<String> names) {
    }

    @Override
    protected void onBusMessage(BusMessage message) {
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }
}
