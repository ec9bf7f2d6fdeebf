/*
 * Collects the passwords the lock still lacks, checks them all locally, then sends them one after
 * another. A commit first validates every visible field and stores the trimmed values. The admin
 * password is sent first; once the server accepts it, the door password follows in its callback.
 * Only after the last success does the screen show a message and close. Because an accepted admin
 * request clears askAdminPwd, a commit after a failed door request resends only the door password.
 */
package cn.quatarex.gdog.View.Lock;

import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the passwords of a lock whose passwords were never set: the admin password (6 to 8 digits,
 * typed twice) and the door password (4 to 10 digits). Opened by ActivityLauncher.startAlertPwd
 * with the lock's name, its 15-digit registration code and, for each password, its update flag:
 * only a password whose flag is 0 is asked for. Finishes with code 0 once both are set, 1 on back.
 */
public class GdActAlertPwd extends RfCompatAct {

    private String lockName;
    private String registerLockId;
    /**
     * Both flags come from the intent in initParams and also decide which rows initView shows;
     * askAdminPwd is cleared once the admin password is accepted.
     */
    private boolean askAdminPwd;
    private boolean askDoorPwd;

    private XEditTextInput adminPwdInput;
    private XEditTextInput adminPwdRepeatInput;
    private XEditTextInput doorPwdInput;

    /**
     * Written by validateInput and read by the submit methods, so they hold usable values only
     * after validateInput has returned true.
     */
    private String adminPwd;
    private String doorPwd;

    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent until every asked field passes, so a bad door password stops the
            // commit before the admin password reaches the server.
            if (validateInput()) {
                if (askAdminPwd) submitAdminPwd();
                else submitDoorPwd();
            }
        }
    };

    /**
     * Checks every asked field and shows the first fault; the trimmed inputs are kept for the
     * requests.
     */
    private boolean validateInput() {
        boolean result = true;
        if (askAdminPwd) {
            adminPwd = adminPwdInput.getText().toString().trim();
            // Only 6 to 8 digits pass: "123456" and "12345678" match, while "12345", "123456789"
            // and "12a456" do not.
            if (!adminPwd.matches("^[0-9]{6,8}$")) {
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, R.string.GdActLockAdminPwdModifyError);
                result = false;
            } else if (!adminPwd.equals(adminPwdRepeatInput.getText().toString().trim())) {
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, R.string.GdActRegisterPwdRepeatDiff);
                result = false;
            }
        }
        // The door field is checked only when the admin part passed, so at most one error message
        // is shown per commit.
        if (result && askDoorPwd) {
            doorPwd = doorPwdInput.getText().toString().trim();
            if (!doorPwd.matches(LockItem.LOCK_PASS_WORD_PATTERN)) {
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, R.string.GdActLockMoreFunModifyPasswTip);
                result = false;
            }
        }
        return result;
    }

    /**
     * The lock is named by characters 4 to 13 of its registration code, as in
     * GdActLockAdminPwdModify.
     */
    private String doorLockId() {
        // For the code "123456789012345" this gives "5678901234"; a code shorter than 14
        // characters throws StringIndexOutOfBoundsException.
        return registerLockId.substring(4, 14);
    }

    private void submitAdminPwd() {
        // bindUntilEvent(DESTROY) drops the request when the screen is destroyed, so onNext never
        // runs on a finished screen. The request runs on the io scheduler and its result comes
        // back on the main thread.
        RetrofitHelper.createApi(UserDoorApi.class)
                .resetAdminPwd(SessionManager.getInstance(context).getToken(), doorLockId(), adminPwd)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // Failures are only logged; the inputs stay as typed, so the user can
                        // commit again.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        if (handleResult(result)) {
                            // The admin password is set; it is not asked for again.
                            askAdminPwd = false;
                            // The door request is made only after the admin password is accepted,
                            // so the two requests never run at once.
                            if (askDoorPwd) submitDoorPwd();
                            else finishSet();
                        }
                    }
                });
    }

    private void submitDoorPwd() {
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .setDoorPwd(SessionManager.getInstance(context).getToken(), doorLockId(), doorPwd)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        if (handleResult(result)) finishSet();
                    }
                });
    }

    /**
     * True on SUCCESS; any other code shows its message.
     */
    private boolean handleResult(BaseResult result) {
        // Every branch but SUCCESS breaks out to return false, so the caller stops the chain after
        // the message is shown.
        switch (result.Code()) {
            case SUCCESS:
                return true;
            case TOKEN_TIMEOUT:
                ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActAlertPwdTitle));
                break;
            case DEVICE_TIMEOUT:
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, cn.quatarex.library.R.string.str_device_timeout);
                break;
            case DEVICE_BUSY:
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, cn.quatarex.library.R.string.str_device_busy);
                break;
            default:
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActAlertPwdTitle, cn.quatarex.library.R.string.str_system_error);
                break;
        }
        return false;
    }

    private void finishSet() {
        showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActAlertPwdTitle, cn.quatarex.library.R.string.str_setting_success);
        // The 1000 ms delay leaves the success message on screen before the activity closes. The
        // runnable goes through the base handler, whose pending callbacks are removed in
        // onDestroy.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAct(0, true);
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_alert_pwd;
    }

    @Override
    protected void initParams() {
        lockName = getIntent().getStringExtra(RfCxt.ReqCode.LockItemName.name());
        registerLockId = getIntent().getStringExtra(RfCxt.ReqCode.RegisterLockId.name());
        // getIntExtra defaults to 0, so a missing flag means that password is asked for.
        askAdminPwd = getIntent().getIntExtra(RfCxt.ReqCode.ShowAdminPwd.name(), 0) == 0;
        askDoorPwd = getIntent().getIntExtra(RfCxt.ReqCode.ShowDoorPwd.name(), 0) == 0;
    }

    @Override
    protected void initView() {
        setTitle(R.string.GdActAlertPwdTitle);
        ((MarqueeIconTextView) findView(R.id.actAlertPwdLockName)).setText(lockName);
        adminPwdInput = findView(R.id.actAlertPwdAdminPwd);
        adminPwdRepeatInput = findView(R.id.actAlertPwdAdminPwdRepeat);
        doorPwdInput = findView(R.id.actAlertPwdDoorPwd);
        findView(R.id.actAlertPwdAdminRow).setVisibility(askAdminPwd ? View.VISIBLE : View.GONE);
        findView(R.id.actAlertPwdDoorRow).setVisibility(askDoorPwd ? View.VISIBLE : View.GONE);
        findViewWithClick(R.id.actAlertPwdCommit, commitClickListener);
    }

    @Override
    protected void onBackAction() {
        // RESULT_FIRST_USER keeps back apart from success. Success finishes with 0, the same value
        // as the RESULT_CANCELED that the base onBackAction would send.
        finishAct(RESULT_FIRST_USER, true);
    }
}
