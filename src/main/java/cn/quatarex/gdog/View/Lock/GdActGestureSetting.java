/*
 * Turns the gesture lock on or off for the current user and offers a way to set the gesture again.
 * The switch starts from the stored PatternLock flag. Flipping it saves the flag and a timestamp
 * through the session's user config, posts a GESTURE_LOCK_STATUS event on EventBus, and shows or
 * hides the reset row. The reset row opens GdActSetGestureLock in modify mode.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;

import com.quatarex.watch2.R;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 手势锁设置
 */

public class GdActGestureSetting extends RfCompatAct {

    private SlideSwitch gestureSwitch;          //手势开关
    private LinearLayout resetGestureLayout;    //重置手势
    private LinearLayout switchGestureLayout;   //切换手势

    @Override
    protected int getLayoutId() {
        return R.layout.act_gesture_setting;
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
        getTitleBar().setVisibility(View.GONE);
        gestureSwitch = findView(R.id.mSSGestureSwitch);
        resetGestureLayout = findViewWithClick(R.id.mLlResetGesture, clickListener);
        switchGestureLayout = findViewWithClick(R.id.mLlSwitchGesture, clickListener);

        // The stored state is applied before the slide listener is attached, so restoring the
        // saved flag cannot trigger a save or an event.
        gestureSwitch.setState(SessionManager.getInstance(context).getUserConfig().PatternLock());
        gestureSwitch.setSlideListener(slideListener);
        // The reset row starts visible only when the stored flag is on, matching the switch.
        setGestureLayoutVisible(SessionManager.getInstance(context).getUserConfig().PatternLock());
    }

    @Override
    protected void onBackAction() {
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
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPermissionsGranted(int requestId, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestId, List<String> perms) {

    }

    @Override
    protected void onActResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onBusMessage(BusMessage event) {

    }

    @Override
    protected void onNetworkChanged(boolean isNetworkAvailable) {

    }

    //设置重置手势入口是否可见
    private void setGestureLayoutVisible(boolean visible) {
        // Only the reset row is shown or hidden; the switch row stays visible in both states.
        resetGestureLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mLlResetGesture:  //重置手势
                    final Intent intent = new Intent(context, GdActSetGestureLock.class);
                    // GestureType and the request code are passed as enum ordinals. Reordering
                    // RfCxt.EditModel or RfCxt.ReqCode would change the numbers that the target
                    // screen and result handling receive.
                    intent.putExtra("GestureType", RfCxt.EditModel.Modify.ordinal());
                    startAct(intent, true, RfCxt.ReqCode.Undefined.ordinal(), true);
                    break;
                case R.id.mLlSwitchGesture: //切换手势
                    // A tap on the row sets the switch to the opposite of its current state, so
                    // the whole row works as a toggle as well as the slider.
                    gestureSwitch.setState(!gestureSwitch.isOpen(), true); //点击切换
                    break;
            }

        }
    };

    private SlideSwitch.SlideListener slideListener = new SlideSwitch.SlideListener() {
        @Override
        public void onOpen(SlideSwitch slideSwitch) {        //开
            // The current date, formatted by RfCxt.DateUtil, is stamped as the change time. Then
            // the flag is set and saveOrUpdate is called with the condition usrid = ? bound to the
            // current UsrId, which limits the write to that user's record.
            SessionManager.getInstance(context).getUserConfig().Time(RfCxt.DateUtil.format(new Date()));
            SessionManager.getInstance(context).getUserConfig().PatternLock(true)
                    .saveOrUpdate("usrid = ?", SessionManager.getInstance(context).getUserConfig().UsrId());

            // Posting true tells every GESTURE_LOCK_STATUS subscriber that the lock is now
            // enabled, so they don't have to read the config again.
            EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.GESTURE_LOCK_STATUS, true));    // 发送事件更改手势

            setGestureLayoutVisible(true);
        }

        @Override
        public void onClose(SlideSwitch slideSwitch) {        //关
            // Mirrors onOpen with false: stamps the time, saves the cleared flag for the same
            // usrid, posts false and hides the reset row.
            SessionManager.getInstance(context).getUserConfig().Time(RfCxt.DateUtil.format(new Date()));
            SessionManager.getInstance(context).getUserConfig().PatternLock(false)
                    .saveOrUpdate("usrid = ?", SessionManager.getInstance(context).getUserConfig().UsrId());

            EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.GESTURE_LOCK_STATUS, false));    // 发送事件更改手势

            setGestureLayoutVisible(false);
        }
    };

}
