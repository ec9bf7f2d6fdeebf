/*
 * Shows and edits the push-notification flags for the lock currently held by SessionManager.
 * initView wires the row clicks and the master switch, then loads the stored flags from
 * LockMemberApi and copies them onto six SlideSwitch views, where 1 means on and anything else
 * means off. The loaded PushSetting object is kept in a field and is the same object that is later
 * changed and sent back. Saving needs it, so a save pressed before a successful load first loads
 * and then saves. A successful save shows a message and closes the screen one second later.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.bean.lock.PushSetting;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 锁-推送设置
 */
public class GdActPushSetting extends RfCompatAct {
    /**
     * Holds the five per-event rows. switchListener shows it only while the allow-push switch is
     * open.
     */
    private LinearLayout itemsLayout;
    private SlideSwitch allowPushSwitch;
    private SlideSwitch openDoorSwitch;
    private SlideSwitch closeDoorSwitch;
    private SlideSwitch remoteCallSwitch;
    private SlideSwitch errorPhoneSwitch;
    private SlideSwitch callPoliceSwitch;
    /**
     * Server copy of the settings. It is null until a load returns SUCCESS with non-null Data, and
     * saveSetting writes into this same object, so it must be non-null before saving.
     */
    private PushSetting pushSetting;
    /**
     * Each row toggles its own switch, so the whole row is tappable. The allow-push row uses the
     * two-argument setState, the same form showSetting uses for that switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mLlAllowPush:
                    // 允许推送
                    allowPushSwitch.setState(!allowPushSwitch.isOpen(), true);
                    break;
                case R.id.mLlOpenDoor:
                    // 开门通知
                    openDoorSwitch.setState(!openDoorSwitch.isOpen());
                    break;
                case R.id.mLlCloseDoor:
                    // 关门通知
                    closeDoorSwitch.setState(!closeDoorSwitch.isOpen());
                    break;
                case R.id.mLlRemoteCall:
                    // 远程呼叫通知
                    remoteCallSwitch.setState(!remoteCallSwitch.isOpen());
                    break;
                case R.id.mLlErrorPhone:
                    // 错误报警次数通知
                    errorPhoneSwitch.setState(!errorPhoneSwitch.isOpen());
                    break;
                case R.id.mLlCallPolice:
                    // 报警通知
                    callPoliceSwitch.setState(!callPoliceSwitch.isOpen());
                    break;
                case R.id.mPushSettingOk:
                    // 保存，尚未加载设置时先加载再保存
                    if (pushSetting != null) {
                        saveSetting();
                    } else {
                        loadSetting(true);
                    }
                    break;
            }
        }
    };
    /**
     * Registered only on allowPushSwitch in initView, so the other five switches never reach these
     * callbacks and only mSwitchAllowPush is matched.
     */
    private SlideSwitch.SlideListener switchListener = new SlideSwitch.SlideListener() {
        @Override
        public void onOpen(SlideSwitch slideSwitch) {
            switch (slideSwitch.getId()) {
                case R.id.mSwitchAllowPush:
                    // 允许推送
                    itemsLayout.setVisibility(slideSwitch.isOpen() ? View.VISIBLE : View.GONE);
                    // Opening the master switch always turns every event back on and discards
                    // earlier choices. For example, turning push off and on again leaves all five
                    // on, even if open-door had been off.
                    if (slideSwitch.isOpen()) {
                        // 打开允许推送时，其余开关自动设为开启
                        openDoorSwitch.setState(true);
                        closeDoorSwitch.setState(true);
                        remoteCallSwitch.setState(true);
                        errorPhoneSwitch.setState(true);
                        callPoliceSwitch.setState(true);
                    }
                    break;
            }
        }

        @Override
        public void onClose(SlideSwitch slideSwitch) {
            switch (slideSwitch.getId()) {
                case R.id.mSwitchAllowPush:
                    // Closing only hides the rows and leaves the child switches as they were.
                    // saveSetting still sends 0 for all of them while the master switch is closed.
                    itemsLayout.setVisibility(slideSwitch.isOpen() ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {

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
        return false;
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
        return R.layout.act_push_setting;
    }

    @Override
    protected void initView() {
        // The shared action button is hidden, so saving goes only through the mPushSettingOk view.
        getActionButton().setVisibility(View.GONE);

        findViewWithClick(R.id.mLlAllowPush, clickListener);
        findViewWithClick(R.id.mLlOpenDoor, clickListener);
        findViewWithClick(R.id.mLlCloseDoor, clickListener);
        findViewWithClick(R.id.mLlRemoteCall, clickListener);
        findViewWithClick(R.id.mLlErrorPhone, clickListener);
        findViewWithClick(R.id.mLlCallPolice, clickListener);

        itemsLayout = findView(R.id.mLlItems);
        allowPushSwitch = findView(R.id.mSwitchAllowPush);
        openDoorSwitch = findView(R.id.mSwitchOpenDoor);
        closeDoorSwitch = findView(R.id.mSwitchCloseDoor);
        remoteCallSwitch = findView(R.id.mSwitchRemoteCall);
        errorPhoneSwitch = findView(R.id.mSwitchErrorPhone);
        callPoliceSwitch = findView(R.id.mSwitchCallPolice);
        findViewWithClick(R.id.mPushSettingOk, clickListener);

        allowPushSwitch.setSlideListener(switchListener);

        // A plain load: on success the server values are shown, not saved.
        loadSetting(false);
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
        // Back finishes with RESULT_FIRST_USER, the same code the successful save uses after its
        // delay.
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

    /**
     * 显示推送设置
     */
    private void showSetting(PushSetting pushSetting) {
        // Only the value 1 turns a switch on. 0 or any other number shows it as off.
        allowPushSwitch.setState(pushSetting.Push() == 1, true);
        openDoorSwitch.setState(pushSetting.IsOpenDoor() == 1);
        closeDoorSwitch.setState(pushSetting.IsCloseDoor() == 1);
        remoteCallSwitch.setState(pushSetting.IsRemoteCall() == 1);
        errorPhoneSwitch.setState(pushSetting.IsErrorPhone() == 1);
        callPoliceSwitch.setState(pushSetting.IsCallPolice() == 1);
    }

    /**
     * Fetches the settings using the session token and the current lock's LockId and DoorLockId.
     * The request runs on the io scheduler and results arrive on the main thread, so switch
     * updates happen on the UI thread. bindUntilEvent(DESTROY) ends the subscription when the
     * activity is destroyed, and isSaveAfterLoaded chooses between showing and saving the result.
     */
    private void loadSetting(final boolean isSaveAfterLoaded) {
        RetrofitHelper
                .createApi(LockMemberApi.class)
                .getPushSetting(SessionManager
                        .getInstance(context).getToken(), SessionManager.getInstance(context).getLockItem().LockId(), SessionManager
                        .getInstance(context).getLockItem().DoorLockId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread() )
                .subscribeOn(Schedulers
                        .io())
                .subscribe(new BaseSubscriber<BaseResult<PushSetting>>
                        (context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // Failures are only logged. pushSetting keeps its old value, so if it was
                        // still null the next save press tries the load again.
                        RfCxt.log( e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<PushSetting>
                                               pushSettingBaseResult) {
                        handleResult(pushSettingBaseResult);
                    }

                    public void handleResult(BaseResult<PushSetting>
                                                     pushSettingBaseResult) {
                        if
                                (pushSettingBaseResult != null) {
                            switch (pushSettingBaseResult.Code()) {
                                case SUCCESS:
                                    // The value is stored even when it is null, so null Data
                                    // clears any earlier copy and the next save reloads.
                                    pushSetting = pushSettingBaseResult.Data();
                                    if (pushSetting != null) {
                                        // A save waiting for this load sends the switches as the
                                        // user set them; only a plain load shows the server's.
                                        if (isSaveAfterLoaded) {
                                            saveSetting();
                                        } else {
                                            showSetting(pushSetting);
                                        }
                                    }
                                    break;
                                case TOKEN_TIMEOUT:
                                    // An expired token is reported through ChatVoiceUtils with
                                    // this screen's title, and the settings are neither shown nor
                                    // saved.
                                    ChatVoiceUtils.showTokenTimeout
                                            (GdActPushSetting.this.context, getString(R.string.GdActLockMoreFunPushCfg));
                                    break;
                                default:
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunPushCfg, cn.quatarex.library.R.string.str_system_error);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 保存推送设置
     */
    private void saveSetting() {
        // Both callers make sure pushSetting is non-null. With the master switch open, each flag
        // follows its switch: open-door off and the rest on gives Push 1, IsOpenDoor 0 and the
        // other four 1. With it closed, every flag is 0 whatever the children show.
        if (allowPushSwitch.isOpen()) {
            pushSetting.Push(1);
            pushSetting.IsCallPolice(callPoliceSwitch.isOpen() ? 1 : 0);
            pushSetting.IsCloseDoor(closeDoorSwitch.isOpen() ? 1 : 0);
            pushSetting.IsRemoteCall(remoteCallSwitch.isOpen() ? 1 : 0);
            pushSetting.IsOpenDoor(openDoorSwitch.isOpen() ? 1 : 0);
            pushSetting.IsErrorPhone(errorPhoneSwitch.isOpen() ? 1 : 0);
        } else {
            pushSetting.Push(0);
            pushSetting.IsCallPolice(0);
            pushSetting.IsCloseDoor(0);
            pushSetting.IsRemoteCall(0);
            pushSetting.IsOpenDoor(0);
            pushSetting.IsErrorPhone(0);
        }

        // Only fields marked with @Expose go into the JSON argument. Id and Push are also passed
        // as separate request arguments.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        RetrofitHelper
                .createApi(LockMemberApi.class)
                .pushSetting(SessionManager.getInstance(context).getToken(), SessionManager
                        .getInstance(context).getLockItem().LockId(), SessionManager.getInstance(context).getLockItem().DoorLockId(), pushSetting
                        .Id(), pushSetting.Push(), gson.toJson(pushSetting))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread() )
                .subscribeOn(Schedulers
                        .io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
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
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMoreFunPushCfg,
                                        cn.quatarex.library.R.string.str_modify_success);
                                // The success message is shown first, and the screen closes after
                                // a 1000 ms delay posted on the activity's handler.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct(RESULT_FIRST_USER, true);
                                    }
                                }, 1000);
                                break;
                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActPushSetting.this.context, getString(R.string.GdActLockMoreFunPushCfg));
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR,
                                        R.string.GdActLockMoreFunPushCfg, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
}
