/*
 * Exercises the account screens after loginAs: the user center, the password change, setting,
 * checking and switching the gesture lock, about, and help. draw() turns a digit string into one
 * finger's touch events across the 3 x 3 pattern grid. saved() reads the user's UsrCfg row back
 * from LitePal to show what the screens stored. The gesture check tests use savedLoginWithPattern
 * to store an auto-login with a pattern and clear the session's token, so only the stored row can
 * log the user back in. Screens started with start() talk to the server, and waitForText waits for
 * their messages.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.bean.lock.HelpImg;
import cn.quatarex.gdog.View.Lock.GdActAbout;
import cn.quatarex.gdog.View.Lock.GdActCheckGestureLock;
import cn.quatarex.gdog.View.Lock.GdActGestureSetting;
import cn.quatarex.gdog.View.Lock.GdActHelp;
import cn.quatarex.gdog.View.Lock.GdActLockAdminPwdFind;
import cn.quatarex.gdog.View.Lock.GdActLogin;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Lock.GdActSetGestureLock;
import cn.quatarex.gdog.View.Lock.GdActTutorial;
import cn.quatarex.gdog.View.Lock.GdActUserCenter;
import cn.quatarex.gdog.View.Lock.GdActUserPwdModify;
import cn.quatarex.library.Native.RfNativeApi;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The user center, the account password, the gesture lock screens, about and help.
 */
public class UserCenterTest extends AppTestBase {

    /**
     * Phone used by every login here, and the usrid of the row saved() reads.
     */
    private static final String PHONE = "13900000001";

