/*
 * Lets the user name a finger for a lock member and then asks the server to record a new finger
 * for that member on the session's current lock. The member and a gesture type come from the
 * launching intent. Tapping the name row or the name field opens a single-choice list from the
 * finger_name array, which fills the field. Tapping OK runs validateName, which stores the trimmed
 * name in a field, and then saveFinger, which sends the request and reacts to the result code.
 */
package cn.quatarex.gdog.View.Lock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 添加 锁成员指纹 视图
 */

@SuppressLint("CheckResult")
public class GdActAddLockFinger extends RfCompatAct {

    private LinearLayout fingerNameLayout;
    private AppCompatEditText fingerNameInput;
    private AppCompatTextView admitTipText;
    private AppCompatImageView admitStatusImage;
    private IconTextView fingerOkButton;
    private MaterialDialog fingerDialog;
    private LockMember member;
    /**
     * Holds the trimmed name that validateName stored. saveFinger reads it, so validation must run
     * first.
     */
    private String fingerName;
    //手势类型
    private int gestureType;

    @Override
    protected int getLayoutId() {
        return R.layout.act_add_lock_finger;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

        // "Data" must carry a LockMember. If it is missing, member stays null and saveFinger sends
        // nothing.
        member = this.getIntent().getParcelableExtra("Data");
        // A missing "GestureType" gives 0. The result handler compares this value with
        // GestureType.AddMember.ordinal().
        gestureType = this.getIntent().getIntExtra("GestureType", 0);
    }

    @Override
    protected void initView() {

        getTitleBar().setVisibility(View.GONE);
        // The layout and the edit text share one listener, so tapping either one opens the same
        // name picker.
        fingerNameLayout = findViewWithClick(R.id.mLlFingerName, fingerPickerClick);
        fingerNameInput = findViewWithClick(R.id.mEtFingerName, fingerPickerClick);
        admitTipText = findView(R.id.mTvAdmitTip);
        admitStatusImage = findView(R.id.mIvAdmitStatus);
        // The OK view is an IconTextView rather than a button. The click listener alone makes it
        // act as the submit control.
        fingerOkButton = findViewWithClick(R.id.mTvFingerOk, okClick);
    }

    @Override
    protected void onBackAction() {

        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * 点击 指纹名称
     */
    private View.OnClickListener fingerPickerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The dialog is built on the first tap and kept in a field. Later taps reopen it only
            // when it is not already on screen, so two copies never stack.
            if (fingerDialog == null) {

                // The dialog starts with -1 as the selected index, so no row is pre-checked.
                fingerDialog = new MaterialDialog.Builder(GdActAddLockFinger.this)
                        .items(R.array.finger_name)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // The array is read again from the same resource used to fill the
                                // dialog's items, so `which` indexes the tapped row's text. For
                                // example, tapping the third row writes fingerNames[2].
                                String[] fingerNames = getResources().getStringArray(R.array.finger_name);

                                fingerNameInput.setText(fingerNames[which]);
                                // Returning true accepts the choice in the dialog.
                                return true;
                            }
                        })
                        .show();

            } else if (!fingerDialog.isShowing()) {

                fingerDialog.show();
            }
        }
    };

    /**
     * 提交 返回
     */
    private View.OnClickListener okClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The request is sent only when validation passes. An empty name only shows an error
            // message.
            if (validateName()) {

                saveFinger();
            }
        }
    };

    /**
     * 验证 名称
     *
     * @return bool
     */
    private boolean validateName() {

        boolean isValidateFinger = true;

        // The text is trimmed first, so a name made only of spaces counts as empty.
        fingerName = fingerNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(fingerName)) {

            isValidateFinger = false;
            // The error is shown as a top message under this screen's title. fingerName keeps the
            // empty value.
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddLockFingerTitle, R.string.GdActAddLockFingerEmptyName);
        }
        return isValidateFinger;
    }

    /**
     * 保存 指纹
     */
    private void saveFinger() {

        // The tip text and image switch to the start state before any request is made. They stay
        // that way even when member is null and nothing is sent.
        admitTipText.setText(R.string.GdActAddLockFingerStart);
        admitStatusImage.setImageResource(R.mipmap.lock_finger_start);

        // With no member, the call is skipped silently and no message is shown.
        if (member != null) {

            // The request carries the session token, the current lock's LockId, the member's id
            // and name, the chosen finger name, the New edit mode and the lock's DoorLockId. It
            // runs on the io scheduler, delivers on the main thread, and is dropped when the
            // activity is destroyed, so its callbacks never touch destroyed views.
            RetrofitHelper.createApi(DeviceOrderApi.class)
                    .editFinger(SessionManager.getInstance(context).getToken(), SessionManager.getInstance(context).getLockItem().LockId(), member.MemberId(), "",
                            member.MemberName(), fingerName,
                            RfCxt.EditModel.New.ordinal(), SessionManager.getInstance(context).getLockItem().DoorLockId())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult>(context) {
                        @Override
                        protected void OnError(Throwable t) {

                            // A transport failure is only logged. The tip and image keep the start
                            // state and no message is shown.
                            RfCxt.log(t.toString());
                        }

                        @Override
                        public void onNext(BaseResult result) {

                            // A null result is ignored, which leaves the screen in the start
                            // state.
                            if (result != null) {
                                switch (result.Code()) {
                                    case SUCCESS:

                                        // When the screen was opened while adding a member, it
                                        // goes on to the finger manager with FingerType 1;
                                        // otherwise it calls finishAct(0, true).
                                        if (gestureType == LockMember.GestureType.AddMember.ordinal()) {

                                            Intent intent = new Intent(context, GdActLockFingerManager.class);
                                            intent.putExtra("Data", member);
                                            intent.putExtra("FingerType", 1);
                                            startAct(intent, false, RfCxt.ReqCode.Undefined.ordinal(), true);
                                        } else {
                                            finishAct(0, true);
                                        }
                                        break;
                                    // This code shows an error message but leaves the tip and
                                    // image in the start state.
                                    case FINGER_FULL:

                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddLockFingerTitle, R.string.GdActAddLockFingerFull);
                                        break;
                                    // An expired token is handed to ChatVoiceUtils with this
                                    // screen's title, rather than shown as a top message.
                                    case TOKEN_TIMEOUT:

                                        ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActAddLockFingerTitle));
                                        break;
                                    case DEVICE_TIMEOUT:

                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddLockFingerTitle, cn.quatarex.library.R.string.str_device_timeout);
                                        break;
                                    // Only the busy code also changes the tip text and image, here
                                    // to the busy state.
                                    case DEVICE_BUSY:

                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddLockFingerTitle, cn.quatarex.library.R.string.str_device_busy);
                                        admitTipText.setText(R.string.GdActAddLockFingerBusy);
                                        admitStatusImage.setImageResource(R.mipmap.lock_finger_busy);
                                        break;
                                    // Any code not listed above, including unknown ones, is
                                    // reported as a system error.
                                    default:

                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActAddLockFingerTitle, cn.quatarex.library.R.string.str_system_error);
                                        break;
                                }
                            }
                        }
                    });
        }
    }
}
