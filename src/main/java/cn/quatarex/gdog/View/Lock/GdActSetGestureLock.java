/*
 * Lets the user draw a gesture pattern twice on a GestureLockView and, after the second drawing
 * the view reports as successful, stores it in the session's user config with the lock turned on.
 * The first successful drawing is handed to the view as its key, and the firstKeyEntered flag
 * decides which of the two steps a result belongs to. The grid adapter shows the latest pattern,
 * and the tip text reports progress or errors with a red shake. After a successful save a
 * GESTURE_LOCK_STATUS message is posted on the event bus. One second later the screen either
 * closes or opens GdActGestureSetting, depending on the "GestureType" extra.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.adapter.PatternGridAdapter;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.DefaultBusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.GestureLockView;
import cn.quatarex.library.Widget.topmessage.TopMessage;

import com.quatarex.watch2.R;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GdActSetGestureLock extends RfCompatAct {
    /**
     * Set to true once the first pattern becomes the key and never cleared, so every later
     * successful drawing goes to the save branch, including retries after a failed save.
     */
    private boolean firstKeyEntered = false;

    private AppCompatTextView tipText;
    private GridView gestureGrid;
    private PatternGridAdapter gestureAdapter;
    private GestureLockView gestureLockView;

    /**
     * Ordinal of RfCxt.EditModel read from the "GestureType" extra, 0 when the extra is absent;
     * read only after a successful save to choose between finishing and opening the settings
     * screen.
     */
    private int gestureType;

    //--------------------------------------------------------------------------------------------//
    @Override
    protected int getLayoutId() {
        return R.layout.act_set_gesture_lock;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() { gestureType = getIntent().getIntExtra("GestureType", 0);}

    @Override
    protected void initData() {}

    @Override
    protected void initView() {
        getTitleBar().setVisibility(View.GONE);

        gestureGrid = findView(R.id.mGvGesturePoint);
        tipText = findView(R.id.mTvGestureTip);
        gestureLockView = findView(R.id.mGestureLockView);

        gestureAdapter = new PatternGridAdapter(context);
        gestureGrid.setAdapter(gestureAdapter);

        tipText.setText(R.string.GdActSetGestureLockFirstTip);
        tipText.setVisibility(View.VISIBLE);
        tipText.setTextColor(getResources().getColor(R.color.colorPrimary));

        // The failure branch of the listener repeats this 3 in its length check and in the limit
        // tip, so all three values must change together.
        gestureLockView.setLimitNum(3);
        initGestureListener();
    }

    @Override
    protected void onBackAction() {
        // Back finishes with RESULT_FIRST_USER, the same code used when a Modify-mode save
        // finishes the screen.
        finishAct(RESULT_FIRST_USER, true);
    }

    @Override
    protected void onActStart() {}
    @Override
    protected void onActRestart() {}

    @Override
    protected void onActResume() {}
    @Override
    protected void onActPause() {}
    @Override
    protected void onActStop() {}
    @Override
    protected void onActDestroy() {}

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

    //--------------------------------------------------------------------------------------------//
    private void initGestureListener() {
        // The shake moves the tip text horizontally between -20 and +20 pixels in 50 ms, and with
        // repeat count 2 in REVERSE mode it plays three times, about 150 ms in all. It is built
        // once and reused for every failed drawing.
        final TranslateAnimation shakeAnimation =
                new TranslateAnimation(-20, 20, 0, 0);
        shakeAnimation.setDuration(50);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setRepeatMode(Animation.REVERSE);

        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(boolean result, String pattern) {
                if (result) {
                    // The grid shows the drawn pattern on both the first and the second successful
                    // drawing.
                    gestureAdapter.setPattern(pattern);
                    // the first drawing sets the key, the second one confirms and saves it
                    if (!firstKeyEntered) {
                        tipText.setText(R.string.GdActSetGestureLockSecondTip);
                        // From here on the view holds the first pattern as its key, and the tip
                        // asks for the second drawing.
                        gestureLockView.setKey(pattern);
                        firstKeyEntered = true;
                    } else {
                        // The pattern, the lock flag and a formatted timestamp are written to the
                        // session's config object before saving. GdActSplash loads the saved
                        // config ordered by time descending, so this stamp makes the record the
                        // one restored on the next launch.
                        UsrCfg userCfg = SessionManager.getInstance(context).getUserConfig();
                         userCfg.PatternPin(pattern);
                         userCfg.PatternLock(true);
                         userCfg.Time(RfCxt.DateUtil.format(new Date()));

                        // The record is matched on its own UsrId. Only when the save returns true
                        // is the status broadcast and navigation scheduled; on false only an error
                        // message shows, and the user stays here, where the next successful
                        // drawing tries the save again.
                        if (userCfg.saveOrUpdate("usrid = ?", userCfg.UsrId())) {
                            // GdActUserCenter handles this message type and switches its status
                            // text to the open state.
                            EventBus.getDefault().post(new DefaultBusMessage(RfBusMessageType.GESTURE_LOCK_STATUS, true));

                            showTopMessage(TopMessage.Type.SUCCESS, null, getString(R.string.GdActSetGestureLockSuccessTip));
                            tipText.setText(R.string.GdActSetGestureLockSuccessTip);

                            // The 1000 ms delay keeps the success text on screen for a second
                            // before the screen changes.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Modify returns to the caller; any other EditModel value,
                                    // including the default when the extra is absent, opens
                                    // GdActGestureSetting.
                                    if (RfCxt.EditModel.fromOrdinal(gestureType) == RfCxt.EditModel.Modify) {
                                        finishAct(RESULT_FIRST_USER, true);
                                    } else {
                                        Intent intent = new Intent(context, GdActGestureSetting.class);
                                        startAct(intent, false, RfCxt.ReqCode.Undefined.ordinal(), true);
                                    }
                                }
                            }, 1000);

                        } else {
                            showTopMessage(TopMessage.Type.ERROR, null, getString(R.string.GdActSetGestureLockFailTip));
                        }
                    }
                } else {
                    // A failed pattern string of 3 or more characters shows the general error tip.
                    // A shorter one, for example 2 characters, shows the limit tip with 3
                    // formatted into it.
                    if (pattern.length() >= 3) {
                        tipText.setText(R.string.GdActSetGestureLockErrorTip);
                    } else {
                        tipText.setText(String.format(getString(R.string.GdActSetGestureLockLimit), 3));
                    }
                    tipText.startAnimation(shakeAnimation);
                    // Red is set only here and primary only in initView, so the text stays red for
                    // later tips once any drawing has failed.
                    tipText.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });
    }

}
