/*
 * Shows the signed-in member's name and sex from the session and lets the user change either one
 * through the server. Tapping a row opens a reused dialog: a single-choice list for sex, or an
 * alert with a text field for name. The profile row opens GdActProfileList instead. Both updates
 * call the same setNameAndSex endpoint, sending the edited value together with the other value as
 * held in the session's login result. Labels and the session copy change only after the server
 * answers SUCCESS, so the next update carries the latest value of the field that was not edited.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.Profile.Sex;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.MarqueeIconTextView;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActMessageSetting extends RfCompatAct{

    private LinearLayout memberSexLayout;
    private LinearLayout memberNameLayout;
    private LinearLayout profileLayout;
    private MarqueeIconTextView sexText;
    private MarqueeIconTextView nameText;
    /**
     * Built on the first tap and reused afterwards, so it keeps the last highlighted item between
     * openings.
     */
    private MaterialDialog sexDialog;
    /**
     * Created once in showNameDialog. hideAlert and the input field's focus listener both touch
     * it, so it must exist before the input view is attached.
     */
    private AlertView alertView;
    private XEditTextInput nameInput;
    /**
     * Inflated once and attached to alertView; later openings only clear nameInput's text.
     */
    private View inputView;

    /**
     * Routes the taps on the three rows registered in initView; any other id falls to the no-op
     * default.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.mLlMemberSex:
                    showSexDialog();
                    break;
                case R.id.mLlProfile:
                    Intent intent = new Intent(context, GdActProfileList.class);
                    // The Undefined request code is used here, and onActResult in this class is
                    // empty, so nothing happens when that screen returns.
                    startAct(intent,true,RfCxt.ReqCode.Undefined.ordinal(),true);
                    break;
                case R.id.mLlMemberName:
                    showNameDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only position 0 acts, and the alert is built with a single extra button; any other position
     * does nothing here.
     */
    private AlertView.OnItemClickListener alertClickListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            if (position == 0) {
                // Empty input gets an error banner and sends no request. The text is checked and
                // sent with separators removed.
                if(TextUtils.isEmpty(nameInput.getNonSeparatorText())){
                    showTopMessage(TopMessage.Type.ERROR, R.string.ActMainMenuMyPushCfg,R.string.GdActMessageNameTip);
                }else{
                    updateMemberName(nameInput.getNonSeparatorText());
                }
            }
        }
    };

    private AlertView.OnDismissListener alertDismissListener = new AlertView.OnDismissListener() {
        @Override
        public void onDismiss(AlertView alertView) {
            hideAlert();
        }
    };

    /**
     * The work is posted to the root layout so it runs on a later pass of the main thread, after
     * the dismissal. The bottom margin goes back to 0 so a reopened alert does not keep the 120
     * offset set by the focus listener.
     */
    private void hideAlert() {
        if (alertView != null) {
            this.getRootLayout().post(new Runnable() {
                @Override
                public void run() {
                    com.litesuits.common.b.b.a(GdActMessageSetting.this);
                    alertView.setMarginBottom(0);
                }
            });
        }
    }

    /**
     * An empty name or a sex of -1 leaves that label as laid out. Any other sex value shows the
     * male string only for Sex.Male and the female string for every other value.
     */
    private void showLoginInfo(LoginResult result){
        if(!TextUtils.isEmpty(result.MemberName())){
            nameText.setText(result.MemberName());
        }
        if(result.Sex() != -1){
            Sex sex =  Sex.fromOrdinal(result.Sex()) ;
            sexText.setText(sex == Sex.Male ? cn.quatarex.library.R.string.str_global_male : cn.quatarex.library.R.string.str_global_female);
        }
    }

    /**
     * Sends the new name with the sex currently in the session, because the endpoint sets both at
     * once. bindUntilEvent drops the answer if the activity is destroyed first. The request runs
     * on the io scheduler and the answer arrives on the main thread, where the labels are changed.
     */
    private void updateMemberName(final String name){
        RetrofitHelper.createApi(UserApi.class)
        .setNameAndSex(SessionManager.getInstance(context).getToken(),name, SessionManager.getInstance(context).getLoginResult().Sex())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new BaseSubscriber<BaseResult>(context) {
            @Override
            protected void OnError(Throwable e) {
                RfCxt.log(e.toString());
            }

            public void handleResult(BaseResult result) {
                // On SUCCESS, the label and the session copy change, and success is shown, only
                // after the server accepts. A token timeout gets its own prompt, and any other code
                // shows a generic error.
                switch (result.Code()){
                    case SUCCESS:
                        nameText.setText(name);
                        // Keeps the session in step so a later updateSex sends this name rather
                        // than the old one.
                        SessionManager.getInstance(context).getLoginResult().MemberName(name);
                        showTopMessage(TopMessage.Type.SUCCESS, R.string.ActMainMenuMyPushCfg,cn.quatarex.library.R.string.str_setting_success);
                        break;
                    case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context,getString(R.string.ActMainMenuMyPushCfg));
                        break;
                    default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.ActMainMenuMyPushCfg, cn.quatarex.library.R.string.str_system_error );
                        break;
                }
            }

            @Override
            public void onNext(BaseResult baseResult) {
                handleResult(baseResult);
            }
        })
        ;
    }

    /**
     * Mirrors updateMemberName: the chosen sex goes out with the session's current name. The value
     * is the dialog position, so the server receives that index as the sex.
     */
    private void updateSex(final int sex){
        RetrofitHelper.createApi(UserApi.class)
                .setNameAndSex(
                        SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getLoginResult().MemberName(),
                        sex)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new BaseSubscriber<BaseResult>(context) {
            @Override
            protected void OnError(Throwable e) {
                RfCxt.log(e.toString());
            }

            public void handleResult(BaseResult result) {
                switch (result.Code()){
                    case SUCCESS:
                        // This is the same array the dialog lists, so the position indexes back to
                        // the text that was tapped; e.g. tapping the second item sends 1 and shows
                        // sex_name[1].
                        String[] sexArray = getResources().getStringArray(R.array.sex_name);
                        sexText.setText(sexArray[sex]);
                        // Session updated so a later name change sends this sex.
                        SessionManager.getInstance(context).getLoginResult().Sex(sex);
                        showTopMessage(TopMessage.Type.SUCCESS, R.string.ActMainMenuMyPushCfg, cn.quatarex.library.R.string.str_setting_success);
                        break;
                    case TOKEN_TIMEOUT:
                        ChatVoiceUtils.showTokenTimeout(context,getString(R.string.ActMainMenuMyPushCfg));
                        break;
                    default:
                        showTopMessage(TopMessage.Type.ERROR, R.string.ActMainMenuMyPushCfg, cn.quatarex.library.R.string.str_system_error );
                        break;
                }
            }

            @Override
            public void onNext(BaseResult baseResult) {
                handleResult(baseResult);
            }

        });
    }

    /**
     * The first call builds the dialog and opens it through the builder's show(). Later calls only
     * reopen it when it is not already showing.
     */
    private void showSexDialog(){
        if (sexDialog == null) {
            // With alwaysCallSingleChoiceCallback, every tap calls onSelection, so each tap sends
            // a request, even a tap on the item already chosen. The initial selection of -1
            // highlights nothing, and returning true keeps the tap as the selection.
            sexDialog = new MaterialDialog.Builder(context)
                    .items(R.array.sex_name)
                    .alwaysCallSingleChoiceCallback()
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            updateSex(which);
                            return true;
                        }
                    })
                    .show();
        }else if(!sexDialog.isShowing()){
            sexDialog.show();
        }
    }

    /**
     * The alert is built first because addExtView and the field's focus listener both need
     * alertView. The text field is inflated and attached only once; every later call clears it so
     * a previous entry is not shown.
     */
    private void showNameDialog(){
        if(alertView == null){
            alertView = new AlertView(
                    getString(R.string.ActMainMenuMyPushCfg),
                    getString(R.string.GdActMessageNameTip),
                    getString(R.string.str_global_cancel),
                    new String[]{getString(cn.quatarex.library.R.string.str_global_okey)},
                    null,
                    this,
                    AlertView.Style.Alert,
                    alertClickListener);
            alertView.setOnDismissListener(alertDismissListener);
        }
        if(inputView == null){
            inputView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.text_input_layout_text, null);
            nameInput = inputView.findViewById(R.id.gdXEditTextInputRow1);
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            nameInput.setText("");
            // Names are capped at 12 characters while typing.
            nameInput.setMaxLength(12);
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The returned flag and the focus state together pick the margin: 120 only
                    // when both are true, otherwise 0.
                    boolean isOpen = com.litesuits.common.b.b.a(getApplicationContext());
                    alertView.setMarginBottom(isOpen && hasFocus ? 120 : 0);
                }
            });
            alertView.addExtView(inputView);
        }else{
            nameInput.setText("");
        }

        if(!alertView.isShowing()){
            alertView.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_message_setting;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onBusMessage(BusMessage message) {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {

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

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        getTitleBar().setVisibility(View.GONE);
        memberNameLayout = findViewWithClick(R.id.mLlMemberName,clickListener);
        memberSexLayout = findViewWithClick(R.id.mLlMemberSex,clickListener);
        profileLayout = findViewWithClick(R.id.mLlProfile,clickListener);

        sexText = findView(R.id.mTvMemberSexVal);
        nameText = findView(R.id.mTvMemberNameVal);

        // A null login result skips filling, so both labels keep their layout text.
        LoginResult result = SessionManager.getInstance(context).getLoginResult();
        if(result != null)
            showLoginInfo(result);
    }

    @Override
    protected void onBackAction() {
        // Backing out reports RESULT_FIRST_USER to the caller.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

    }

    @Override
    protected void onActRestart() {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onActResume() {

    }

    @Override
    protected void onActPause() {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onActStop() {

    }

    @Override
    protected void onActDestroy() {

    }

}
