/*
 * Lets a user reset a forgotten password by phone number in two server steps: request a check
 * code, then submit the code with a new password. The click listener sends the code button to
 * requestCheckCode and the commit button to commitPassword. Each one validates input first, then
 * makes a UserApi call through RetrofitHelper on an IO thread and maps the returned code to a top
 * message on the main thread. The string fields hold the last values read from the inputs and are
 * shared between validation and the requests. On a successful reset the screen closes after one
 * second and returns the phone number to the caller.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

public class GdActForgotPassw extends RfCompatAct {

    private XEditTextInput phoneInput;              //手机号
    private AppCompatEditText checkCodeInput;       //校验码
    private XEditTextInput newPasswordInput;      //新密码
    private XEditTextInput confirmPasswordInput;  //确认密码

    private CountDownButton checkCodeButton;
    private IconButton commitButton;

    /**
     * These are filled by validatePhone or validateForm from trimmed input. Just before the submit
     * request, newPassword is replaced by its MD5 string, so it holds plain text only between
     * validation and that call.
     */
    private String phone;           //手机号
    private String checkCode;       //校验码
    private String newPassword;     //新密码
    private String confirmPassword; //确认密码

    @Override
    protected int getLayoutId() {
        return R.layout.act_forgot_passw;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);
        phoneInput = findView(R.id.actForgotPasswMetAcount);
        checkCodeInput = findView(R.id.actForgotPasswMetCheckCode);
        newPasswordInput = findView(R.id.actForgotPasswMetPasswNew);
        confirmPasswordInput = findView(R.id.actForgotPasswMetPasswCnf);
        checkCodeButton = findViewWithClick(R.id.actForgotPasswBtnCheckCode,clickListener);
        commitButton = findViewWithClick(R.id.actForgotPasswBtnCommit,clickListener);

        // Color state lists give both buttons text colors that change with the button's state.
        checkCodeButton.setTextColor(ContextCompat.getColorStateList(context,R.color.selector_csl_check_code_btn));
        commitButton.setTextColor(ContextCompat.getColorStateList(context,R.color.selector_csl_commit_btn));
    }

    @Override
    protected void onBackAction() {
        // Back returns RESULT_FIRST_USER, while a successful reset returns 0 with the phone
        // number, so the caller can tell the two outcomes apart.
        finishAct(RESULT_FIRST_USER, true);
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
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }


    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return show;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onPermissionsGranted(int requestId, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestId, List<String> perms) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onBusMessage(BusMessage msg) {

    }

    @Override
    protected void onNetworkChanged(boolean isNetworkAvailable) {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes by view id; clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.actForgotPasswBtnCheckCode:       //获取验证码
                    requestCheckCode();
                    break;
                case R.id.actForgotPasswBtnCommit:          //提交
                    commitPassword();
                    break;
            }
        }
    };

    //region // Request checkCode
    private void requestCheckCode() {

        // Stops before any network call when the phone number fails the format check;
        // validatePhone has already shown the error.
        if (!validatePhone()) return;

        // getCheckCode gets the validated phone and the fixed argument "1".
        // bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed, so a
        // late reply never reaches released views. The request runs on Schedulers.io and onNext
        // runs on the main thread.
        RetrofitHelper.createApi(UserApi.class).getCheckCode(phone,"1")
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new BaseSubscriber<BaseResult<CheckCodeResult>>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // Transport and parse errors are only logged here.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<CheckCodeResult> result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                // Only a SUCCESS code starts the button's countdown; no other code
                                // starts it.
                                checkCodeButton.startCountDown();
                                break;
                            case PHONE_UNREGISTER:  //未注册
                                showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle,R.string.GdActLoginUserUnRegister);
                                break;

                            default:
                                // Any code other than SUCCESS and PHONE_UNREGISTER gets the
                                // generic request-failed message.
                                showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle,cn.quatarex.library.R.string.str_global_reqfail);
                                break;

                        }

                    }
                });
    }
    //endregion

    //region // validatePhone
    private boolean validatePhone() {
        // Returns true only when the trimmed text matches. As a side effect, the value is stored
        // in phone for the request that follows.
        boolean valid = true;

        // 校验手机号
        phone = phoneInput.getText().toString().trim();
        // The pattern accepts an optional + followed by digits, then 1, then one of 3, 4, 5, 7 or
        // 8, then nine more digits. "13812345678" passes, "12812345678" fails on its second digit,
        // and "+8613812345678" passes with its prefix. String.matches already requires the whole
        // string to match, so the trailing $ adds nothing.
        if (!phone.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
            valid = false;
            showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle, R.string.GdActLoginErrAccount);
        }

        return valid;
    }
    //endregion

    //region // Commit Password
    private void commitPassword() {

        // Validation reads all four inputs again, so if the phone was edited after the code was
        // requested, the edited number is the one sent.
        if (!validateForm()) {
            return;
        }

        // Only the MD5 string of the password is sent. Overwriting the field does no harm on a
        // retry, because validateForm reads the plain text from the input again before this line
        // hashes it.
        newPassword = CryptoUtils.Md5Utils.getStringMd5(newPassword);

        // findPwd takes the phone, the check code and the hashed password. Lifecycle binding and
        // threading are the same as for the check-code request.
        RetrofitHelper.createApi(UserApi.class).findPwd(phone,checkCode ,newPassword)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new BaseSubscriber<BaseResult<Object>>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<Object> response) {
                        switch (response.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS,R.string.GdActForgotPasswTitle,cn.quatarex.library.R.string.str_modify_success);
                                // The finish is delayed by 1000 ms so the success message stays
                                // visible before the screen closes.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Intent intent = new Intent();
                                        // The caller receives the phone number under the "Phone"
                                        // extra, with result code 0.
                                        intent.putExtra("Phone",phone);
                                        finishAct(0,intent,true); //返回并关闭
                                    }
                                },1000);
                                break;

                            case PHONE_UNREGISTER: //用户不存在
                                showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle,R.string.GdActForgotPasswUserUnExist);
                                break;

                            case CHECKCODE_ERROR: //验证码错误
                                showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle, R.string.GdActRegisterCodeError);
                                break;

                            // Any other code, including ones the server may add later, shows the
                            // generic system-error message.
                            default:
                                showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle,cn.quatarex.library.R.string.str_system_error);
                                break;
                        }

                    }
                });
    }
    //endregion

    //region // 验证表单
    private boolean validateForm() {
        // Checks run in a fixed order and stop at the first failure, so only one error message
        // shows at a time. valid becomes true only when all four checks pass.
        boolean valid = false;

        checkCode = checkCodeInput.getText().toString().trim();
        phone = phoneInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();

        // This is the same pattern as in validatePhone, but a failure here shows a different
        // message string.
        if (!phone.matches("(\\+\\d+)?1[34578]\\d{9}$")) { //手机号格式错误
            showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle, R.string.GdActRegisterNumEmpty);
        } else if (TextUtils.isEmpty(checkCode)) { //验证码为空
            showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle, R.string.GdActRegisterCodeEmpty);
        } else if (!newPassword.matches("^[a-zA-Z0-9]{6,12}$")) { //密码格式错误
            showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle, R.string.GdActRegisterPwdEmpty);
        } else if (!newPassword.equals(confirmPassword)) { //两次密码不一致
            showTopMessage(TopMessage.Type.ERROR,R.string.GdActForgotPasswTitle, R.string.GdActRegisterPwdRepeatEmpty);
        } else {
            valid = true;
        }

        return valid;
    }
    //endregion
}
