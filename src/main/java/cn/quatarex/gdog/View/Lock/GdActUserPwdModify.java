/*
 * Lets a signed-in user change their password by entering the old password and the new one twice,
 * checking them locally, then sending MD5 digests of the old and new passwords to
 * UserApi.updatePwd with the session token. The OK button is the only trigger: validateInput reads
 * and checks the three fields into shared String fields, and submit hashes two of them before the
 * request. The server result code selects the feedback: success closes the screen shortly after a
 * message, while an old-password mismatch, an expired token or any other code each give their own
 * message. The lifecycle, menu, permission and bus hooks are empty or return false.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 修改密码
 */

public class GdActUserPwdModify extends RfCompatAct {
	/**
	 * Input widgets for old, new and repeated new password, bound in initView; they are null until
	 * initView runs.
	 */
	private XEditTextInput oldPwdInput, newPwdInput, confirmPwdInput;

	/**
	 * Hold the trimmed text from the last validateInput call; submit then replaces oldPwd and
	 * newPwd with their MD5 digests, so after a submit they hold hashes rather than typed text
	 * until the next validation rereads the widgets.
	 */
	private String oldPwd, newPwd, confirmPwd;

	@Override
	protected int getLayoutId() {
		return R.layout.act_user_pwd_modify;
	}

	@Override
	protected void initView() {
		getTitleBar().setVisibility(View.GONE);

		oldPwdInput = findView(R.id.mEtUserOldPwd);
		newPwdInput = findView(R.id.mEtUserNewPwd1);
		confirmPwdInput = findView(R.id.mEtUserNewPwd2);

		// The OK button is the only path into submit.
		findViewWithClick(R.id.mEtUserPwdModifyOk, okClickListener);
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
	protected void onBackAction() {
		// Runs both for back navigation and 1000 ms after a successful change, finishing with
		// RESULT_FIRST_USER.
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

	@Override
	protected View getLayoutView() {
		return null;
	}

	@Override
	protected boolean onCreateMenu(Menu menu) {
		return false;
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick( final View v ) {
			submit();
		}
	};

	private void submit() {
		// Nothing is sent unless every check passes; on failure validateInput has already shown
		// its error message.
		if ( validateInput() ) {
			// Only the old and new values are hashed; confirmPwd is used only for the plain-text
			// comparison during validation and is never sent.
			oldPwd = CryptoUtils.Md5Utils.getStringMd5(oldPwd);
			newPwd = CryptoUtils.Md5Utils.getStringMd5(newPwd);

			// The request runs on the io scheduler and its result arrives on the main thread;
			// bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so the
			// callbacks below never run after that.
			RetrofitHelper.createApi(UserApi.class) //
					.updatePwd(SessionManager.getInstance(context).getToken(),
							oldPwd,
							newPwd //
					) //
					.compose(bindUntilEvent(ActivityEvent.DESTROY)) //
					.subscribeOn(Schedulers.io()) //
					.observeOn(AndroidSchedulers.mainThread()) //
					.subscribe(new BaseSubscriber(context) {

						@Override
						protected void OnError(Throwable t) {
							// Transport errors are only logged; the user sees no message for them.
							RfCxt.log(t.toString());
						}

						public void handleResult(BaseResult baseResult) {
							switch ( baseResult.Code() ) {
								case SUCCESS:
									GdActUserPwdModify.this.showTopMessage(TopMessage.Type.SUCCESS, R.string.GdActUserCenterPWDModify, cn.quatarex.library.R.string.str_modify_success);
									// Closing is posted 1000 ms later, so the success message is
									// on screen briefly before onBackAction finishes the activity.
									GdActUserPwdModify.this.getHandler().postDelayed(new Runnable() {
										@Override
										public void run() {
											GdActUserPwdModify.this.onBackAction();
										}
									}, 1000);
									break;
								case OLD_PWD_ERROR:
									GdActUserPwdModify.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActUserCenterPWDModify, R.string.GdActUserPwdModifyOldError);
									break;
								case TOKEN_TIMEOUT:
									// An expired token is handled by ChatVoiceUtils, which is
									// given the screen title as text.
									ChatVoiceUtils.showTokenTimeout(GdActUserPwdModify.this.context, GdActUserPwdModify.this.getString(R.string.GdActUserCenterPWDModify));
									break;
								// Any other result code, including ones added on the server later,
								// falls through to the generic system error message.
								default:
									GdActUserPwdModify.this.showTopMessage(TopMessage.Type.ERROR, R.string.GdActUserCenterPWDModify, cn.quatarex.library.R.string.str_system_error);
									break;
							}
						}

						@Override
						public void onNext(Object o) {
							// Every emitted item is cast to BaseResult, so an item of another type
							// would throw ClassCastException here.
							handleResult((BaseResult) o);
						}

					} );
		}
	}

	private boolean validateInput() {
		// Six to twelve ASCII letters or digits and nothing else: "abc123" passes, "abc12" (5
		// chars) and "abc 123" (inner space) fail.
		String regPattern = "^[a-zA-Z0-9]{6,12}$";

		// trim removes only leading and trailing whitespace, so " abc123 " is accepted as
		// "abc123".
		oldPwd = oldPwdInput.getText().toString().trim();
		newPwd = newPwdInput.getText().toString().trim();
		confirmPwd = confirmPwdInput.getText().toString().trim();

		if ( !oldPwd.matches(regPattern) ) {
			showTopMessage(TopMessage.Type.ERROR, R.string.GdActUserCenterPWDModify, R.string.GdActRegisterPwdEmpty);
			return false;
		}

		// A bad new password shows the same message as a bad old one.
		if ( !newPwd.matches(regPattern) ) {
			showTopMessage(TopMessage.Type.ERROR, R.string.GdActUserCenterPWDModify, R.string.GdActRegisterPwdEmpty);
			return false;
		}

		// The repeat is compared after trimming, and the pattern was already enforced on newPwd,
		// so a matching confirmPwd also satisfies it.
		if ( !newPwd.equals(confirmPwd) ) {
			showTopMessage(TopMessage.Type.ERROR, R.string.GdActUserCenterPWDModify, R.string.GdActRegisterPwdRepeatDiff);
			return false;
		}

		return true;
	}

	@Override
	protected void onNetworkChanged( final boolean working ) {

	}

	@Override
	protected void onBusMessage( final BusMessage message ) {

	}

	@Override
	protected boolean onHandleMessage( final Message msg ) {
		return false;
	}

	@Override
	protected boolean onPrepareMenu( final Menu menu, boolean show ) {return false;}

	@Override
	protected boolean onMenuItemClick( final MenuItem item ) {
		return false;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initParams() {

	}

}
