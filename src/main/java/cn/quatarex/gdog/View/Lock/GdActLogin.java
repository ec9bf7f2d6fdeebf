/*
 * Runs the login screen: it restores a saved account and password, checks what the user types, and
 * sends a login request. On success it saves the account record, starts the session, optionally
 * registers for push and opens the main screen. initData reads the stored UsrCfg and intent extras
 * and picks the push channel. initView binds widgets and then calls fillSavedLogin, which may call
 * doLogin straight away. doLogin validates input locally before any network call, and the server's
 * reply decides whether the check-code row is shown for the next attempt. requestCheckCode asks
 * the server to send that code.
 */
package cn.quatarex.gdog.View.Lock;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatarex.gdog.Model.Push.PushPlatform;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Daemon.DaemonHelper;
import cn.quatarex.library.Native.RfNativeApi;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Utils.DeviceInfo;
import cn.quatarex.library.Utils.ContextProvider;
import cn.quatarex.library.Utils.RegexUtils;
import com.daimajia.androidanimations.library.Techniques;
import cn.quatarex.library.Widget.CountDownButton;
import cn.quatarex.library.Widget.XEdit.OnXTextChangeListener;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 界面：登录
 */
public class GdActLogin extends RfCompatAct {


    private Button btCommit;
    private XEditTextInput etAccount;
    private XEditTextInput etPassw;
    private AppCompatCheckBox cbRemPwd;
    private AppCompatEditText etCheckCode;
    private IconTextView tvForgotPassw;
    private IconTextView tvRegister;
    private AppCompatCheckBox cbAutoLogin;
    private CountDownButton btCheckCode;
    private RelativeLayout rlCheckCode;

