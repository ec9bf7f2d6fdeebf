/*
 * Registration screen that collects a phone number, a nickname, a password with confirmation and a
 * verification code, and talks to UserApi in two steps. The code button checks only the phone and
 * asks the server to send a code, starting the button's countdown when the server accepts. The
 * commit button checks the whole form, replaces the password with its MD5 string and posts the
 * registration. On success the activity finishes and returns the phone number in the result
 * intent. The String fields hold the last values read from the inputs and are shared between the
 * validators and the network calls.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Widget.CountDownButton;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.widget.IconButton;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 注册页
 */
public class GdActRegister extends RfCompatAct {
    private IconButton commitButton;
    private TextView loginText;
    private XEditTextInput accountInput;
    private XEditTextInput passwordInput;
    private XEditTextInput passwordConfirmInput;
    private XEditTextInput nickNameInput;
    private AppCompatEditText checkCodeEdit;
    private CountDownButton checkCodeButton;
    /**
     * Set by checkPhone and validateForm from the trimmed account input. It is also the value
     * handed back on success.
     */
    private String phone;
    private String nickName;
    /**
     * After validateForm it holds the trimmed typed password, and after submitRegister it holds
     * the MD5 string of it, so its meaning depends on which step ran last.
     */
    private String password;
    private String passwordConfirm;
    private String checkCode;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actRegisterBtnCheckCode:
                    // 请求验证码
                    requestCheckCode();
                    break;
                case R.id.actRegisterBtnCommit:
                    // 提交注册
                    submitRegister();
                    break;
                case R.id.actRegisterTvLogin:
                    // 返回
                    onBackAction();
                    break;
            }
        }
    };

    /**
     * Returning false leaves each editor action unconsumed, so the keyboard's default behaviour
     * still runs. It is attached to all five inputs in initView.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int
                actionId, KeyEvent event) {
            return false;
        }
    };

    @Override
    protected void initData() {

    }

    private void requestCheckCode() {
        // Only the phone is checked here, so a code can be requested before the rest of the form
        // is filled in.
        if (this.checkPhone()) {
            RetrofitHelper
                    .createApi(UserApi.class).getCheckCode(phone, "")
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread() )
                    .subscribeOn(Schedulers.io())
                    .subscribe
                            (new BaseSubscriber<BaseResult<CheckCodeResult>>
                                    (context) {
                                @Override
                                protected void OnError(Throwable e) {
                                    // Network errors are only logged, and the countdown does not
                                    // start.
                                    RfCxt.log( e.toString());
                                }

                                @Override
                                public void onNext(BaseResult<CheckCodeResult> checkCodeResultBaseResult) {
                                    handleResult(checkCodeResultBaseResult);
                                }

                                public void handleResult(BaseResult<CheckCodeResult> checkCodeResultBaseResult) {
                                    // The countdown starts only on SUCCESS. USER_EXIST shows the
                                    // already-exists message, and any other code shows a generic
                                    // request failure.
                                    switch (checkCodeResultBaseResult.Code()) {
                                        case SUCCESS:
                                            checkCodeButton.startCountDown();
                                            break;
                                        case USER_EXIST:
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle,
                                                    R.string.GdActRegisterExist);
                                            break;
                                        default:
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle,
                                                    cn.quatarex.library.R.string.str_global_reqfail);
                                            break;
                                    }
                                }
                            });
        }
    }

    /**
     * Reads and trims the account input into phone as a side effect, so requestCheckCode sends
     * exactly the text that was checked.
     */
    private boolean checkPhone() {
        boolean isValid = true;
        phone = accountInput.getText().toString().trim();
        // String.matches needs the whole string to match: an optional plus sign with digits, then
        // 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For example, 13812345678 and
        // +8613812345678 pass, while 12812345678 (second digit 2) and 1381234567 (ten digits)
        // fail.
        if (!phone.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
            isValid = false;
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle, R.string.GdActLoginErrAccount);
        }
        return isValid;
    }

    private void submitRegister() {
        if (this.validateForm()) {
            // validateForm reads the raw password again on every press, so a second submit hashes
            // the typed text and not the earlier hash. The confirmation was already compared
            // before hashing.
            password = CryptoUtils.Md5Utils.getStringMd5(password);

            RetrofitHelper
                    .createApi(UserApi.class).register(phone, nickName, password, checkCode,
                            "")
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread() )
                    .subscribeOn(Schedulers.io())
                    .subscribe
                            (new BaseSubscriber<BaseResult>(context) {
                                @Override
                                protected void OnError(Throwable e) {
                                    RfCxt.log( e.toString());
                                }

                                @Override
                                public void onNext(BaseResult baseResult) {
                                    handleResult(baseResult);
                                }

                                public void handleResult(BaseResult baseResult) {
                                    switch (baseResult.Code()) {
                                        case SUCCESS:
                                            // 注册成功，带回手机号
                                            Intent intent = new Intent();
                                            intent.putExtra("Phone", phone);
                                            // Finishes with result code 0 and puts the phone under
                                            // the extra key Phone, unlike the back path, which
                                            // uses RESULT_FIRST_USER and no intent.
                                            finishAct(0, intent, true);
                                            break;
                                        case USER_EXIST:
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle,
                                                    R.string.GdActRegisterExist);
                                            break;
                                        case CHECKCODE_ERROR:
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle,
                                                    R.string.GdActRegisterCodeError);
                                            break;
                                        default:
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle,
                                                    cn.quatarex.library.R.string.str_global_reqfail);
                                            break;
                                    }
                                }
                            });
        }
    }

    /**
     * Reads all five inputs trimmed, then checks them in a fixed order. The first failing check
     * shows its message and the rest are skipped, so only one error appears per press.
     */
    private boolean validateForm() {
        boolean isValid = false;
        phone = accountInput.getText().toString().trim();
        nickName = nickNameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        passwordConfirm = passwordConfirmInput.getText().toString().trim();
        checkCode = checkCodeEdit.getText().toString().trim();

        if (!phone.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle, R.string.GdActRegisterNumEmpty);
        } else if (TextUtils.isEmpty(nickName)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle, R.string.GdActRegisterNickNameHelpText);
        } else if (!password.matches("^[a-zA-Z0-9]{6,12}$")) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle, R.string.GdActRegisterPwdEmpty);
        } else if (!password.equals(passwordConfirm)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle, R.string.GdActRegisterPwdRepeatDiff);
        } else if (TextUtils.isEmpty(checkCode)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActRegisterTitle, R.string.GdActRegisterCodeEmpty);
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        // Passes the requested visibility through unchanged.
        return show;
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
    protected int getLayoutId() {
        return R.layout.act_register;
    }

    @Override
    protected void initView() {
        // Hides the shared action button, so the commit button is the only way to submit.
        getActionButton().setVisibility(View.GONE);
        accountInput = findView(R.id.actRegisterMetAcount);
        checkCodeEdit = findView(R.id.actRegisterMetCheckCode);
        passwordInput = findView(R.id.actRegisterMetPasswNew);
        passwordConfirmInput = findView(R.id.actRegisterMetPasswCnf);
        nickNameInput = findView(R.id.actRegisterMetNickName);
        checkCodeButton = findView(R.id.actRegisterBtnCheckCode);
        // The countdown button gets the shared listener directly, so its clicks reach
        // requestCheckCode.
        checkCodeButton.setOnClickListener(clickListener);
        commitButton = findViewWithClick(R.id.actRegisterBtnCommit, clickListener);
        // The login link calls onBackAction, so it closes the screen the same way back does.
        loginText = findViewWithClick(R.id.actRegisterTvLogin, clickListener);
        accountInput.setOnEditorActionListener(editorActionListener);
        passwordInput.setOnEditorActionListener(editorActionListener);
        passwordConfirmInput.setOnEditorActionListener(editorActionListener);
        checkCodeEdit.setOnEditorActionListener(editorActionListener);
        nickNameInput.setOnEditorActionListener(editorActionListener);
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {

    }

    @Override
    protected void onBusMessage(BusMessage message) {
    }

    @Override
    protected void onBackAction() {
        // Finishes with RESULT_FIRST_USER and no intent, so the caller gets no phone number.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActRestart() {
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
    }
}