    /**
     * Returns the class name of the activity the screen last started and consumes that intent, so
     * successive calls see successive starts; it throws if nothing was started, because
     * getNextStartedActivity then returns null.
     */
    private static String open(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Draws the pattern ('0' to '8', row by row) on the 3 x 3 grid with one finger. */
    private static void draw(View grid, String pattern) {
        // The grid is taken as square on its smaller side: a 900 x 1200 view gives cells of 300.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        // All events share one timestamp, so the gesture depends only on the order and position of
        // the events.
        long t = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // A digit maps to column point % 3 and row point / 3: '5' gives column 2, row 1, and
            // with cells of 300 its centre is at (750, 450).
            int point = pattern.charAt(i) - '0';
            x = cell * (point % 3 + 0.5f);
            y = cell * (point / 3 + 0.5f);
            // The first point presses and every later point moves the finger, so the whole string
            // is one stroke.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // x and y still hold the last point, so the finger lifts where the stroke ended.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the lock view posted after the gesture, so callers can assert straight
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queries the row afresh on each call, so it reflects the latest save made by any screen.
     */
    private UsrCfg saved() {
        return DataSupport.where("usrid = ?", PHONE).findFirst(UsrCfg.class);
    }

    @Test
    public void userCenterOpensPasswordAndGestureScreensAndShowsTheGestureStatus() {
        loginAs(PHONE);
        GdActUserCenter center = start(GdActUserCenter.class);
        // A user who has not set a pattern sees the "none" status.
        assertEquals(center.getString(R.string.GdActUserCenterGestureNone), text(center, R.id.GdActUserCenterGestureStatus));
        center.findViewById(R.id.GdActUserCenterPwdModify).performClick();
        assertEquals(GdActUserPwdModify.class.getName(), open(center));
        center.findViewById(R.id.GdActUserCenterPwdFind).performClick();
        assertEquals(GdActLockAdminPwdFind.class.getName(), open(center));
        // With no pattern stored, the gesture entry opens the screen that sets one.
        center.findViewById(R.id.GdActUserCenterGesture).performClick();
        assertEquals(GdActSetGestureLock.class.getName(), open(center));

        // a pattern is set on the gesture screens
        GdActSetGestureLock set = start(GdActSetGestureLock.class);
        // The same pattern drawn twice is confirmed and saved; the center, still alive, then shows
        // "open" and its gesture entry leads to the settings.
        draw(set.findViewById(R.id.mGestureLockView), "0124");
        draw(set.findViewById(R.id.mGestureLockView), "0124");
        assertEquals(center.getString(R.string.GdActUserCenterGestureOpen), text(center, R.id.GdActUserCenterGestureStatus));
        center.findViewById(R.id.GdActUserCenterGesture).performClick();
        assertEquals(GdActGestureSetting.class.getName(), open(center));
    }

    @Test
    public void passwordChangeChecksTheInputAndTheOldPassword() {
        loginAs(PHONE);
        GdActUserPwdModify screen = start(GdActUserPwdModify.class);
        // Each row holds the old password, the new one, its repeat, and the name of the string
        // resource expected for that input.
        String[][] wrong = {{"abc", "abc12346", "abc12346", "GdActRegisterPwdEmpty"},
                {PASSWORD, "abc 1", "abc 1", "GdActRegisterPwdEmpty"},
                {PASSWORD, "abc12346", "abc12347", "GdActRegisterPwdRepeatDiff"},
                {"abc99999", "abc12346", "abc12346", "GdActUserPwdModifyOldError"}};
        for (String[] input : wrong) {
            ((EditText) screen.findViewById(R.id.mEtUserOldPwd)).setText(input[0]);
            ((EditText) screen.findViewById(R.id.mEtUserNewPwd1)).setText(input[1]);
            ((EditText) screen.findViewById(R.id.mEtUserNewPwd2)).setText(input[2]);
            screen.findViewById(R.id.mEtUserPwdModifyOk).performClick();
            // getIdentifier turns the resource name from the table into an id, which lets the
            // table hold names.
            waitForText(screen, screen.getResources().getIdentifier(input[3], "string", screen.getPackageName()));
            // Advances the clock three seconds before the next row, so each row's message is
            // awaited on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        ((EditText) screen.findViewById(R.id.mEtUserOldPwd)).setText(PASSWORD);
        screen.findViewById(R.id.mEtUserPwdModifyOk).performClick();
        waitForText(screen, cn.quatarex.library.R.string.str_modify_success);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen finishes itself within a second of the success message.
        assertTrue(screen.isFinishing());
        // A direct login with the MD5 of the new password must succeed, which shows the server now
        // holds it.
        String md5 = CryptoUtils.Md5Utils.getStringMd5("abc12346");
        assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(UserApi.class)
                .login(PHONE, md5, "test-device", "", "Android", "15").blockingFirst().Code());
    }

    @Test
    public void aPatternIsDrawnTwiceAndSaved() {
        loginAs(PHONE);
        GdActSetGestureLock set = start(GdActSetGestureLock.class);
        View grid = set.findViewById(R.id.mGestureLockView);
        // A two-point pattern is refused with the limit tip formatted with 3.
        draw(grid, "01");
        assertEquals(set.getString(R.string.GdActSetGestureLockLimit, 3), text(set, R.id.mTvGestureTip));
        draw(grid, "0124");
        assertEquals(set.getString(R.string.GdActSetGestureLockSecondTip), text(set, R.id.mTvGestureTip));
        // A second drawing that differs from the first shows the error tip, and the following
        // matching drawing succeeds.
        draw(grid, "0125");
        assertEquals(set.getString(R.string.GdActSetGestureLockErrorTip), text(set, R.id.mTvGestureTip));
        draw(grid, "0124");
        assertEquals(set.getString(R.string.GdActSetGestureLockSuccessTip), text(set, R.id.mTvGestureTip));
        assertEquals("0124", saved().PatternPin());
        assertTrue(saved().PatternLock());
        // One second after saving, the screen opens the gesture settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GdActGestureSetting.class.getName(), open(set));

        // changing it from the settings returns there
        Intent change = new Intent(set, GdActSetGestureLock.class).putExtra("GestureType", RfCxt.EditModel.Modify.ordinal());
        set = start(GdActSetGestureLock.class, change);
        draw(set.findViewById(R.id.mGestureLockView), "3456");
        draw(set.findViewById(R.id.mGestureLockView), "3456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(set.isFinishing());
        assertEquals("3456", saved().PatternPin());
    }

    @Test
    public void gestureSettingTurnsTheLockOffAndOnAndOpensTheChange() {
        loginAs(PHONE);
        // Stores the pattern straight in the session's config, so the settings screen opens with
        // the lock on.
        session().getUserConfig().PatternPin("0124").PatternLock(true).save();
        // The center is started first and kept open, so its status text can be checked after the
        // setting changes.
        GdActUserCenter center = start(GdActUserCenter.class);
        GdActGestureSetting setting = start(GdActGestureSetting.class);
        setting.findViewById(R.id.mLlSwitchGesture).performClick();
        idle();
        assertFalse(saved().PatternLock());
        assertEquals(center.getString(R.string.GdActUserCenterGestureClose), text(center, R.id.GdActUserCenterGestureStatus));
        // With the lock off, the reset entry is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.mLlResetGesture).getVisibility());

        setting.findViewById(R.id.mLlSwitchGesture).performClick();
        idle();
        assertTrue(saved().PatternLock());
        setting.findViewById(R.id.mLlResetGesture).performClick();
        Intent change = shadowOf(setting).getNextStartedActivity();
        assertEquals(GdActSetGestureLock.class.getName(), change.getComponent().getClassName());
        // The reset entry opens the set screen in Modify mode.
        assertEquals(RfCxt.EditModel.Modify.ordinal(), change.getIntExtra("GestureType", -1));
    }

    /** The saved login of a user with auto-login and a pattern, as the splash finds it. */
    private void savedLoginWithPattern() throws Exception {
        UsrCfg cfg = session().getUserConfig();
        // The password is stored AES-encrypted with the native key, as a remembered password is
        // kept.
        cfg.PassW(CryptoUtils.AesCrypto.encrypt(RfNativeApi.getCryptKey(), PASSWORD))
                .AutoLogin(true).RememberPwd(true).PatternLock(true).PatternPin("0148").save();
        // Clearing the token and login result means only the stored row can log in again; the
        // device code matches the one the login below sends.
        session().setToken("").setLoginResult(null).setDeviceCode("test-device");
    }

    @Test
    public void theRightPatternLogsInAutomatically() throws Exception {
        loginAs(PHONE);
        savedLoginWithPattern();
        GdActCheckGestureLock check = start(GdActCheckGestureLock.class);
        // The stored pattern starts login with the AutoLogin flag, and that login then reaches
        // GdActMain.
        draw(check.findViewById(R.id.mCheckGestureLockView), "0148");
        Intent login = shadowOf(check).getNextStartedActivity();
        assertTrue(login.getBooleanExtra(RfCxt.ReqCode.AutoLogin.name(), false));
        GdActLogin screen = start(GdActLogin.class, login);
        assertEquals(GdActMain.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void fiveWrongPatternsOrForgetClearTheSavedLogin() throws Exception {
        loginAs(PHONE);
        savedLoginWithPattern();
        GdActCheckGestureLock check = start(GdActCheckGestureLock.class);
        // Four wrong drawings leave the screen open and the auto-login stored; the fifth finishes
        // it.
        for (int i = 1; i <= 4; i++) draw(check.findViewById(R.id.mCheckGestureLockView), "0124");
        assertFalse(check.isFinishing());
        assertTrue(saved().AutoLogin());
        draw(check.findViewById(R.id.mCheckGestureLockView), "0124");
        assertTrue(check.isFinishing());
        assertEquals(GdActLogin.class.getName(), open(check));
        assertFalse(saved().AutoLogin() || saved().RememberPwd() || saved().PatternLock());
        // After five failures every stored flag is off and the pin is emptied.
        assertEquals("", saved().PatternPin());

        // The row is stored again so the forget link can be tested from the same state.
        savedLoginWithPattern();
        check = start(GdActCheckGestureLock.class);
        check.findViewById(R.id.mTvForgetGesture).performClick();
        assertEquals(GdActLogin.class.getName(), open(check));
        assertFalse(saved().AutoLogin() || saved().PatternLock());
    }

    @Test
    public void withNoStoredPatternNoDrawingLogsIn() throws Exception {
        loginAs(PHONE);
        savedLoginWithPattern();
        // With the stored pin emptied, any drawing is rejected, so the screen starts nothing.
        session().getUserConfig().PatternPin("").saveOrUpdate("usrid = ?", PHONE);
        GdActCheckGestureLock check = start(GdActCheckGestureLock.class);
        draw(check.findViewById(R.id.mCheckGestureLockView), "012");
        assertEquals(null, shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersion() {
        GdActAbout about = start(GdActAbout.class);
        // The version text is "1.0.0" followed by a string resource.
        assertEquals("1.0.0" + about.getString(R.string.str_huawei), text(about, R.id.mTvAboutVersion));
    }

    @Test
    public void helpListsTheTopicsAndShowsTheirPictures() {
        GdActHelp help = start(GdActHelp.class);
        // The topic text appearing shows the list has loaded from the server.
        waitForText(help, "远程开门");
        RecyclerView list = ((EasyRecyclerView) help.findViewById(R.id.mHelpList)).getRecyclerView();
        // Measuring and laying the list out by hand creates its row holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The third topic's pictures start with "helpImg/3_1.png", and the tutorial opened with
        // them shows two pages.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent viewer = shadowOf(help).getNextStartedActivity();
        assertEquals(GdActTutorial.class.getName(), viewer.getComponent().getClassName());
        ArrayList<HelpImg> pictures = viewer.getParcelableArrayListExtra("ImgList");
        assertEquals("helpImg/3_1.png", pictures.get(0).Url());
        GdActTutorial tutorial = start(GdActTutorial.class, viewer);
        assertEquals(2, ((ViewPager) tutorial.findViewById(R.id.actTutorialVp)).getAdapter().getCount());
    }

    @Test
    public void helpListsATopicWithoutPictures() {
        // A topic published without pictures must still appear in the list.
        server.publishHelpTopic("Contact us");
        GdActHelp help = start(GdActHelp.class);
        waitForText(help, "Contact us");
    }
}
