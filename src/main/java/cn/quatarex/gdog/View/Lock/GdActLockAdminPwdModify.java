/*
 * Sets a new admin password for the lock whose id arrives in the "AdminLockId" extra, which
 * GdActLockAdminPwdFind sends after a successful check. initData reads that id, and the submit
 * button first runs validateInput, which fills newPwd and repeatPwd. Only then does it call
 * resetAdminPwd with the session token, a ten-character slice of the lock id and the new password.
 * On success it shows a message and closes itself one second later; known failure codes show
 * specific messages.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage.Type;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 门锁管理员密码修改
 */
public class GdActLockAdminPwdModify
    extends RfCompatAct
{
    // 管理员密码
    private XEditTextInput pwdInput;
    /**
     * Second password field, compared with pwdInput to catch typing mistakes.
     */
    private XEditTextInput pwdRepeatInput;

    /**
     * Lock id taken from the launching intent in initData; the submit request sends only a slice
     * of it.
     */
    private String lockId;
    // 新密码
    private String newPwd;
    // 重复输入的新密码
    private String repeatPwd;

    // 点击相应事件
    private OnClickListener submitClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The request goes out only after validateInput has filled newPwd; substring(4, 14)
            // sends the ten characters at indexes 4 to 13, so the 15-digit id 123456789012345 is
            // sent as 5678901234.
            if (validateInput())
            {
                // 提交完整数据之后再提交服务器重置门锁密码
                RetrofitHelper
                        .createApi(UserDoorApi.class)
                        .resetAdminPwd(SessionManager.getInstance(context)
                                .getToken(), lockId.substring(4, 14), newPwd)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new BaseSubscriber(context)
                        {
                            @Override
                            protected void OnError(Throwable e)
                            {
                                // Errors are only logged; the screen stays open so the user can
                                // submit again.
                                RfCxt.log(e.toString());
                            }

                            public void handleResult(BaseResult result)
                            {
                                // Each known failure code maps to its own message; unlisted codes
                                // show the system-error message.
                                switch (result.Code())
                                {
                                    case SUCCESS:
                                        showTopMessage(Type.SUCCESS, R.string.GdActLockAdminPwdModifyTitle, cn.quatarex.library.R.string.str_modify_success);
                                        // The finish is posted 1000 ms later on the activity
                                        // handler, leaving the success message on screen in the
                                        // meantime.
                                        getHandler().postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Closes with result code 0 when the delay ends.
                                                GdActLockAdminPwdModify.this.finishAct(0, true);
                                            }
                                        }, 1000);
                                        break;
                                    // token超时
                                    case TOKEN_TIMEOUT:
                                        // An expired token is handed to
                                        // ChatVoiceUtils.showTokenTimeout, with this screen's
                                        // title.
                                        cn.quatarex.gdog.common.ChatVoiceUtils.showTokenTimeout(GdActLockAdminPwdModify.this.context, getString(R.string.GdActLockAdminPwdModifyTitle));
                                        break;
                                    case DEVICE_TIMEOUT:
                                        showTopMessage(Type.ERROR, R.string.GdActLockAdminPwdModifyTitle, cn.quatarex.library.R.string.str_device_timeout);
                                        break;
                                    case DEVICE_BUSY:
                                        showTopMessage(Type.ERROR, R.string.GdActLockAdminPwdModifyTitle, cn.quatarex.library.R.string.str_device_busy);
                                        break;
                                    default:
                                        showTopMessage(Type.ERROR, R.string.GdActLockAdminPwdModifyTitle, cn.quatarex.library.R.string.str_system_error);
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
        }
    };

    /**
     * 校验输入是否正确
     */
    private boolean validateInput()
    {
        // result stays false unless both checks pass, and only the first failure is reported.
        boolean result = false;
        // 新密码
        newPwd = pwdInput.getText().toString().trim();
        // Both values are trimmed before checking, so surrounding spaces never make them differ.
        repeatPwd = pwdRepeatInput.getText().toString().trim();
        // 新密码须为6到8位数字
        if (!newPwd.matches("^[0-9]{6,8}$"))
            showTopMessage(Type.ERROR, R.string.GdActLockAdminPwdModifyTitle,
                    R.string.GdActLockAdminPwdModifyError);
        else if (!repeatPwd.equals(newPwd))
            showTopMessage(Type.ERROR, R.string.GdActLockAdminPwdModifyTitle,
                    R.string.GdActRegisterPwdRepeatDiff);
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
        return R.layout.act_lock_admin_pwd_modify;
    }

    @Override
    protected void initParams()
    {
    }

    /**
     * Reads the "AdminLockId" extra before the submit button can be used, since the request slices
     * this value.
     */
    @Override
    protected void initData()
    {
        // 从intent取得锁ID
        lockId = getIntent().getStringExtra("AdminLockId");
    }

    @Override
    protected void initView()
    {
        // The layout supplies its own header, so the base title bar is hidden.
        getTitleBar().setVisibility(View.GONE);
        pwdInput = findView(R.id.mEtAdminPwd);
        pwdRepeatInput = findView(R.id.mEtAdminPwdRepeat);
        // Only the submit button needs a listener; the two password fields are read when it is
        // clicked.
        findViewWithClick(R.id.mEtAdminPwdModifyOk, submitClickListener);
    }

    @Override
    protected void onBackAction()
    {
        // Back closes the screen with RESULT_FIRST_USER, unlike the 0 used after a successful
        // reset.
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
