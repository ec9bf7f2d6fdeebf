/*
 * Offers two buttons that send an open or a close command to the door lock held in the session,
 * after a confirmation alert. Each button lazily builds its own alert once and shows it again on
 * later taps; confirming calls controlDoor with the matching action. The command is sent with the
 * action's enum ordinal, the token and the lock id. Result codes map to top messages, and success
 * shows nothing. The screen has no menu and no title bar, and back always closes it.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.BaseSubscriber;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.bigkoo.alertview.AlertView;
import com.quatarex.watch2.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GdActRetryToggle extends RfCompatAct {

    private AppCompatImageView openDoorView;
    private AppCompatImageView closeDoorView;
    private AlertView openDoorAlert;
    private AlertView closeDoorAlert;

    // 门设备控制(打开/关闭)
    private View.OnClickListener openDoorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built on the first tap and reused after that; the cancel button and one confirm
            // entry both go to openDoorAlertListener.
            if (openDoorAlert == null) {
                openDoorAlert = new AlertView(getString(R.string.GdActLockMoreFunRetryToggle), getString(R.string.GdActRetryToggleOpenDoorTip),
                        getString(R.string.str_global_cancel), new String[]{getString(cn.quatarex.library.R.string.str_global_okey)}, null, GdActRetryToggle.this,
                        AlertView.Style.Alert, openDoorAlertListener);
            }

            openDoorAlert.show();
        }
    };
    private View.OnClickListener closeDoorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same lazy build as the open alert, but with the close tip and
            // closeDoorAlertListener.
            if (closeDoorAlert == null) {
                closeDoorAlert = new AlertView(getString(R.string.GdActLockMoreFunRetryToggle), getString(R.string.GdActRetryToggleCloseDoorTip),
                        getString(R.string.str_global_cancel), new String[]{getString(cn.quatarex.library.R.string.str_global_okey)}, null, GdActRetryToggle.this,
                        AlertView.Style.Alert, closeDoorAlertListener);
            }

            closeDoorAlert.show();
        }
    };
    private final AlertView.OnItemClickListener closeDoorAlertListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            // Only position 0, the confirm entry of the others array, sends the close command.
            if (position == 0) controlDoor(LockItem.ActionDoor.CLOSE);
        }
    };
    private final AlertView.OnItemClickListener openDoorAlertListener = new AlertView.OnItemClickListener() {
        @Override
        public void onItemClick(AlertView alertView, Object data, int position) {
            // Only position 0, the confirm entry, sends the open command.
            if (position == 0) controlDoor(LockItem.ActionDoor.OPEN);
        }
    };

    // 开关门
    private void controlDoor(final LockItem.ActionDoor actionDoor) {
        // The action goes out as its ordinal, so changing the order of LockItem.ActionDoor changes
        // the number sent for OPEN and CLOSE. The reply is handled on the main thread and dropped
        // after the activity is destroyed.
        RetrofitHelper.createApi(DeviceOrderApi.class)
                .actionDoor(SessionManager.getInstance(context)
                        .getToken(), SessionManager.getInstance(context).getLockItem()
                        .DoorLockId(), actionDoor.ordinal())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResult>(context) {
                    @Override
                    protected void OnError(Throwable e) {
                        // A network failure is only logged, and the user sees no message.
                        RfCxt.log(e.toString());
                    }

                    @Override
                    public void onNext(BaseResult result) {
                        switch (result.Code()) {
                            case SUCCESS:
                                // Success gives no feedback on this screen.
                                break;
                            case TOKEN_TIMEOUT:
                                // Shows the token-timeout prompt under the retry-toggle title.
                                ChatVoiceUtils.showTokenTimeout(GdActRetryToggle.this.context, getString(R.string.GdActLockMoreFunRetryToggle));
                                break;
                            case DEVICE_TIMEOUT:
                                // Device timeout and device busy each have their own error
                                // message; every other code shows a system error.
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunRetryToggle, cn.quatarex.library.R.string.str_device_timeout);
                                break;
                            case DEVICE_BUSY:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunRetryToggle, cn.quatarex.library.R.string.str_device_busy);
                                break;
                            default:
                                showTopMessage(TopMessage.Type.ERROR, R.string.GdActLockMoreFunRetryToggle, cn.quatarex.library.R.string.str_system_error);
                                break;
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_retry_toggle;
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
    }

    @Override
    protected void initView() {
        // The base title bar is hidden, leaving only the two door buttons.
        getTitleBar().setVisibility(View.GONE);
        // Each button opens its own confirmation alert and sends nothing directly.
        openDoorView = findViewWithClick(R.id.mRetryOpenDoor, openDoorClickListener);
        closeDoorView = findViewWithClick(R.id.mRetryCloseDoor, closeDoorClickListener);
    }

    @Override
    protected void onBackAction() {
        // Back always closes the activity with RESULT_FIRST_USER.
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
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> grantPermissions) {
    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onBusMessage(BusMessage busMessage) {
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        // Returning false here and in the next two methods means the screen has no options menu.
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean visible) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
