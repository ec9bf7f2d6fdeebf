/*
 * Gates the app behind a drawn gesture pattern before login. initView wires the widgets, and
 * initGestureLock loads the current user's stored pattern from the LitePal UsrCfg table and sets
 * it as the lock view's key. The lock view reports each finished drawing to gestureListener along
 * with whether it matched. A match opens the login screen with the auto-login extra. Misses are
 * counted, and the fifth miss does the same thing as the forget link: it clears the user's
 * auto-login, remembered password and pattern in the session config, saves them, and goes to login
 * while finishing this screen.
 */
package cn.quatarex.gdog.View.Lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.Toast;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.adapter.PatternGridAdapter;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.GestureLockView;

import com.quatarex.watch2.R;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class GdActCheckGestureLock extends RfCompatAct {

    private GestureLockView lockView;
    private PatternGridAdapter pointAdapter;
    private GridView gridGesturePoint;
    private AppCompatTextView tipView;
    /**
     * Misses since this activity was created. Nothing resets it, so the count runs across drawings
     * until the fifth miss triggers the reset path.
     */
    private int errorCount;
    private TranslateAnimation shakeAnimation;

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_check_gesture_lock;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        // Hides the base activity's floating button and toolbar so only the lock widgets show.
        getFab().setVisibility(View.GONE);
        getToolbar().setVisibility(View.GONE);
        gridGesturePoint = findView(R.id.mGvGesturePoint);
        tipView = findView(R.id.mTvCheckGestureTip);
        lockView = findView(R.id.mCheckGestureLockView);
        // Registers forgetClickListener on the forget link, which is the only way to reach login
        // without a matching drawing.
        findViewWithClick(R.id.mTvForgetGesture, forgetClickListener);
        // Shows the points of the most recently drawn pattern; gestureListener feeds it every
        // drawing, right or wrong.
        pointAdapter = new PatternGridAdapter(context);
        gridGesturePoint.setAdapter(pointAdapter);
        // Must run after the findView calls above, because it uses lockView and tipView.
        initGestureLock();
    }

    // Back leads to the home screen instead of leaving the lock screen.
    @Override
    protected void onBackAction() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The activity is not finished here, so this lock screen is still on its task when the app
        // comes back to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(intent);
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
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onActDestroy() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onActResult(int reqCode, int resultCode, Intent data) {

    }

    @Override
    protected void onBusMessage(BusMessage msg) {

    }

    private void initGestureLock() {
        // Moves from -20 to +20 pixels horizontally in 50 ms, then repeats twice with the
        // direction reversed each time, for three passes and about 150 ms in all.
        shakeAnimation = new TranslateAnimation(-20f, 20f, 0f, 0f);
        shakeAnimation.setDuration(50);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setRepeatMode(Animation.REVERSE);

        lockView.setOnGestureFinishListener(gestureListener);
        tipView.setText(R.string.GdActSetGestureLockFirstTip);
        tipView.setVisibility(View.VISIBLE);
        tipView.setTextColor(getResources().getColor(R.color.colorPrimary));
        String pin = "";
        // Looks up config rows for the session's user id. Only the first row is used, and if no
        // row exists pin stays empty.
        List<UsrCfg> cfgs = DataSupport.where("usrId = ?", SessionManager.getInstance(context).getUserConfig().UsrId()).find(UsrCfg.class);
        if (cfgs != null && cfgs.size() > 0) {
            pin = cfgs.get(0).PatternPin();
        }

        // With no stored pattern no drawing matches; "forget gesture" leads to the login.
        if (!TextUtils.isEmpty(pin)) {
            // The key is what the lock view compares each finished drawing against before it
            // reports isCorrect.
            lockView.setKey(pin);
        }else{
            lockView.setKey("");
        }
    }

    private GestureLockView.OnGestureFinishListener gestureListener = new GestureLockView.OnGestureFinishListener() {
        @Override
        public void onGestureFinish(boolean isCorrect, String pin) {
            // Echoes the drawn pin on the point grid before the match result is handled.
            pointAdapter.setPattern(pin);
            if (isCorrect) {
                tipView.setTextColor(getResources().getColor(R.color.colorPrimary));
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("密码正确");
                Intent intent = new Intent(context,GdActLogin.class);
                // The AutoLogin enum constant's name is the extra key, with the value true.
                intent.putExtra(RfCxt.ReqCode.AutoLogin.name(),true);
                startAct(intent,false,RfCxt.ReqCode.Undefined.ordinal());
            } else {
                errorCount += 1;
                // The check is made after the increment, so the fifth consecutive miss (errorCount
                // 5) is the first to reach this branch.
                if (errorCount >= 5) {
                    Toast.makeText(getApplicationContext(), "错误次数超过5次，请重新登录", Toast.LENGTH_SHORT).show();
                    // Clears the login shortcuts and the stored pin on the session's user config,
                    // stamps the current time, then writes the row by user id. The next
                    // initGestureLock therefore finds an empty pin.
                    SessionManager.getInstance(context).getUserConfig().AutoLogin(false);
                    SessionManager.getInstance(context).getUserConfig().RememberPwd(false);
                    SessionManager.getInstance(context).getUserConfig().PatternLock(false);
                    SessionManager.getInstance(context).getUserConfig().PatternPin("");
                    SessionManager.getInstance(context).getUserConfig().Time(RfCxt.DateUtil.format(new Date()));
                    SessionManager.getInstance(context).getUserConfig().saveOrUpdate("usrid = ?",SessionManager.getInstance(context).getUserConfig().UsrId());
                    Intent intent = new Intent(context, GdActLogin.class);
                    startActFinish(intent, false, RfCxt.ReqCode.Undefined.ordinal(),true);
                }
                // Red tip showing the running count: for example, the third miss appends 3 to the
                // error text.
                tipView.setTextColor(Color.parseColor("#FF2525"));
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("密码错误" + errorCount + "次");
            }
        }
    };

    private View.OnClickListener forgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the forget link's id is handled; a click from any other view does nothing.
            int id = v.getId();
            switch (id) {
                case R.id.mTvForgetGesture:
                    // The same reset and save as the fifth-miss path in gestureListener.
                    SessionManager.getInstance(context).getUserConfig().AutoLogin(false);
                    SessionManager.getInstance(context).getUserConfig().RememberPwd(false);
                    SessionManager.getInstance(context).getUserConfig().PatternLock(false);
                    SessionManager.getInstance(context).getUserConfig().PatternPin("");
                    SessionManager.getInstance(context).getUserConfig().Time(RfCxt.DateUtil.format(new Date()));
                    SessionManager.getInstance(context).getUserConfig().saveOrUpdate("usrid = ?",SessionManager.getInstance(context).getUserConfig().UsrId());
                    Intent intent = new Intent(context, GdActLogin.class);
                    // The same call as the fifth-miss path except for the second argument, which
                    // is true here.
                    startActFinish(intent, true, RfCxt.ReqCode.Undefined.ordinal(),true);
                    break;
            }
        }
    };
}
