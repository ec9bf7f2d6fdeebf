/*
 * Lets a user recover a door lock's admin password by entering the lock id, a mobile number and an
 * SMS check code. The lock id can be typed or filled by a barcode scan, which starts when the user
 * taps the field's right-hand icon. The send-code button checks the mobile number, asks the server
 * for a code and starts the button's countdown on success. The OK button checks all three inputs,
 * sends them with the session token to findAdminPwd, and on success opens GdActLockAdminPwdModify
 * with the lock id. The validators fill the lockId, mobileNum and inputCode fields that the
 * requests read, so validation must always run before a request.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.CountDownButton;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage.Type;

import com.welrano.RfActBarcodeScanner;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 门锁管理员密码重置
 */
public class GdActLockAdminPwdFind
    extends RfCompatAct
{
    /**
     * lockIdInput carries a right-side compound drawable that touchListener treats as the scan
     * button; verCodeInput holds the SMS code typed by the user.
     */
    private AppCompatEditText lockIdInput, verCodeInput;

    // 验证码发送按钮
    private CountDownButton sendCodeButton;
    // 手机号码
    private XEditTextInput mobileInput;

    /**
     * Trimmed lock id, set only by validateForm and read later by submitReset and its success
     * branch.
     */
    private String lockId;


    /**
     * Trimmed mobile number, written by both validateMobile and validateForm, so it always holds
     * the value from the most recent check.
     */
    private String mobileNum;
    // 用户输入的验证码
    private String inputCode;
    // 门锁ID格式
    private String lockIdPattern = "^\\d{15}$";

    /**
     * One listener serves both the send-code button and the OK button, told apart by view id.
     */
    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // 发送验证码
                case R.id.mBtAdminPwdCode:
                    sendCheckCode();
                    break;
                // 点击确定
                case R.id.mEtAdminPwdOk:
                    // submitReset runs only after validateForm returns true, so lockId, mobileNum
                    // and inputCode are filled and well-formed.
                    if (validateForm()) submitReset();
                    break;
            }
        }
    };

    /**
     * Detects a tap on the lock id field's right drawable and opens the scanner instead of needing
     * a separate button.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Index 2 of getCompoundDrawables is the right drawable; a field without one is
            // ignored.
            Drawable drawable = lockIdInput.getCompoundDrawables()[2];
            if (drawable != null && event.getAction() == MotionEvent.ACTION_UP)
            {
                // The tap counts only past the drawable's left edge, e.g. width 600, right padding
                // 20, icon 48 gives a threshold of 532, so x = 540 starts the scanner and x = 500
                // does not.
                if (event.getX()
                        > lockIdInput.getWidth()
                        - lockIdInput.getPaddingRight()
                        - drawable.getIntrinsicWidth())
                    startScanner();
            }
            // Returning false lets the EditText still handle the touch normally, such as focus and
            // cursor placement.
            return false;
        }
    };

    private void startScanner()
    {
        Intent intent = new Intent(context, RfActBarcodeScanner.class);
        intent.putExtra("Times", 2);
        intent.putExtra("Model", RfCxt.Orientation.Horizontal.ordinal());
        intent.putExtra("ScanMode",
                RfActBarcodeScanner.ScanMode.Barcode.name());
        // The Scaner request code routes the scan result back to onActResult, which writes it into
        // the lock id field.
        startAct(intent, true, RfCxt.ReqCode.Scaner.ordinal(), true);
    }

    private void sendCheckCode()
    {
        if (validateMobile())
        {
            // Sends the code request for the number just checked; network work runs on the io
            // scheduler, results arrive on the main thread, and the subscription is dropped when
            // the activity is destroyed.
            RetrofitHelper.createApi(UserDoorApi.class)
                    .getCheckCode(mobileNum, "1")
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber(context)
                    {
                        @Override
                        protected void OnError(Throwable e)
                        {
                            // Failures are only logged, and the countdown is not started, so the
                            // button stays usable for another try.
                            RfCxt.log(e.toString());
                        }

                        public void handleResult(
                            BaseResult<CheckCodeResult> result)
                        {
                            // Only SUCCESS starts the countdown; every other code shows the
                            // generic request-failed message.
                            switch (result.Code())
                            {
                                // 发送成功，启动倒计时
                                case SUCCESS:
                                    // 启动倒计时
                                    sendCodeButton.startCountDown();
                                    break;
                                default:
                                    showTopMessage(Type.ERROR,
                                            R.string.GdActUserCenterPWDFind,
                                            cn.quatarex.library.R.string.str_global_reqfail);
                                    break;
                            }
                        }

                        @Override
                        public void onNext(Object value)
                        {
                            // Each emitted value is cast to BaseResult and passed to handleResult.
                            handleResult((BaseResult) value);
                        }
                    });
        }
    }

    /**
     * 提交校验手机号
     */
    private boolean validateMobile()
    {
        boolean result = true;
        // The input is trimmed first, so surrounding spaces never fail the pattern check.
        mobileNum = mobileInput.getText().toString().trim();
        // 手机号码格式错误
        if (!mobileNum.matches("(\\+\\d+)?1[34578]\\d{9}$"))
        {
            result = false;
            showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind,
                    R.string.GdActLoginErrAccount);
        }
        return result;
    }

    /**
     * 提交找回密码请求
     */
    private void submitReset()
    {
        // Sends the session token and the three values captured by validateForm, with the same
        // scheduler and lifecycle handling as the code request.
        RetrofitHelper
                .createApi(UserDoorApi.class)
                .findAdminPwd(SessionManager.getInstance(context).getToken(),
                        lockId, mobileNum, inputCode)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context)
                {
                    @Override
                    protected void OnError(Throwable e)
                    {
                        RfCxt.log(e.toString());
                    }

                    public void handleResult(BaseResult result)
                    {
                        switch (result.Code())
                        {
                            case SUCCESS:
                                // On success the lock id is passed under "AdminLockId", the key
                                // GdActLockAdminPwdModify reads in initData.
                                Intent intent = new Intent(GdActLockAdminPwdFind.this.context, GdActLockAdminPwdModify.class);
                                intent.putExtra("AdminLockId", lockId);
                                // The Undefined request code means no result from the modify
                                // screen is handled here.
                                startAct(intent, false, RfCxt.ReqCode.Undefined.ordinal(), true);
                                break;
                            // Each known failure code maps to its own message; anything unlisted
                            // falls to the generic request-failed message.
                            case LOCKID_ERROR:
                                showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind, R.string.GdActLockAdminPwdFindIdError);
                                break;
                            case PHONE_NO_ADMIN:
                                showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind, R.string.GdActLockAdminPwdNoAdmin);
                                break;
                            case CHECKCODE_ERROR:
                                showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind, R.string.GdActRegisterCodeError);
                                break;
                            // An expired token is handed to ChatVoiceUtils.showTokenTimeout, with
                            // this screen's title, instead of an inline message.
                            case TOKEN_TIMEOUT:
                                // 账号过期
                                cn.quatarex.gdog.common.ChatVoiceUtils.showTokenTimeout(GdActLockAdminPwdFind.this.context, getString(R.string.GdActUserCenterPWDFind));
                                break;
                            default:
                                showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind, cn.quatarex.library.R.string.str_global_reqfail);
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object value)
                    {
                        handleResult((BaseResult) value);
                    }
                });
    }

    /**
     * 提交表单数据前本地验证
     */
    private boolean validateForm()
    {
        // result stays false unless every check passes, and only the first failing check shows a
        // message.
        boolean result = false;
        lockId = lockIdInput.getText().toString().trim();
        mobileNum = mobileInput.getText().toString().trim();
        inputCode = verCodeInput.getText().toString().trim();
        // The lock id must be exactly 15 digits, e.g. 123456789012345 passes while 14 digits or
        // any letter fails; every mismatch, not only an empty field, shows the same message.
        if (!lockId.matches(lockIdPattern))
            showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind,
                    R.string.GdActLockEditSerialNumberEmpty);
        else if (!mobileNum.matches("(\\+\\d+)?1[34578]\\d{9}$"))
            showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind,
                    R.string.GdActLoginErrAccount);
            // 输入框验证码为空
        else if (TextUtils.isEmpty(inputCode))
            showTopMessage(Type.ERROR, R.string.GdActUserCenterPWDFind,
                    R.string.GdActLoginErrCheckCodeMessage);
        else
            result = true;
        return result;
    }

    @Override
    protected boolean onCreateMenu(Menu menu)
    {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show)
    {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item)
    {
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.act_lock_admin_pwd_find;
    }

    @Override
    protected void initParams()
    {

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initView()
    {
        // The layout supplies its own header, so the base title bar is hidden.
        getTitleBar().setVisibility(View.GONE);
        lockIdInput = findView(R.id.mEtAdminPwdLockID);
        verCodeInput = findView(R.id.mEtAdminPwdVerCode);
        mobileInput = findView(R.id.mEtAdminPwdMobileNum);
        // The send-code button is kept in a field because the success branch of sendCheckCode
        // calls its countdown.
        sendCodeButton = findViewWithClick(R.id.mBtAdminPwdCode, clickListener);
        findViewWithClick(R.id.mEtAdminPwdOk, clickListener);
        // 设置扫一扫点击事件
        lockIdInput.setOnTouchListener(touchListener);
    }

    @Override
    protected void onBackAction()
    {
        // Back closes the screen with RESULT_FIRST_USER as the result code.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart()
    {
    }

    @Override
    protected void onActResume()
    {
    }

    @Override
    protected void onActPause()
    {
    }

    @Override
    protected void onActDestroy()
    {
    }

    @Override
    protected void onActRestart()
    {
    }

    @Override
    protected void onBusMessage(BusMessage message)
    {

    }

    @Override
    protected boolean onHandleMessage(Message msg)
    {
        return false;
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data)
    {
        // Only scanner results are handled; other request codes are ignored.
        switch (RfCxt.ReqCode.fromOrdinal(requestCode))
        {
            case Scaner:
                // The scanned text is taken only when resultCode is 0 and an Intent came back, and
                // is read from the "Data" extra; it is checked against the 15-digit pattern only
                // when OK is pressed.
                if (resultCode == 0)
                {
                    if (data != null)
                    {
                        lockIdInput.setText(data.getStringExtra("Data"));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> grant)
    {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> deny)
    {
    }

    @Override
    protected void onNetworkChanged(boolean connected)
    {
    }

    @Override
    protected View getLayoutView()
    {
        return null;
    }

    @Override
    protected void onActStop()
    {

    }
}
