/*
 * User center menu with three entries: change password, find the password, and gesture lock. The
 * gesture entry opens GdActSetGestureLock when no pattern is stored and GdActGestureSetting when
 * one is, using the GestureLock request code. A status text shows whether a pattern exists and, if
 * so, whether the lock is on. It is filled from the session's user config in initView and updated
 * by GESTURE_LOCK_STATUS bus messages, such as the one GdActSetGestureLock posts after a save.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.RfCxt;

import com.quatarex.watch2.R;

import java.util.List;

public class GdActUserCenter extends RfCompatAct {
    /**
     * Written in two places: initView from the stored config, and onBusMessage from the status
     * broadcasts.
     */
    private AppCompatTextView gestureStatusText;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three ids registered in initView share this listener; a click on any other id
            // does nothing.
            switch (v.getId()) {
                case R.id.GdActUserCenterPwdModify:
                    Intent userPwdModify = new Intent(GdActUserCenter.this, GdActUserPwdModify.class);
                    startAct(userPwdModify,true,RfCxt.ReqCode.Undefined.ordinal(),true);
                    break;
                case R.id.GdActUserCenterPwdFind:
                    Intent userPwdFind = new Intent(GdActUserCenter.this, GdActLockAdminPwdFind.class);
                    startAct(userPwdFind, true,RfCxt.ReqCode.Undefined.ordinal(),true);
                    break;
                case R.id.GdActUserCenterGesture:
                    Intent gestureSet = new Intent(GdActUserCenter.this, GdActSetGestureLock.class);
                    // The choice depends only on whether a pattern string is stored, not on
                    // whether the lock is currently on.
                    if (!TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().PatternPin())) {
                        gestureSet = new Intent(context, GdActGestureSetting.class);
                    }
                    startAct(gestureSet,true,RfCxt.ReqCode.GestureLock.ordinal(),true);
                    break;
            }
        }
    };

    //--------------------------------------------------------------------------------------------//
    @Override
    protected int getLayoutId() {
        return R.layout.act_user_center;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() { }

    @Override
    protected void initData() { }

    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);

        gestureStatusText = findView(R.id.GdActUserCenterGestureStatus);
        findViewWithClick(R.id.GdActUserCenterPwdFind,menuClickListener);
        findViewWithClick(R.id.GdActUserCenterGesture,menuClickListener);
        findViewWithClick(R.id.GdActUserCenterPwdModify,menuClickListener);

        // Three states: no pattern shows None; a pattern with the lock on shows Open; a pattern
        // with the lock off shows Close.
        if (!TextUtils.isEmpty(SessionManager.getInstance(context).getUserConfig().PatternPin())) {
            if (SessionManager.getInstance(context).getUserConfig().PatternLock()) {
                gestureStatusText.setText(R.string.GdActUserCenterGestureOpen);
            } else {
                gestureStatusText.setText(R.string.GdActUserCenterGestureClose);
            }
        } else {
            gestureStatusText.setText(R.string.GdActUserCenterGestureNone);
        }
    }

    @Override
    protected void onBackAction() {
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() { }
    @Override
    protected void onActRestart() { }

    @Override
    protected void onActResume() { }
    @Override
    protected void onActPause() { }
    @Override
    protected void onActStop() { }
    @Override
    protected void onActDestroy() { }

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
    protected void onBusMessage(BusMessage message) {
        // Other message types are ignored. For this type the data is cast to boolean, true showing
        // Open and false Close; a bus message never produces the None state.
        if (message.getType() == RfBusMessageType.GESTURE_LOCK_STATUS) {
            if ((boolean) message.getData()) {
                gestureStatusText.setText(R.string.GdActUserCenterGestureOpen);
            } else {
                gestureStatusText.setText(R.string.GdActUserCenterGestureClose);
            }
        }
    }
    //--------------------------------------------------------------------------------------------//

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> deniedList) {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    @Override
    protected void onActResult(int requestCode,int resultCode, Intent data) {

    }
}
