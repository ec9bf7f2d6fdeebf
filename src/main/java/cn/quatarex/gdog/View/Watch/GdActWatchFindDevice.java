/*
 * Sends a find-device command for the watch currently stored in the session, after the user
 * confirms a dialog. The single button from initView opens the dialog, and its positive action
 * calls requestFindDevice. requestFindDevice sends the session token and watch id on an io thread
 * and shows the outcome as a top message on the main thread. The screen stays open whatever the
 * result, so the command can be sent again.
 */
package cn.quatarex.gdog.View.Watch;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 寻找手表
 */
public class GdActWatchFindDevice extends RfCompatAct {
    /**
     * Clicking only opens the confirmation dialog. No request is made until the user confirms.
     */
    private View.OnClickListener findDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showConfirmDialog();
        }
    };

    //确认后请求寻找设备
    private void showConfirmDialog() {
        // Only the positive button triggers the request. Cancel or dismissing the dialog sends
        // nothing.
        new MaterialDialog.Builder(this).title(R.string
                .GdActWatchMainFindDevice).content(R
                .string.GdActWatchFindDeviceDialogTip).positiveText(cn.quatarex
                .library.R.string.str_global_okey).negativeText(R.string
                .str_global_cancel).onPositive(new MaterialDialog
                .SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog,
                    DialogAction which) {
                requestFindDevice();
            }
        }).show();
    }

    //请求寻找设备
    private void requestFindDevice() {
        // The watch id comes from SessionManager's current WatchItem, not from the intent, so this
        // screen acts on whichever watch the session currently holds.
        RetrofitHelper.createApi(WatchCommandApi.class)
                .findWatch(SessionManager.getInstance(context).getToken(),
                        SessionManager.getInstance(context).getWatchItem().WatchId())
                .compose(this.<BaseResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        RfCxt.log(e.toString());
                    }

                    public void onResult(BaseResult result) {
                        // DEVICE_BUSY, DEVICE_TIMEOUT and SUCCESS each have their own message. Any
                        // other code falls back to the generic system error.
                        switch (result.Code()) {
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R
                                        .string.GdActWatchMainFindDevice,
                                        cn.quatarex.library.R.string
                                                .str_system_error);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R
                                                .string.GdActWatchMainFindDevice,
                                        cn.quatarex.library.R.string
                                                .str_device_busy);
                                break;
                            case DEVICE_TIMEOUT:
                                showTopMessage(TopMessage.Type.ERROR, R
                                                .string.GdActWatchMainFindDevice,
                                        cn.quatarex.library.R.string
                                                .str_device_timeout);
                                break;
                            // Unlike the edit screen, success does not close the activity. It only
                            // shows a message.
                            case SUCCESS:
                                showTopMessage(TopMessage.Type.SUCCESS, R
                                                .string.GdActWatchMainFindDevice,
                                        cn.quatarex.library.R.string
                                                .str_request_success);
                                break;
                            case TOKEN_TIMEOUT:
                                // An expired token is handed to ChatVoiceUtils with this screen's
                                // title instead of being shown as an error here.
                                ChatVoiceUtils.showTokenTimeout(context, getString(R
                                        .string.GdActWatchMainFindDevice));
                                break;
                        }
                    }

                    @Override
                    public void onNext(Object m) {
                        // Each emitted item is cast to BaseResult and routed to onResult.
                        onResult((BaseResult) m);
                    }
                });
    }

    @Override
    protected void onActResult(int reqCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected void onBusMessage(BusMessage event) {

    }


    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean menuVisible) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_watch_find_device;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // The title bar is hidden here, during data init, rather than in initView.
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        findViewWithClick(R.id.mBtFindDevice,findDeviceListener);
    }

    @Override
    protected void onBackAction() {
        // Back closes the screen with RESULT_FIRST_USER.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {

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
    protected void onActRestart() {

    }

    @Override
    protected void onActDestroy() {

    }
}
