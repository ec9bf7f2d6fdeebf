/*
 * Shows the members of the lock held in SessionManager and lets the user delete them, edit them,
 * open their fingerprint and permission screens, and hand the admin role to another member.
 * initView builds the adapter and list, then starts a refresh; refreshListener fetches the
 * members, and handleResult puts them into memberAdapter with admins first. Row taps and
 * swipe-menu taps store selectedPosition before opening a dialog, and every dialog listener later
 * reads the member through memberAdapter.getItem(selectedPosition), so that field must be set
 * first. A successful admin transfer reloads the lock list into SessionManager and restarts
 * GdActMain in a cleared task. Edit results with code 0 and ADD_MEMBER bus messages start a new
 * refresh.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.adapter.MemberAdapter;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.BaseViewHolder;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;
import cn.quatarex.library.Widget.easyrecyclerview.decoration.DividerDecoration;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenu;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuBridge;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuCreator;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItem;
import cn.quatarex.library.Widget.swiperecyclerview.SwipeMenuItemClickListener;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.bigkoo.alertview.AlertView;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GdActLockMember extends RfCompatAct {
    /**
     * Holds the trimmed text that isPasswordValid reads from passwordInput; transferAdmin then
     * overwrites it with its MD5 digest, so it holds plain text only between those two calls.
     */
    private String      password;
    /**
     * Set to 0 when the lock list reloads after a successful admin transfer.
     */
    private int                 lockIndex;

    private EasyRecyclerView    memberList;
    private IconTextView        emptyTip;
    private MemberAdapter       memberAdapter;
    @SuppressWarnings("FieldCanBeLocal")
    private SwipeMenuCreator swipeMenuCreator   = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(ViewGroup parent, SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            LockMember.Type memberType = LockMember.Type.OrdinalOf(viewType);
            if (LockMember.Type.Administrators != memberType) {
                Context context     = getApplicationContext();
                // 80dp converted to pixels for the current screen density; at a density of 2.0
                // this gives 160 px.
                int     width       = DisplayUtils.dp2px(context, 80f);
                SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                        .setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.red)))
                        .setImage(new IconDrawable(context, MaterialCommunityIcons.mdi_delete).actionBarSize().colorRes(R.color.white))
                        .setText(cn.quatarex.library.R.string.str_global_del)
                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                leftMenu.addMenuItem(deleteItem);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };
    @SuppressWarnings("FieldCanBeLocal")
    private SwipeMenuItemClickListener swipeMenuItemClickListener    = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int adapterPosition, int menuPosition, int direction) {
            RfCxt.log(new String[]{
                "m_onSwipeMenuItemClickListener.onItemClick(" +
                        adapterPosition + ", " +
                        menuPosition + ", " +
                        direction + ")"});
            selectedPosition = adapterPosition;
            bridge.closeMenu(direction);
            showDeleteConfirm(adapterPosition);
        }
    };
    /**
     * Fetches the members of the current lock using the session token and the DoorLockId and
     * LockId of the session's LockItem. bindUntilEvent(DESTROY) ends the subscription when the
     * activity is destroyed, so these callbacks stop touching views after that. The request runs
     * on the io scheduler, and the results arrive on the main thread because they change the
     * adapter and the list.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener        = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            RetrofitHelper.createApi(LockMemberApi.class)
                    .getMember(SessionManager.getInstance(context).getToken(),
                            SessionManager.getInstance(context).getLockItem().DoorLockId(),
                            SessionManager.getInstance(context).getLockItem().LockId())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResult<List<LockMember>>>(context, false) {
                        @Override
                        protected void OnError(Throwable e) {
                            // The spinner is stopped on failure as well; otherwise the list would
                            // stay in its refreshing state.
                            memberList.setRefreshing(false);
                            RfCxt.log(new String[]{e.toString()});
                        }

                        @Override
                        public void onNext(BaseResult<List<LockMember>> result) {
                            handleResult(result);
                        }

                        private void handleResult(BaseResult<List<LockMember>> result) {
                            // The spinner stops before the code is checked, so a null result
                            // leaves the old rows in place but no longer refreshing.
                            memberList.setRefreshing(false);
                            if (result != null) {
                                switch (result.Code()) {
                                    case SUCCESS: {
                                        // The adapter is cleared before adding, so a repeated
                                        // refresh replaces the rows instead of adding duplicates.
                                        // A null or empty Data shows the empty view.
                                        memberAdapter.clear();
                                        List<LockMember> userList = result.Data();
                                        // sortAdminFirst returns an empty list for null input, so
                                        // sortUserList is never null. Only the size of the raw
                                        // list decides whether it gets added.
                                        List<LockMember> sortUserList = sortAdminFirst(userList);
                                        if (userList != null && userList.size() > 0)
                                            memberAdapter.addAll(sortUserList);
                                        else
                                            memberList.showEmpty();
                                    }
                                    break;
                                    case TOKEN_TIMEOUT:
                                        // An expired token is reported through ChatVoiceUtils and
                                        // leaves the list as it was.
                                        ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockMoreFunMemberCfg));
                                        break;
                                    default: {
                                        showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, cn.quatarex.library.R.string.str_system_error);
                                    }
                                    break;
                                }
                            }
                        }
                    });
        }
    };
    /**
     * Only the empty-state add button is wired here. It opens GdActLockMemberEdit with no
     * MemberType extra and with the Undefined request code, so onActResult won't refresh when it
     * returns.
     */
    private View.OnClickListener    addClickListener            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actGdLockListEmptyAddIv: {
                    Intent intent = new Intent(GdActLockMember.this, GdActLockMemberEdit.class);
                    startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                }
                    break;
            }
        }
    };
    /**
     * Opens the fingerprint manager for the tapped row and passes that adapter item under the
     * "Data" key.
     */
    private MemberAdapter.MemberManagerListener           fingerItemListener          =
            new MemberAdapter.MemberManagerListener() {
        @Override
        public void onManagerSelected(int position) {
            Intent intent = new Intent(GdActLockMember.this, GdActLockFingerManager.class);
            intent.putExtra("Data", memberAdapter.getItem(position));
            startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
        }
    };
    /**
     * Position 0 is the only option that showMemberEditDialog offers. It opens the edit screen in
     * Modify mode for the member at selectedPosition. It uses the Edit request code, so a result
     * code of 0 later refreshes the list in onActResult.
     */
    private AlertView.OnItemClickListener                                   editListener                =
            new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            if (position == 0) {
                Intent intent = new Intent(GdActLockMember.this, GdActLockMemberEdit.class);
                intent.putExtra("MemberType", RfCxt.EditModel.Modify.ordinal());
                intent.putExtra("MemberInfo", (Parcelable) memberAdapter.getItem(selectedPosition));
                startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
            }
        }
    };
    private final int                                     sourceType                  = 3;
    private AlertView                                     deleteDialog;

    /**
     * Position 0 is the single delete button in showDeleteConfirm. The delete is sent through
     * editMember with the Delete ordinal as the edit mode. It carries the member's current name
     * and phone, and blank strings for the permission and the other text fields.
     */
    private AlertView.OnItemClickListener                                   deleteListener              =
            new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            if (position == 0) {
                LockMember      user        = memberAdapter.getItem(selectedPosition);
                String          memberName  = user.MemberName();
                String          phone       = user.MemberPhone();
                String          permission  = "";
                RetrofitHelper.createApi(LockMemberApi.class)
                        .editMember(SessionManager.getInstance(context).getToken(),
                                SessionManager.getInstance(context).getLockItem().LockId(),
                                user.UserDoorRelationId(),
                                user.MemberId(),
                                memberName,
                                phone, "", permission,
                                SessionManager.getInstance(context).getLockItem().DoorLockId(),
                                RfCxt.EditModel.Delete.ordinal(),
                                "")
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new BaseSubscriber<BaseResult>(context) {
                            @Override
                            protected void OnError(Throwable e) {
                                RfCxt.log(new String[]{e.toString()});
                            }

                            @Override
                            public void onNext(BaseResult result) {
                                handleResult(result);
                            }

                            private void handleResult(BaseResult result) {
                                if (result != null) {
                                    switch (result.Code()) {
                                        case SUCCESS: {
                                            // On success, only the local row is removed, with no
                                            // refetch. This relies on selectedPosition still
                                            // pointing at the same member when the response
                                            // arrives.
                                            memberAdapter.remove(selectedPosition);
                                        }
                                        break;
                                        case TOKEN_TIMEOUT:
                                            ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockMoreFunMemberCfg));
                                            break;
                                        // This server code has its own error text. Every other
                                        // unknown code falls to the generic system error.
                                        case MEMBER_EXIST_EXIST: {
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg,
                                                    R.string.GdActLockMemberDialogEditExistFinger);
                                        }
                                        break;
                                        default: {
                                            showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, cn.quatarex.library.R.string.str_system_error);
                                        }
                                        break;
                                    }
                                }
                            }
                        });
            }
        }
    };
    private View                                          passwordInputView;
    private AlertView                                     adminOptionsDialog;
    /**
     * Shared by all the dialog listeners. It is set by itemClickListener and by the swipe menu
     * listener, and read when the user answers a dialog.
     */
    private int                 selectedPosition;
    private AlertView                                     memberEditDialog;
    private XEditTextInput        passwordInput;
    /**
     * Button 0 is the confirm button. The transfer starts only when isPasswordValid accepts the
     * input; otherwise an error message is shown and the dialog stays as it is.
     */
    private AlertView.OnItemClickListener                                   transferAdminListener       =
            new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            if (position == 0) {
                if (isPasswordValid())
                    transferAdmin();
                else
                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActRegisterPwdEmpty);
            }
        }
    };
    private AlertView                                     transferAdminDialog;
    /**
     * Dismisses the options sheet first, then reads the member at selectedPosition. Position 1
     * opens a second sheet with message-edit and permission choices. Position 0 opens the
     * admin-transfer dialog. The order of the choices matches the array built in
     * showAdminOptionsDialog.
     */
    private AlertView.OnItemClickListener                                   adminOptionsListener        =
            new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            alertView.dismiss();
            LockMember user = memberAdapter.getItem(selectedPosition);
            if (position == 1) {
                permissionDialog        = new AlertView(null, null, getString(R.string.str_global_cancel), new String[]{
                        String.format(getString(R.string.GdActLockMemberDialogEditMessageTip), user.MemberName()),
                        String.format(getString(R.string.GdActLockMemberDialogEditPermissionTip), user.MemberName())},
                        null, GdActLockMember.this, AlertView.Style.ActionSheet, actionSheetListener);
                permissionDialog.show();
            }
            else if (position == 0) {
                // The transfer dialog is built once and reused. dismissListener is attached only
                // at creation, so it stays attached across later openings.
                if (transferAdminDialog == null) {
                    transferAdminDialog = new AlertView(getString(R.string.GdActLockMemberTranAdminTitle),
                            getString(R.string.GdActLockMemberTranAdminTip),
                            getString(R.string.str_global_cancel),
                            new String[]{getString(cn.quatarex.library.R.string.str_global_okey)},
                            null, GdActLockMember.this, AlertView.Style.Alert, transferAdminListener);
                    transferAdminDialog.setOnDismissListener(dismissListener);
                }
                // The password view is inflated and added to the dialog only on first use. Later
                // openings just clear the text, so addExtView never adds the view twice.
                if (passwordInputView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    passwordInputView       = inflater.inflate(R.layout.text_input_layout, null);
                    passwordInput           = passwordInputView.findViewById(R.id.gdXEditTextInputRow1);
                    // The maximum length of 12 matches the upper bound of the pattern in
                    // isPasswordValid.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setMaxLength(12);
                    passwordInput.setText("");
                    passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            boolean shown = com.litesuits.common.b.b.a(getApplicationContext());
                            // A bottom margin of 120 applies only when both shown and hasFocus are
                            // true; in every other case the margin is 0. transferAdminDialog
                            // already exists here, because it is created before this listener is
                            // set.
                            transferAdminDialog.setMarginBottom(shown && hasFocus ? 120 : 0);
                        }
                    });
                    passwordInput.setHintTextColor(getResources().getColor(R.color.red));
                    passwordInput.setHint(R.string.GdActLockMemberTranAdminHint);
                    //将这个布局设置给dialog
                    transferAdminDialog.addExtView(passwordInputView);
                }
                else
                    passwordInput.setText("");
                //展示对话框
                if (!transferAdminDialog.isShowing())
                    transferAdminDialog.show();
            }
        }
    };
    /**
     * Admins (Admin() == 1) and members without a phone get the single-option edit sheet. Only a
     * non-admin with a phone gets the sheet that offers the admin transfer.
     */
    private RecyclerEvents.OnItemClickListener            itemClickListener           =
            new RecyclerEvents.OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            LockMember user        = memberAdapter.getItem(position);
            String              phone       = user.MemberPhone();
            selectedPosition = position;
            if (user.Admin() == 1) {
                showMemberEditDialog(user);
            }
            else if (!TextUtils.isEmpty(phone)) {
                showAdminOptionsDialog(user);
            }
            else {
                showMemberEditDialog(user);
            }
        }
    };
    /**
     * Used by the second sheet from adminOptionsListener. Position 0 edits the member's details
     * and position 1 opens the permission screen. Both use the Edit request code, so a result code
     * of 0 refreshes the list.
     */
    private AlertView.OnItemClickListener                                   actionSheetListener     =
            new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            if (position == 0) {
                Intent intent = new Intent(GdActLockMember.this, GdActLockMemberEdit.class);
                intent.putExtra("MemberType", RfCxt.EditModel.Modify.ordinal());
                intent.putExtra("MemberInfo", (Parcelable) memberAdapter.getItem(selectedPosition));
                startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
            }
            else if (position == 1) {
                Intent intent = new Intent(GdActLockMember.this, GdActLockMemberPermission.class);
                intent.putExtra("MemberType", RfCxt.EditModel.Modify.ordinal());
                intent.putExtra("MemberInfo", (Parcelable) memberAdapter.getItem(selectedPosition));
                startAct(intent, true, RfCxt.ReqCode.Edit.ordinal(), true);
            }
        }
    };
    private AlertView                     permissionDialog;
    /**
     * hideKeyboard is posted to the handler instead of called directly, so it runs after the
     * dismiss callback has returned.
     */
    private AlertView.OnDismissListener                                dismissListener         =
            new AlertView.OnDismissListener() {
        @Override
        public void onDismiss(AlertView alertView) {
            RfCxt.log(new String[]{"m_onDismissListener.onDismiss()"});
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            });
        }
    };

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected void onActPause() {

    }

    /**
     * When the activity comes back, the delete and admin-options sheets are dismissed and dropped,
     * so a stale sheet can't act on an old selectedPosition. The other dialogs are left as they
     * are.
     */
    @Override
    protected void onActRestart() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (adminOptionsDialog != null) {
            adminOptionsDialog.dismiss();
            adminOptionsDialog = null;
        }
    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
        // Only returns from requests made with the Edit code and a result code of 0 reload the
        // list. It uses the same setRefreshing call that initView uses for the first load.
        if (requestCode == RfCxt.ReqCode.Edit.ordinal()) {
            if (resultCode == 0) {
                memberList.setRefreshing(true, true);
            }
        }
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

    @Override
    protected void onBusMessage(BusMessage busMessage) {
        // Another screen announces an added member through the bus, and this reloads the list.
        if (busMessage.getType() == RfBusMessageType.ADD_MEMBER) {
            memberList.setRefreshing(true, true);
        }
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lock_member_list;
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

    }

    @Override
    protected void initView() {
        // The adapter must exist before setAdapter is called below.
        initAdapter();
        emptyTip = findView(R.id.actGdLockListEmptyTip);
        findViewWithClick(R.id.actGdLockListEmptyAddIv, addClickListener);
        emptyTip.setText(R.string.GdActLockMemberNone);
        memberList = findView(R.id.actGdLockMemberListEasyRecyclerView);
        memberList.setAdapter(memberAdapter);
        memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberList.getRecyclerView().setBackgroundResource(cn.quatarex.library.R.color.lightgray);
        memberList.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(getApplicationContext(), cn.quatarex.library.R.color.gray),
                DisplayUtils.dp2px(getApplicationContext(), 1),
                DisplayUtils.dp2px(getApplicationContext(), 20), 0)
                .setDrawLastItem(true)
                .setDrawHeaderFooter(true));

        // Long-press dragging is turned off, so rows can only be swiped, which opens the delete
        // menu.
        memberList.getRecyclerView().setLongPressDragEnabled(false);
        memberList.getRecyclerView().setSwipeMenuCreator(swipeMenuCreator);
        memberList.getRecyclerView().setSwipeMenuItemClickListener(swipeMenuItemClickListener);

        memberList.setRefreshingColor(getResources().getIntArray(cn.quatarex.library.R.array.RfSwipeRefreshLayoutSchemeColors));
        memberList.setRefreshListener(refreshListener);
        getTitleBar().setVisibility(View.GONE);
        // Starts the first load; the activity makes no other initial request.
        memberList.setRefreshing(true, true);
    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER. That is not 0, so a caller using the same
        // result-code check as onActResult would not reload.
        finishAct(RESULT_FIRST_USER, true);
    }

    /**
     * Stores the trimmed text in password as a side effect. The pattern needs 6 to 12 ASCII
     * letters or digits: "abc123" passes, while "abc12" (five characters) and "abc_123"
     * (underscore) fail. An empty field fails as well.
     */
    private boolean isPasswordValid() {
        password = passwordInput.getText().toString().trim();
        return password.matches("^[a-zA-Z0-9]{6,12}$");
    }

    /**
     * The call is made only once the transfer dialog has been created, and that is the only dialog
     * carrying dismissListener.
     */
    private void hideKeyboard() {
        if (transferAdminDialog != null) {
            com.litesuits.common.b.b.a(this);
        }
    }

    /**
     * Runs after a successful admin transfer. The progress shown by transferAdmin stays up until
     * this method ends: it is dismissed on error, on token timeout and on other codes, or in
     * returnToMain on success. The fresh lock list is stored in SessionManager before the app
     * moves on.
     */
    private void loadLockList() {
        RetrofitHelper.createApi(UserDoorApi.class)
                .getLocks(SessionManager.getInstance(context).getToken())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult<List<LockItem>>>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        dismissProgress();
                        RfCxt.log(new String[]{e.toString()});
                    }

                    @Override
                    public void onNext(BaseResult<List<LockItem>> result) {
                        handleResult(result);
                    }

                    private void handleResult(BaseResult<List<LockItem>> result) {
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS: {
                                    SessionManager.getInstance(context).setLockItems(result.Data());
                                    lockIndex = 0;

                                    returnToMain();
                                }
                                break;
                                case TOKEN_TIMEOUT:
                                    dismissProgress();
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockListTitle));
                                    break;
                                default: {
                                    dismissProgress();
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockListTitle, cn.quatarex.library.R.string.str_system_error);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the existing task, this activity included.
     * GdActMain then starts fresh with ChangeAdmin set to 1.
     */
    private void returnToMain() {
        dismissProgress();
        Intent intent = new Intent(context, GdActMain.class);
        intent.putExtra("ChangeAdmin", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startAct(intent, false, RfCxt.ReqCode.Undefined.ordinal());
    }

    /**
     * Each admin is inserted at index 0 and every other member is appended. So the admins come
     * first but in reverse of their input order, while the other members keep their order.
     * Example: [A, B(admin), C, D(admin)] becomes [B, A], then [B, A, C], then [D, B, A, C].
     */
    private List<LockMember> sortAdminFirst(List<LockMember> list) {
        List<LockMember> newList = new ArrayList<>();
        if (list == null) {
            return newList;
        }
        for (LockMember user : list) {
            if (user.Admin() == 1) {
                newList.add(0, user);
            }
            else {
                newList.add(user);
            }
        }
        return newList;
    }

    /**
     * A new sheet is built on each tap with one option, the message edit, which editListener
     * handles at position 0.
     */
    private void showMemberEditDialog(LockMember user) {
        memberEditDialog        = new AlertView(null, null, getString(R.string.str_global_cancel),
                new String[]{String.format(getString(R.string.GdActLockMemberDialogEditMessageTip), user.MemberName())},
                null, this, AlertView.Style.ActionSheet, editListener);
        memberEditDialog.show();
    }

    /**
     * Index 0 is the admin transfer and index 1 is the edit entry; adminOptionsListener relies on
     * this order.
     */
    private void showAdminOptionsDialog(LockMember user) {
        adminOptionsDialog      = new AlertView(null, null, getString(R.string.str_global_cancel),
                new String[]{String.format(getString(R.string.GdActLockMemberTranAdmin), user.MemberName()),
                        String.format(getString(R.string.GdActLockMemberDialogEditTip), user.MemberName())},
                null, this, AlertView.Style.ActionSheet, adminOptionsListener);
        adminOptionsDialog.show();
    }

    private void showDeleteConfirm(int position) {
        LockMember user = memberAdapter.getItem(position);
        // The title is the delete label followed by the member name, wrapped in the left and right
        // symbol strings.
        deleteDialog    = new AlertView(getString(cn.quatarex.library.R.string.str_global_del)
                + getString(cn.quatarex.library.R.string.str_symbol_left) + user.MemberName() +
                getString(cn.quatarex.library.R.string.str_symbol_right),
                null, getString(R.string.str_global_cancel),
                new String[]{getString(cn.quatarex.library.R.string.str_global_del)},
                null, this, AlertView.Style.ActionSheet,
                deleteListener);
        deleteDialog.show();
    }

    private void initAdapter() {
        memberAdapter = new MemberAdapter(context, fingerItemListener);
        memberAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Reads the member at selectedPosition and replaces password with its MD5 digest before
     * sending it. The progress shown here is not dismissed on success; loadLockList and
     * returnToMain take over that job. The error, timeout and old-password branches dismiss it at
     * once.
     */
    private void transferAdmin() {
        LockMember      user        = memberAdapter.getItem(selectedPosition);
        password                    = CryptoUtils.Md5Utils.getStringMd5(password);
        showProgress(getString(R.string.str_net_request));
        RetrofitHelper.createApi(LockMemberApi.class)
                .changeAdmin(SessionManager.getInstance(context).getToken(),
                        password,
                        user.MemberId(),
                        SessionManager.getInstance(context).getLockItem().DoorLockId(),
                        SessionManager.getInstance(context).getLockItem().LockId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context, false) {
                    // A transport failure only hides the progress and logs the error; the transfer
                    // dialog has already been closed.
                    @Override
                    protected void OnError(Throwable e) {
                        dismissProgress();
                        RfCxt.log(new String[]{e.toString()});
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        handleResult(result);
                    }

                    private void handleResult(BaseResult result) {
                        if (result != null) {
                            switch (result.Code()) {
                                case SUCCESS: {
                                    showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLockMemberDialogSuccess);
                                    loadLockList();
                                }
                                break;
                                case TOKEN_TIMEOUT:
                                    dismissProgress();
                                    ChatVoiceUtils.showTokenTimeout(context, getString(R.string.GdActLockMoreFunMemberCfg));
                                    break;
                                // A wrong password has its own message, so the user can retry
                                // through the admin-options sheet.
                                case OLD_PWD_ERROR: {
                                    dismissProgress();
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, R.string.GdActLockMemberDialogPwdFail);
                                }
                                break;
                                default: {
                                    dismissProgress();
                                    showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunMemberCfg, cn.quatarex.library.R.string.str_system_error);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Makes the add item visible and draws it as a white plus icon at action-bar size.
     */
    @Override
    protected boolean onCreateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gd_global_option, menu);
        menu.findItem(R.id.actOptionMenuAdd).setVisible(true);
        menu.findItem(R.id.actOptionMenuAdd).setIcon(
                new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize()
        );
        return true;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        // Passes the caller's show flag straight back.
        return show;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        // The add menu item opens the edit screen in New mode with the Undefined request code. New
        // members reach this list through the ADD_MEMBER bus message, not through onActResult.
        if (item.getItemId() == R.id.actOptionMenuAdd) {
            Intent intent = new Intent(this, GdActLockMemberEdit.class);
            intent.putExtra("MemberType", RfCxt.EditModel.New.ordinal());
            startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
        }
        return false;
    }
}