    /**
     * Set only by validatePhone, from the trimmed account text, and sent to the check-code
     * request.
     */
    private String phone;//手机号码
    /**
     * Stored account settings from the session, read in initData and used by fillSavedLogin to
     * pre-fill the form.
     */
    private UsrCfg usrCfg;
    /**
     * Read from the intent extra keyed by the AutoLogin request code name, defaulting to false;
     * when true, fillSavedLogin submits the form at once.
     */
    private boolean autoLoginRequested;
    /**
     * Time of the last back press in milliseconds, compared against a 2000 ms window in
     * onBackAction.
     */
    private long lastBackPressTime;
    /**
     * Account passed in the "UserName" extra; when non-empty it replaces the stored account in the
     * form.
     */
    private String userName;
    /**
     * AES-encrypted copy of the typed password, passed to saveLoginResult on success. If
     * encryption throws, it keeps its previous value, which is empty on a first attempt.
     */
    private String encryptedPassw = "";
    /**
     * Holds the typed plain password while doLogin validates and encrypts it, and is then
     * overwritten with its MD5 digest, which is what the login request sends.
     */
    private String hashedPassw;

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onActStart() {

    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        //获取本地数据存储的用户名和密码
        usrCfg = SessionManager.getInstance(context).getUserConfig();
        autoLoginRequested = getIntent().getBooleanExtra(RfCxt.ReqCode.AutoLogin.name(), false);
        userName = getIntent().getStringExtra("UserName");
        //判断机型
        RfCxt.log(new String[]{"model:" + Build.MODEL});
        RfCxt.log(new String[]{"manufacturer:" + Build.MANUFACTURER});

        // Maps the device manufacturer to a PushPlatform channel and stores its ordinal;
        // registerPush later sends that ordinal to the server.
        SessionManager.getInstance(this).setPushChannel(PushPlatform.Channel.fromName(Build.MANUFACTURER).ordinal());
    }

    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);
        getTopBarLine().setVisibility(View.GONE);

        etAccount = findView(R.id.actLoginMedAcount);
        etPassw = findView(R.id.actLoginMedPassw);
        cbRemPwd = findView(R.id.mCbLoginRemPwd);
        cbAutoLogin = findView(R.id.mCbLoginAuto);

        rlCheckCode = findView(R.id.mRlLoginCheckCode);
        etCheckCode = findView(R.id.mEtLoginCheckCode);
        btCheckCode = findViewWithClick(R.id.mBtLoginCheckCode, clickListener);
        btCommit = findViewWithClick(R.id.actLoginBtnCommit, clickListener);
        tvForgotPassw = findViewWithClick(R.id.actLoginTvForgotPassw, clickListener);
        tvRegister = findView(R.id.actLoginTvRegister);

        etAccount.setOnEditorActionListener(editorActionListener);
        etPassw.setOnEditorActionListener(editorActionListener);
        etAccount.setOnXTextChangeListener(textChangeListener);
        btCommit.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),
                R.color.selector_csl_commit_btn));
        tvForgotPassw.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),
                R.color.selector_csl_commit_btn));
        //注册用户
        tvRegister.setOnClickListener(clickListener);
        tvRegister.setTextColor(ContextCompat.getColorStateList(getApplicationContext(),
                R.color.selector_csl_commit_btn));
        cbAutoLogin.setOnCheckedChangeListener(checkedChangeListener);

        // Runs last in initView because it writes into the widgets and listeners bound above;
        // checking cbAutoLogin here also fires checkedChangeListener.
        fillSavedLogin();
    }


    @Override
    protected void onBackAction() {
        // Double-press to exit: a first press, or any press more than 2000 ms after the previous
        // one, only records the time and shows a warning. For example, presses at 0 ms and 1500 ms
        // exit, while presses at 0 ms and 2500 ms just show the warning twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showTopMessage(TopMessage.Type.WARNING, getString(cn.quatarex.library.R.string.str_global_tip),
                    getString(cn.quatarex.library.R.string.pressAgainToExit));
        } else {
            // Stops the background daemon before exiting the app with code 0.
            DaemonHelper.stop(this);
            exitApp(0);
        }
    }

    /**
     * Builds the intent for the forgot-password and register screens. A null class gives an intent
     * with no target component. The current account and password text are passed untrimmed as
     * "Phone" and "Passw".
     */
    private Intent createIntent(Class<?> cls) {
        Intent intent;
        if (null == cls) {
            intent = new Intent();
        } else {
            intent = new Intent(getApplicationContext(), cls);
        }

        intent.putExtra("Phone", etAccount.getText().toString());
        intent.putExtra("Passw", etPassw.getText().toString());
        return intent;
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
    protected void onBusMessage(BusMessage event) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // Request codes are enum ordinals, so the value passed to startAct must map back to the
        // same enum constant here.
        RfCxt.ReqCode reqCode = RfCxt.ReqCode.fromOrdinal(requestCode);
        switch (reqCode) {
            //用户注册完之后跳转回登陆页面，
            case Regsiter:
                // Only a cancelled result that carries data counts: the password is cleared and
                // the returned "Phone" replaces the account.
                if (resultCode == RESULT_CANCELED && data != null) {
                    etPassw.setText("");
                    String phone = data.getStringExtra("Phone");
                    etAccount.setText(phone);
                }
                break;
            //忘记密码后跳转回登陆页面，清空密码并填入手机号
            case ForgotPassw:
                if (resultCode == RESULT_CANCELED && data != null) {
                    etPassw.setText("");
                    String phone = data.getStringExtra("Phone");
                    etAccount.setText(phone);
                }
                break;
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    //设备码
    private void loadDeviceCode() {
        String imei = DeviceInfo.getDeviceId(this);
        RfCxt.log(new String[]{"getImei:" + imei});
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getMacAddress(this);
            SessionManager.getInstance(this).setDeviceCode(imei);
        } else {
            SessionManager.getInstance(this).setDeviceCode(imei);
        }
    }


    /**
     * One listener shared by the check-code button, the commit button, the forgot-password link
     * and the register link, dispatching on view id. Both links open their screen for a result,
     * which onActResult handles.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBtLoginCheckCode:
                    requestCheckCode();
                    break;
                case R.id.actLoginBtnCommit:
                    doLogin();
                    break;
                case R.id.actLoginTvForgotPassw:
                    startAct(createIntent(GdActForgotPassw.class), true, RfCxt.ReqCode.ForgotPassw.ordinal(), true);
                    break;
                case R.id.actLoginTvRegister:
                    startAct(createIntent(GdActRegister.class), true, RfCxt.ReqCode.Regsiter.ordinal(), true);
                    break;
                default:
                    break;
            }
        }
    };

    //监听
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return false;
        }
    };

    /**
     * 勾选之后，相当于是记住用户了。
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking auto-login forces remember-password on, because auto-login needs the saved
            // password. Unchecking auto-login leaves remember-password as it is.
            if (isChecked) {
                cbRemPwd.setChecked(true);
            }
        }
    };

    private void fillSavedLogin() {

        // The stored account is written first so that a non-empty "UserName" extra, applied below,
        // wins over it.
        if (!TextUtils.isEmpty(usrCfg.UsrId())) {
            etAccount.setText(usrCfg.UsrId());
        }

        // The saved password is AES-decrypted with the key from RfNativeApi, the same key doLogin
        // uses to encrypt it. If decryption fails, the password field stays empty and the method
        // carries on.
        if (usrCfg.RememberPwd() && !TextUtils.isEmpty(usrCfg.PassW())) {
            try {
                String plainPwd = CryptoUtils.AesCrypto.decrypt(RfNativeApi.getCryptKey(), usrCfg.PassW());
                etPassw.setText(plainPwd);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }

        // Remember-password is set before auto-login because a checked auto-login turns
        // remember-password back on through checkedChangeListener, even when the stored flag is
        // false.
        cbRemPwd.setChecked(usrCfg.RememberPwd());
        cbAutoLogin.setChecked(usrCfg.AutoLogin());

        if (!TextUtils.isEmpty(userName)) {
            etAccount.setText(userName);
        }

        // Runs only after the fields are filled, so an auto-login validates and sends the restored
        // account and password.
        if (autoLoginRequested) {
            doLogin();
        }
    }

    private OnXTextChangeListener textChangeListener = new OnXTextChangeListener() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the account also clears the password and unchecks both boxes, so saved
            // credentials are not kept for an empty account.
            if (TextUtils.isEmpty(s.toString())) {
                etPassw.setText("");
                cbRemPwd.setChecked(false);
                cbAutoLogin.setChecked(false);
            }
        }
    };


    /**
     * Validates in a fixed order: account, then password, then the check code when its row is
     * shown. The first failure shakes the matching view for 700 ms and shows the error once the
     * shake ends; nothing is sent. Only when all checks pass does it encrypt and hash the
     * password, make sure a device code exists and send the request.
     */
    private void doLogin() {
        final String account = etAccount.getText().toString();
        // Despite the field name, this still holds the plain typed password until the MD5 step
        // below.
        hashedPassw = etPassw.getText().toString();
        String szCode = etCheckCode.getText().toString();
        // The account must end in a mobile number: 1, then one of 3, 4, 5, 7 or 8, then nine more
        // digits, with an optional leading + and country digits. "13812345678" passes;
        // "16012345678" fails on the 6.
        String regAccount = "(\\+\\d+)?1[34578]\\d{9}$";
        if (!RegexUtils.matches(regAccount, account)) {
            cn.quatarex.library.View.Anim.androidanimations.ViewAnimations.with(Techniques.Shake)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginErrAccount);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .duration(700)
                    .playOn(etAccount);
        } else if (!RegexUtils.matches("^[a-zA-Z0-9]{6,12}$", hashedPassw)) {
            // Reached when the password is not 6 to 12 ASCII letters or digits; for example,
            // "abc12" fails for having only 5 characters.
            cn.quatarex.library.View.Anim.androidanimations.ViewAnimations.with(Techniques.Shake)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginErrPassw);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .duration(700)
                    .playOn(etPassw);

        } else {
            if (rlCheckCode.isShown()) {//如果是6个数字，则登陆，验证码由服务器校验。
                if (!RegexUtils.matches("^[0-9]{6}$", szCode)) {
                    // The code row only appears after a NEED_CHECKCODE reply, and then exactly six
                    // digits are required; "12345" is rejected here and never sent.
                    cn.quatarex.library.View.Anim.androidanimations.ViewAnimations.with(Techniques.Shake)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginErrCheckCodeMessage);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .duration(700)
                            .playOn(rlCheckCode);
                    // The return skips the request; the account and password failures above reach
                    // the same result because the request sits in the final else.
                    return;
                }
            }
            // Encryption happens before hashing because both start from the plain password: the
            // encrypted form is kept locally for remember-password, and the MD5 form is sent to
            // the server.
            try {
                encryptedPassw = CryptoUtils.AesCrypto.encrypt(RfNativeApi.getCryptKey(), hashedPassw);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            //把输入的密码点MD5加密
            hashedPassw = CryptoUtils.Md5Utils.getStringMd5(hashedPassw);
            // Device code lookup has three levels: the session value, then the "DeviceCode" string
            // cached through ContextProvider, then a fresh read through loadDeviceCode, which is
            // also written to the cache for later launches.
            if (TextUtils.isEmpty(SessionManager.getInstance(context).getDeviceCode())) {
                String cacheCode = ContextProvider.getInstance(context).getString("DeviceCode", "");
                if (TextUtils.isEmpty(cacheCode)) {
                    loadDeviceCode();
                    ContextProvider.getInstance(getApplicationContext()).putString("DeviceCode",
                            SessionManager.getInstance(GdActLogin.this).getDeviceCode());
                } else {
                    SessionManager.getInstance(context).setDeviceCode(cacheCode);
                }
            }
            // Work runs on the IO scheduler and results arrive on the main thread. bindUntilEvent
            // ends the subscription when the activity is destroyed, so a late reply does not touch
            // the UI.
            RetrofitHelper.createApi(UserApi.class)
                    .login(account, hashedPassw, SessionManager.getInstance(context).getDeviceCode(), szCode, "Android", DeviceInfo.getAndroidVersion())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<LoginResult>>(context) {
                        @Override
                        protected void OnError(Throwable e) {
                            RfCxt.log(new String[]{e.toString()});
                        }

                        @Override
                        public void onNext(BaseResult<LoginResult> result) {
                            // Every reply code other than SUCCESS keeps the user on this screen
                            // with an error message shown through the activity handler.
                            switch (result.Code()) {
                                case SUCCESS:
                                    LoginResult loginResult = result.Data();
                                    // Uses the account captured when the request was sent, not
                                    // whatever the field holds by the time the reply arrives.
                                    saveLoginResult(account, encryptedPassw, loginResult);
                                    break;
                                case USER_PWD_ERROR:
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginPwdError);
                                        }
                                    });
                                    break;
                                case NEED_CHECKCODE:
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginNewDevice);
                                            // Showing the row makes the next doLogin require a
                                            // six-digit code, which is then sent as szCode.
                                            rlCheckCode.setVisibility(View.VISIBLE);//显示验证码
                                        }
                                    });
                                    break;
                                case CHECKCODE_ERROR:
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginCodeError);
                                        }
                                    });
                                    break;
                                default:
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, cn.quatarex.library.R.string.str_global_reqfail);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Stores the login as the UsrCfg row matched on usrid, inserting a new row or updating the
     * existing one with the same fields. It then sets up the session: config, locked flag, token
     * and the full LoginResult. It registers for push and opens the main screen.
     */
    private void saveLoginResult(String currentAccount, String encryptedPassw, LoginResult loginResult) {
        // A null result means this account has never logged in on the device, so a new row is
        // created below.
        UsrCfg usrCfg = DataSupport.where("usrid = ? ", currentAccount).findFirst(UsrCfg.class);

        if (null == usrCfg) {
            usrCfg = new UsrCfg();
            usrCfg.UsrId(currentAccount);
            usrCfg.PassW(encryptedPassw);
            usrCfg.AutoLogin(cbAutoLogin.isChecked());
            usrCfg.RememberPwd(cbRemPwd.isChecked());
            usrCfg.Time(RfCxt.DateUtil.format(new Date()));
            usrCfg.ServiceId(loginResult.UserId());
            usrCfg.save();
        } else {
            usrCfg.UsrId(currentAccount);
            usrCfg.PassW(encryptedPassw);
            usrCfg.AutoLogin(cbAutoLogin.isChecked());
            usrCfg.RememberPwd(cbRemPwd.isChecked());
            usrCfg.Time(RfCxt.DateUtil.format(new Date()));
            usrCfg.ServiceId(loginResult.UserId());
            usrCfg.saveOrUpdate("usrid = ? ", currentAccount);
        }
        // The token is stored before registerPush runs, because that call reads it back from the
        // session.
        SessionManager.getInstance(getApplicationContext()).setUserConfig(usrCfg);
        SessionManager.getInstance(context).setLocked(true);
        SessionManager.getInstance(context).setToken(loginResult.Token());
        SessionManager.getInstance(context).setLoginResult(loginResult);

        String szPushId = SessionManager.getInstance(context).getPushToken();
        // Push registration is skipped while no push token is known; the main screen opens either
        // way.
        if(!TextUtils.isEmpty(szPushId)){
            registerPush(currentAccount, szPushId);
        }

        Intent intent = new Intent(context, GdActMain.class);
        startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal());
    }

    /**
     * Does nothing beyond showing an error when validatePhone fails. On SUCCESS the button starts
     * its countdown, and an unregistered number gets its own message.
     */
    private void requestCheckCode() {
        if (validatePhone()) {
            RetrofitHelper.createApi(UserApi.class)
                    .getCheckCode(phone, "1")
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<CheckCodeResult>>(context) {
                        @Override
                        protected void OnError(Throwable e) {
                            RfCxt.log(new String[]{e.toString()});
                        }

                        @Override
                        public void onNext(BaseResult<CheckCodeResult> result) {
                            switch (result.Code()) {
                                case SUCCESS:
                                    btCheckCode.startCountDown();
                                    break;
                                case PHONE_UNREGISTER://手机号码未注册
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginUserUnRegister);
                                    break;
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, cn.quatarex.library.R.string.str_global_reqfail);
                                    break;
                            }
                        }
                    });
        }
    }

    //注册推送
    private void registerPush(String currentAccount, String pushId) {
        // Sends the session token, account, push ID, the Android platform ordinal and the channel
        // ordinal stored in initData. The reply code is only logged, so a failure here does not
        // affect login.
        RetrofitHelper.createApi(LockMemberApi.class)
                .updatePushId(SessionManager.getInstance(context).getToken(), currentAccount, pushId, PushPlatform.Platform.android.ordinal(), SessionManager.getInstance(context).getPushChannel())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context, false) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(new String[]{e.toString()});
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        RfCxt.log(new String[]{result.Code().toString()});
                    }
                });
    }

    //验证手机号码
    private boolean validatePhone() {
        // Unlike doLogin, this trims the account before matching. String.matches needs the whole
        // string to match, so " 13812345678" passes here once trimmed.
        boolean valid = true;
        phone = etAccount.getText().toString().trim();

        if (!phone.matches("(\\+\\d+)?1[34578]\\d{9}$")) {
            valid = false;
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLoginTitle, R.string.GdActLoginErrAccount);
        }
        return valid;
    }

}
