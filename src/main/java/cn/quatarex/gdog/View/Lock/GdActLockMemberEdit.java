/*
 * Adds a new lock member or edits an existing one through LockMemberApi.editMember. The intent
 * extra "MemberType" picks the mode in initParams. initData then decides whether a phone
 * verification code is required, and initView shows or hides the code row, the contacts button and
 * the permission row to match. When a code is required, a successful code request sets
 * checkCodeSent, which unlocks the permission screen and submission. The permission screen returns
 * its JSON through onActResult. submit validates the fields into shared fields and then calls
 * addMember or modifyMember, whose server replies are handled on the main thread.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.Net.bean.lock.MemberPermission;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.CountDownButton;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.contactpicker.ui.ContactPickerActivity;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GdActLockMemberEdit extends RfCompatAct {

    private XEditTextInput nameInput;
    private XEditTextInput phoneInput;
    private XEditTextInput verCodeInput;
    private CountDownButton checkCodeButton;
    private IconTextView okIcon;
    private LinearLayout permissionLayout;

    /**
     * These three are written by validateInput from the trimmed input fields. addMember sends
     * them, while modifyMember reads the name and phone from the inputs directly.
     */
    private String memberName;
    private String memberPhone;
    /**
     * checkPhoneValid stores the phone text here and validateInput later overwrites it with the
     * code field, so its content depends on which of the two ran last.
     */
    private String verCode;

    private AppCompatImageView addContactsIcon;

    // 获取到锁成员信息
    private LockMember member;

    /**
     * Permission JSON sent to the server. It starts empty and is set from the existing member in
     * initData, or chosen in validateInput when the phone field is enabled and filled.
     */
    private String permissionJson = "";
    /**
     * Decided once in initParams. Every later branch between adding and modifying reads this
     * field.
     */
    private RfCxt.EditModel editModel;

    private LinearLayout checkCodeLayout;

    private View divider;

    /**
     * Set by initData and read only by initView to show the code row or to lock the phone field.
     */
    private boolean needCheckCode;
    /**
     * Set only by onActResult from the permission screen's "Permission" extra. When it is still
     * empty, validateInput falls back to an all-zero permission.
     */
    private String selectedPermissionJson;

    /**
     * Stays empty except for an existing member with no phone, where initData sets "Match". Both
     * addMember and modifyMember send it unchanged.
     */
    private String matchMode = "";

    // 是否已成功获取验证码
    private boolean checkCodeSent = false;


    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_member_edit;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {
        //  根据启动Activity的类型初始化标题和控件
        editModel = RfCxt.EditModel.fromOrdinal(getIntent().getIntExtra("MemberType", 0));
        // The title is posted to the handler rather than set here, so it is applied after the
        // current call returns.
        if (editModel == RfCxt.EditModel.New) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getToolbar().setTitle(R.string.GdActLockMemberAddTitle);
                }
            });
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getToolbar().setTitle(R.string.GdActLockMemberEditTitle);
                }
            });
            // The Parcelable member is loaded only when not in New mode. Code in initData and
            // initView then dereferences it in that mode.
            member = getIntent().getParcelableExtra("MemberInfo");
        }
    }

    @Override
    protected void initData() {
        //  是否需要检测输入的电话号码
        boolean isNewMember = editModel == RfCxt.EditModel.New;
        if (isNewMember) {
            needCheckCode = true;
        } else {
            // A member who already has a phone keeps it, so no code is needed and the current
            // permissions are serialized up front to be sent back unchanged.
            if (member.MemberPhone() != null) {
                needCheckCode = false;
                permissionJson = new Gson().toJson(member.Permission());
            } else {
                // 成员的电话号码为空，需要检测验证码
                matchMode = "Match";
                needCheckCode = true;
            }
        }
    }

    @Override
    protected void initView() {
        getActionButton().setVisibility(View.GONE);
        nameInput = findView(R.id.mEtMemberName);
        phoneInput = findView(R.id.mEtMemberPhone);
        verCodeInput = findView(R.id.mEtMemberVerCode);
        checkCodeLayout = findView(R.id.mLlMemberCheckCode);
        divider = findView(R.id.mLine);
        addContactsIcon = findViewWithClick(R.id.mIvAddContacts, contactsClickListener);
        addContactsIcon.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons
                .mdi_account_plus)
                .colorRes(cn.quatarex.library.R.color.colorPrimaryDark)
                .actionBarSize());
        // The contacts picker is offered only when the phone can still be entered. Otherwise the
        // icon keeps the visibility set by the layout.
        if (editModel == RfCxt.EditModel.New || member.MemberPhone() == null) {
            addContactsIcon.setVisibility(View.VISIBLE);
        }
        checkCodeButton = findViewWithClick(R.id.mBtMemberCheckCode, checkCodeClickListener);
        permissionLayout = findViewWithClick(R.id.mLlPermission, permissionClickListener);
        okIcon = findViewWithClick(R.id.mTvMemberOk, submitClickListener);
        nameInput.setOnEditorActionListener(editorActionListener);
        phoneInput.setOnEditorActionListener(editorActionListener);
        verCodeInput.setOnEditorActionListener(editorActionListener);
        if (needCheckCode) {
            checkCodeLayout.setVisibility(View.VISIBLE);
        } else {
            // The phone field is disabled here, and validateInput skips both the regex and the
            // code check for a disabled field.
            phoneInput.setEnabled(false);
            checkCodeLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // In edit mode the permission row is hidden, because validateInput reuses the member's
        // existing permissions instead.
        if (editModel == RfCxt.EditModel.Modify) {
            permissionLayout.setVisibility(View.GONE);
            if (member != null) {
                fillMemberInfo(member);
            }
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the keyboard action unconsumed, so the default editor
            // behaviour still runs.
            return false;
        }
    };

    private View.OnClickListener permissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a code has been sent successfully.
            if (!checkCodeSent) {
                return;
            }

            Intent intent = new Intent(GdActLockMemberEdit.this, GdActLockMemberPermission.class);
            // The permission screen is always opened in New mode, so it returns JSON to
            // onActResult instead of saving to the server itself.
            intent.putExtra("MemberType", RfCxt.EditModel.New.ordinal());
            startAct(intent, true, RfCxt.ReqCode.Permission.ordinal(), true);
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    private View.OnClickListener checkCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestCheckCode();
        }
    };

    private View.OnClickListener contactsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GdActLockMemberEdit.this, ContactPickerActivity.class);
            startAct(intent, true, RfCxt.ReqCode.ContactPicker.ordinal(), true);
        }
    };

    /**
     * 将输入的信息和选择的权限提交给服务器进行添加成员
     */
    private void addMember() {
        // Empty strings are passed for the relation and member ids, and operType is the New
        // ordinal. The token, lock id and door lock id come from the session's current lock item.
        RetrofitHelper.createApi(LockMemberApi.class)
                .editMember(SessionManager.getInstance(context).getToken(),// token
                        SessionManager.getInstance(context).getLockItem().LockId(),// lockId
                        "",// userDoorRelationId
                        "",// memberId
                        memberName,// memberName
                        memberPhone,// memberPhone
                        verCode,// checkCode
                        permissionJson,// permission
                        SessionManager.getInstance(context).getLockItem().DoorLockId(),// doorLockId
                        RfCxt.EditModel.New.ordinal(),// operType
                        matchMode)// matchMode
                .compose(GdActLockMemberEdit.this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<String>>(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<String> result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                // The server's Data is used as the new member id only when it is
                                // non-empty. The member passed on always carries the entered name.
                                String memberId = result.Data();
                                LockMember member = new LockMember();
                                if (!TextUtils.isEmpty(memberId)) {
                                    member.MemberId(memberId);
                                }
                                member.MemberName(memberName);
                                // The bus message is posted before the finger screen opens, so
                                // other subscribers can react to the new member first.
                                EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.ADD_MEMBER));
                                Intent intent = new Intent(GdActLockMemberEdit.this.context, GdActAddLockFinger.class);
                                intent.putExtra("GestureType", LockMember.GestureType
                                        .AddMember.ordinal());
                                intent.putExtra("Data", member);
                                startAct(intent, false, RfCxt.ReqCode.Undefined.ordinal(), true);
                                break;

                            case USER_EXIST:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberAddTitle, R.string.GdActLockMemberInfoUserExist);
                                break;

                            case CHECKCODE_ERROR:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberAddTitle, R.string.GdActRegisterCodeError);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActLockMemberEdit.this.context, GdActLockMemberEdit.this.getString(R.string.GdActLockMemberAddTitle));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberAddTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    private void requestCheckCode() {
        // No request is sent unless the phone field passes the same regex that validateInput uses.
        if (!checkPhoneValid()) {
            return;
        }

        // The value passed first is the phone text that checkPhoneValid just stored in verCode,
        // with "1" as the second argument.
        RetrofitHelper.createApi(LockMemberApi.class).getCheckCode(verCode, "1")
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<CheckCodeResult>>(context) {

                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult<CheckCodeResult> result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                // On success the button countdown starts, and checkCodeSent
                                // unlocks the permission screen and submission.
                                checkCodeButton.startCountDown();
                                checkCodeSent = true;
                                break;

                            case PHONE_UNREGISTER:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLoginUserUnRegister);
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, cn.quatarex.library.R.string.str_global_reqfail);
                        }
                    }
                });
    }

    private boolean checkPhoneValid() {
        boolean result = true;
        // The trimmed phone text is written into the shared verCode field, not into a local
        // variable.
        verCode = phoneInput.getText().toString().trim();
        // String.matches needs the whole string to fit. The pattern allows an optional "+digits"
        // prefix followed by an 11-digit number starting with 1 and then 3, 4, 5, 7 or 8. For
        // example "13812345678" and "+8613812345678" match, but "12812345678" fails on its second
        // digit.
        String phoneRegEx = "(\\+\\d+)?1[34578]\\d{9}$";

        boolean isValid = verCode.matches(phoneRegEx);
        if (!isValid) {
            result = false;
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLoginErrAccount);
        }
        return result;
    }

    /**
     * 当前是编辑成员状态，获取当前已经存在的成员信息填充到控件中
     */
    private void fillMemberInfo(LockMember member) {
        String memberName = member.MemberName();
        String memberPhone = member.MemberPhone();
        // Each field is filled only when its value is non-empty, so a member with no phone keeps
        // the phone field blank and editable.
        if (!TextUtils.isEmpty(memberName)) {
            nameInput.setTextToSeparate(memberName);
        }
        if (!TextUtils.isEmpty(memberPhone)) {
            phoneInput.setTextToSeparate(memberPhone);
        }
    }

    private boolean validateInput(boolean needCheck) {
        // Returns true only when every check passes. Each failing check shows its own top message
        // and returns early.
        boolean result = false;

        memberName = nameInput.getText().toString().trim();
        memberPhone = phoneInput.getText().toString().trim();
        verCode = verCodeInput.getText().toString().trim();

        // needCheck is false for a new member, so that check short-circuits before member, which
        // is null in that mode, is read.
        if (TextUtils.isEmpty(memberName)) {
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLockMemberInfoNameInputTip);
            return result;
        } else if (needCheck && !TextUtils.isEmpty(member.MemberPhone())
                && TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            // This fires only when the member had a phone but the field has since been cleared.
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberEditTitle, R.string.GdActLockMemberInfoPhoneEmpty);
            return result;
        }

        result = true;
        // Phone and code checks run only for an enabled, non-empty phone field. A disabled field
        // keeps the permissionJson set in initData.
        if (!TextUtils.isEmpty(memberPhone) && phoneInput.isEnabled()) {
            String phoneRegEx = "(\\+\\d+)?1[34578]\\d{9}$";
            boolean isValid = memberPhone.matches(phoneRegEx);//根据正则表达式验证电话号码

            if (!isValid) {
                result = false;
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLoginErrAccount);
                return result;
            }

            // A valid phone still fails until a code request has succeeded in this activity.
            if (!checkCodeSent) {
                result = false;
                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActRegisterCodeError);
                return result;
            }

            if (editModel == RfCxt.EditModel.Modify) {
                // 编辑时权限页隐藏，保留成员原有权限
                permissionJson = new Gson().toJson(member.Permission());
            } else if (TextUtils.isEmpty(selectedPermissionJson)) {
                // 未选择权限时使用全部关闭的默认权限
                MemberPermission clearPermission = new MemberPermission(
                        0,
                        0,
                        0,
                        0,
                        0);

                permissionJson = new Gson().toJson(clearPermission);
            } else {
                permissionJson = selectedPermissionJson;
            }
        }

        // A code is rejected when no phone was typed, even if everything else passed.
        if (!TextUtils.isEmpty(verCode) && TextUtils.isEmpty(memberPhone)) {
            // 填写了验证码但电话号码为空
            result = false;
            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLoginErrAccount);
        }

        return result;
    }

    /**
     * 更新列表中的指定成员或者将当前成员加入到列表中
     */
    private void submit() {
        if (editModel == RfCxt.EditModel.New) {
            // New members validate with needCheck false because there is no stored phone to
            // compare against. Edits pass true.
            if (validateInput(false)) {
                addMember();
            }
        } else {
            if (validateInput(true)) {
                modifyMember();
            }
        }
    }

    private void modifyMember() {
        // Name and phone are read fresh from the inputs here rather than from the fields set by
        // validateInput. The ids come from the loaded member.
        RetrofitHelper.createApi(LockMemberApi.class)
                .editMember(SessionManager.getInstance(context).getToken(),// token
                        SessionManager.getInstance(context).getLockItem().LockId(),// lockId
                        member.UserDoorRelationId(),// userDoorRelationId
                        member.MemberId(),// memberId
                        nameInput.getText().toString().trim(),// memberName
                        phoneInput.getText().toString().trim(),// memberPhone
                        verCode,// checkCode
                        permissionJson,// permission
                        SessionManager.getInstance(context).getLockItem().DoorLockId(),// doorLockId
                        RfCxt.EditModel.Modify.ordinal(),// operType
                        matchMode)// matchMode
                .compose(GdActLockMemberEdit.this.bindUntilEvent(ActivityEvent.DESTROY))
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

                            case USER_EXIST:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberEditTitle, R.string.GdActLockMemberInfoUserExist);
                                break;

                            case CHECKCODE_ERROR:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberEditTitle, R.string.GdActRegisterCodeError);
                                break;

                            case TOKEN_TIMEOUT:
                                ChatVoiceUtils.showTokenTimeout(GdActLockMemberEdit.this.context, GdActLockMemberEdit.this.getString(R.string.GdActLockMemberEditTitle));
                                break;

                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMemberEditTitle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onBackAction() {
        // Going back finishes with RESULT_FIRST_USER rather than RESULT_OK.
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
        if (requestCode == RfCxt.ReqCode.Permission.ordinal()) {
            // 权限页返回选择的权限
            if (data != null) {
                // The permission JSON is stored whenever data is present. resultCode is not
                // checked on this path.
                selectedPermissionJson = data.getStringExtra("Permission");
            }
        } else if (requestCode == RfCxt.ReqCode.ContactPicker.ordinal()) {
            // A picked contact is accepted only with RESULT_OK. The field is cleared first and
            // then set to the "CP_SELECTED_CONTACTS" extra.
            if (data != null && resultCode == RESULT_OK) {
                String phoneNumber;
                phoneInput.setText("");
                phoneNumber = data.getStringExtra("CP_SELECTED_CONTACTS");
                phoneInput.setText(phoneNumber);
            }
        }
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
}
