/*
 * Shows five on/off switches for a lock member's rights and turns their states into
 * MemberPermission JSON of 1s and 0s. In New mode the OK button returns that JSON to the caller
 * under the "Permission" extra. In Modify mode the member from the intent preloads the switches,
 * and OK sends the new JSON straight to the server with the member's other stored details
 * unchanged. initData has to run before initView, because initView reads editModel and member to
 * decide whether to preload.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.Net.bean.lock.MemberPermission;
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
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActLockMemberPermission extends RfCompatAct {

    /**
     * Read from the intent's "MemberType" ordinal. It decides both the preload step and what the
     * OK button does.
     */
    private RfCxt.EditModel editModel;
    /**
     * Only loaded in Modify mode. In New mode it stays null, and only the Modify paths dereference
     * it.
     */
    private LockMember member;

    private SlideSwitch openDoorSwitch;
    private SlideSwitch remoteCallSwitch;
    private SlideSwitch messageCenterSwitch;
    private SlideSwitch exceptionPhotoSwitch;
    private SlideSwitch statusQuerySwitch;

    /**
     * One listener serves all five switch rows and the OK button. Clicking anywhere on a row flips
     * the switch inside it, so the row and the switch stay in step.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mLlSwitchOpenDoor:
                    openDoorSwitch.setState(!openDoorSwitch.isOpen());
                    break;

                case R.id.mLlSwitchRemoteCall:
                    remoteCallSwitch.setState(!remoteCallSwitch.isOpen());
                    break;

                case R.id.mLlSwitchMessageCenter:
                    messageCenterSwitch.setState(!messageCenterSwitch.isOpen());
                    break;

                case R.id.mLlSwitchExceptionPhoto:
                    exceptionPhotoSwitch.setState(!exceptionPhotoSwitch.isOpen());
                    break;

                case R.id.mLlStatusQuery:
                    statusQuerySwitch.setState(!statusQuerySwitch.isOpen());
                    break;

                case R.id.mBtPermissionOk:
                    // New mode returns the JSON without a network call. Any other mode saves it to
                    // the server first.
                    if (editModel == RfCxt.EditModel.New) {
                        finishWithPermission();
                    } else {
                        modifyPermission();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_member_permission;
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
        //  根据启动Activity的类型获取编辑模式和成员信息
        editModel = RfCxt.EditModel.fromOrdinal(getIntent().getIntExtra("MemberType", 0));
        if (editModel == RfCxt.EditModel.Modify) {
            member = getIntent().getParcelableExtra("MemberInfo");
        }
    }

    @Override
    protected void initView() {
        getActionButton().setVisibility(View.GONE);
        // The rows are bound before the switches are looked up, which works because the listener
        // only reads the switch fields when a click happens.
        findViewWithClick(R.id.mLlSwitchOpenDoor, switchClickListener);
        findViewWithClick(R.id.mLlSwitchRemoteCall, switchClickListener);
        findViewWithClick(R.id.mLlSwitchMessageCenter, switchClickListener);
        findViewWithClick(R.id.mLlSwitchExceptionPhoto, switchClickListener);
        findViewWithClick(R.id.mLlStatusQuery, switchClickListener);

        openDoorSwitch = findView(R.id.mSsOpenDoor);
        remoteCallSwitch = findView(R.id.mSsRemoteCall);
        messageCenterSwitch = findView(R.id.mSsMessageCenter);
        exceptionPhotoSwitch = findView(R.id.mSsExceptionPhoto);
        statusQuerySwitch = findView(R.id.mSsQueryStatus);
        findViewWithClick(R.id.mBtPermissionOk, switchClickListener);

        // Switches keep their layout defaults in New mode and are overwritten from the stored
        // permission only when editing.
        if (editModel == RfCxt.EditModel.Modify) {
            loadPermission();
        }
    }

    @Override
    protected void onBackAction() {
        // Backing out finishes with RESULT_FIRST_USER and attaches no permission extra.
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
    protected void onBusMessage(BusMessage busMessage) {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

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
    protected boolean onPrepareMenu(Menu menu, boolean isShow) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean isNetWorking) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    private void finishWithPermission() {
        String permissionJson = buildPermissionJson();
        Intent intent = new Intent();
        intent.putExtra("Permission", permissionJson);
        // The JSON travels back in the result intent, where the add screen picks it up in its
        // onActResult.
        finishAct(0, intent, true);
    }

    private String buildPermissionJson() {
        boolean openDoor = openDoorSwitch.isOpen();
        boolean remoteCall = remoteCallSwitch.isOpen();
        boolean messageCenter = messageCenterSwitch.isOpen();
        boolean exceptionPhoto = exceptionPhotoSwitch.isOpen();
        boolean lockStatus = statusQuerySwitch.isOpen();

        // Arguments follow the order open door, remote call, message center, exception photo,
        // status query, with 1 for on and 0 for off. For example, only open door and status query
        // on gives (1, 0, 0, 0, 1).
        MemberPermission memberPer = new MemberPermission((openDoor ? 1
                : 0), (remoteCall ? 1
                : 0), (messageCenter ? 1
                : 0), (exceptionPhoto ? 1
                : 0), (lockStatus ? 1
                : 0));
        return new Gson().toJson(memberPer);
    }

    private void loadPermission() {
        MemberPermission memberPer = member.Permission();
        // A null permission leaves all switches at their defaults. Any stored value other than 1
        // shows as off.
        if (memberPer != null) {
            openDoorSwitch.setState(memberPer.OpenDoor() == 1);
            remoteCallSwitch.setState(memberPer.RemoteCall() == 1);
            messageCenterSwitch.setState(memberPer.MessageCenter() == 1);
            exceptionPhotoSwitch.setState(memberPer.ExceptionPhoto() == 1);
            statusQuerySwitch.setState(memberPer.LockStatus() == 1);
        }
    }

    private void modifyPermission() {
        // Name and phone are resent from the loaded member, and the check code and match mode are
        // sent empty, so only the permission JSON built from the current switches changes.
        RetrofitHelper.createApi(LockMemberApi.class)
                .editMember(SessionManager.getInstance(context).getToken(),// token
                        SessionManager.getInstance(context).getLockItem().LockId(),// lockId
                        member.UserDoorRelationId(),// userDoorRelationId
                        member.MemberId(),// memberId
                        member.MemberName(),// memberName
                        member.MemberPhone(),// memberPhone
                        "",// checkCode
                        buildPermissionJson(),// permission
                        SessionManager.getInstance(context).getLockItem().DoorLockId(),// doorLockId
                        RfCxt.EditModel.Modify.ordinal(),// operType
                        "")// matchMode
                .compose(GdActLockMemberPermission.this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMemberEditTitle, cn.quatarex.library.R.string.str_modify_success);
                                //  延时返回
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishAct(0, true);
                                    }
                                }, 1000);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActLockMemberPermission.this.context, GdActLockMemberPermission.this.getString(R.string.GdActLockMemberEditTitle));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberEditTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }
}
