package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.View.Lock.GdActForgotPassw;
import cn.quatarex.gdog.View.Lock.GdActLogin;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Lock.GdActRegister;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The account screens against the stand-in server: register, log in (check code for a new
 * device, saved login, push id, double Back), forgot password.
 */
public class AccountTest extends AppTestBase {

    @Before
    public void loggedOut() {
        // the session outlives a test: start each one as a fresh install would
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setUserConfig(new UsrCfg()).setDeviceCode("");
    }

    @Test
    public void registerFromLoginThenLogInToMain() {
        String phone = "13800000001";
        GdActLogin login = start(GdActLogin.class);
        // Login starts registration for a result; the intent is kept so the result can later be
        // delivered against the same request.
        click(login, R.id.actLoginTvRegister);
        Intent toRegister = nextStarted(login);
        GdActRegister register = start(GdActRegister.class, toRegister);
        type(register, R.id.actRegisterMetAcount, phone);
        click(register, R.id.actRegisterBtnCheckCode);
        // The button greys out once the code request has gone out; the code is read from the
        // server only after that.
        waitFor(disabled(register, R.id.actRegisterBtnCheckCode));
        completeRegistration(register, phone);

        // Registration finishes with RESULT_CANCELED, yet the login field is filled with the phone
        // below, so the returned intent still carries the account.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(phone, text(login, R.id.actLoginMedAcount));
        type(login, R.id.actLoginMedPassw, PASSWORD);
        click(login, R.id.actLoginBtnCommit);
        Intent toMain = nextStarted(login);
        assertEquals(GdActMain.class.getName(), toMain.getComponent().getClassName());
        // The server's member record returns the nickname Anna, which completeRegistration typed
        // in.
        assertEquals("Anna", SessionManager.getInstance(login).getLoginResult().MemberName());
        // Not finishing means the main screen accepted the saved login rather than leaving at
        // once.
        assertFalse(start(GdActMain.class, toMain).isFinishing());
    }

    @Test
    public void theServerTakesTheSmsCodeAfterTheScreenIsRebuilt() {
        String phone = "13800000001";
        // Kept as a controller so that recreate() can rebuild the same screen with its saved
        // state.
        ActivityController<GdActRegister> screen = Robolectric.buildActivity(GdActRegister.class).setup();
        type(screen.get(), R.id.actRegisterMetAcount, phone);
        click(screen.get(), R.id.actRegisterBtnCheckCode);
        waitFor(disabled(screen.get(), R.id.actRegisterBtnCheckCode));
        // the phone is turned while the user reads the SMS
        GdActRegister register = screen.recreate().get();
        // The rebuilt screen must still submit the code the server sent before the rebuild;
        // completeRegistration waits until it finishes.
        completeRegistration(register, phone);
    }

    @Test
    public void loginRemembersPasswordEncryptedRegistersPushIdAndLogsInAutomatically() {
        String phone = "13800000002";
        registerByApi(phone);
        GdActLogin login = start(GdActLogin.class);
        type(login, R.id.actLoginMedAcount, phone);
        type(login, R.id.actLoginMedPassw, PASSWORD);
        // Only auto-login is clicked; the assertion below shows that it also ticks
        // remember-password.
        login.findViewById(R.id.mCbLoginAuto).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.mCbLoginRemPwd)).isChecked());
        click(login, R.id.actLoginBtnCommit);
        assertEquals(GdActMain.class.getName(), nextStarted(login).getComponent().getClassName());

        // Reads the stored config straight from the LitePal table, keyed by the phone as user id.
        UsrCfg saved = DataSupport.where("usrid = ?", phone).findFirst(UsrCfg.class);
        assertTrue(saved.RememberPwd() && saved.AutoLogin());
        // The stored password is not the plain text, but it decrypts back to it with the key from
        // rf.native.cryptKey.
        assertNotEquals(PASSWORD, saved.PassW());
        assertEquals(PASSWORD, decrypt(saved.PassW()));
        final String pushId = SessionManager.getInstance(login).getPushToken();
        assertFalse(pushId.isEmpty());
        // The push id reaches the server in the background, so the server is polled until it
        // records this id for the phone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pushId.equals(server.pushIdOf(phone));
            }
        });

        // started with the auto-login extra (as the splash does for such a config) it logs in by itself
        Intent auto = new Intent(RuntimeEnvironment.getApplication(), GdActLogin.class)
                .putExtra(RfCxt.ReqCode.AutoLogin.name(), true);
        GdActLogin again = start(GdActLogin.class, auto);
        // Before it logs in by itself, the password field is filled from the saved config.
        assertEquals(PASSWORD, text(again, R.id.actLoginMedPassw));
        assertEquals(GdActMain.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void newDeviceNeedsTheCheckCode() {
        String phone = "13800000003";
        loginAs(phone);
        GdActLogin login = start(GdActLogin.class);
        type(login, R.id.actLoginMedAcount, phone);
        type(login, R.id.actLoginMedPassw, PASSWORD);
        click(login, R.id.actLoginBtnCommit);
        // The first attempt is answered as a new device, and that answer shows the check-code row.
        waitForText(login, R.string.GdActLoginNewDevice);
        assertTrue(login.findViewById(R.id.mRlLoginCheckCode).isShown());

        click(login, R.id.mBtLoginCheckCode);
        waitFor(disabled(login, R.id.mBtLoginCheckCode));
        String code = server.smsCodeSentTo(phone);
        // A five-digit code is refused on the screen, before any request is made.
        type(login, R.id.mEtLoginCheckCode, "12345");
        clickShows(login, R.id.actLoginBtnCommit, R.string.GdActLoginErrCheckCodeMessage);
        // Picks a six-digit code that always differs from the real one: 000001 if the server sent
        // 000000, otherwise 000000.
        type(login, R.id.mEtLoginCheckCode, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.actLoginBtnCommit);
        waitForText(login, R.string.GdActLoginCodeError);
        // A wrong code must leave the user on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        type(login, R.id.mEtLoginCheckCode, code);
        click(login, R.id.actLoginBtnCommit);
        assertEquals(GdActMain.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void loginChecksInputAndPassword() {
        String phone = "13800000004";
        registerByApi(phone);
        GdActLogin login = start(GdActLogin.class);
        // Starting with 12 makes the account fail the local check, so no request is made.
        type(login, R.id.actLoginMedAcount, "12800000004");
        type(login, R.id.actLoginMedPassw, PASSWORD);
        clickShows(login, R.id.actLoginBtnCommit, R.string.GdActLoginErrAccount);
        type(login, R.id.actLoginMedAcount, phone);
        // A five-character password is refused locally.
        type(login, R.id.actLoginMedPassw, "abc12");
        clickShows(login, R.id.actLoginBtnCommit, R.string.GdActLoginErrPassw);

        // wrong123 passes the local checks, so the password error comes from the server.
        type(login, R.id.actLoginMedPassw, "wrong123");
        click(login, R.id.actLoginBtnCommit);
        waitForText(login, R.string.GdActLoginPwdError);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // 13800000009 is not registered in these tests; the reply yields only the general
        // request-failure message.
        type(login, R.id.actLoginMedAcount, "13800000009");
        type(login, R.id.actLoginMedPassw, PASSWORD);
        click(login, R.id.actLoginBtnCommit);
        waitForText(login, cn.quatarex.library.R.string.str_global_reqfail);

        // emptying the account empties the password and both boxes
        ((CheckBox) login.findViewById(R.id.mCbLoginAuto)).setChecked(true);
        type(login, R.id.actLoginMedAcount, "");
        assertEquals("", text(login, R.id.actLoginMedPassw));
        assertFalse(((CheckBox) login.findViewById(R.id.mCbLoginRemPwd)).isChecked());
        assertFalse(((CheckBox) login.findViewById(R.id.mCbLoginAuto)).isChecked());
    }

    @Test
    public void doubleBackLeavesTheApp() {
        GdActLogin login = start(GdActLogin.class);
        // The first Back only shows the hint; the looper must run before the message is there to
        // find.
        login.onBackPressed();
        idle();
        assertShown(login, cn.quatarex.library.R.string.pressAgainToExit);
        assertFalse(login.isFinishing());
        // A second Back before the hint expires finishes the screen.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksInput() {
        String taken = "13800000005";
        registerByApi(taken);
        GdActRegister register = start(GdActRegister.class);
        // Ten digits, one short of the numbers used here, fails the local account check.
        type(register, R.id.actRegisterMetAcount, "1380000000");
        clickShows(register, R.id.actRegisterBtnCheckCode, R.string.GdActLoginErrAccount);
        type(register, R.id.actRegisterMetAcount, taken);
        click(register, R.id.actRegisterBtnCheckCode);
        // A number that is already taken passes the local checks but is refused by the server.
        waitForText(register, R.string.GdActRegisterExist);

        String phone = "13800000006";
        type(register, R.id.actRegisterMetAcount, phone);
        click(register, R.id.actRegisterBtnCheckCode);
        waitFor(disabled(register, R.id.actRegisterBtnCheckCode));
        // Clearing the account after the code was sent is still caught when committing.
        type(register, R.id.actRegisterMetAcount, "");
        clickShows(register, R.id.actRegisterBtnCommit, R.string.GdActRegisterNumEmpty);
        type(register, R.id.actRegisterMetAcount, phone);
        clickShows(register, R.id.actRegisterBtnCommit, R.string.GdActRegisterNickNameHelpText);
        // Bo passes the nickname check, so the next failure is the five-character password.
        type(register, R.id.actRegisterMetNickName, "Bo");
        type(register, R.id.actRegisterMetPasswNew, "abc12");
        clickShows(register, R.id.actRegisterBtnCommit, R.string.GdActRegisterPwdEmpty);
        type(register, R.id.actRegisterMetPasswNew, PASSWORD);
        type(register, R.id.actRegisterMetPasswCnf, PASSWORD + "9");
        clickShows(register, R.id.actRegisterBtnCommit, R.string.GdActRegisterPwdRepeatDiff);
        type(register, R.id.actRegisterMetPasswCnf, PASSWORD);
        clickShows(register, R.id.actRegisterBtnCommit, R.string.GdActRegisterCodeEmpty);
        String code = server.smsCodeSentTo(phone);
        // A wrong six-digit code passes every local check, so the refusal below comes from the
        // server.
        type(register, R.id.actRegisterMetCheckCode, code.equals("000000") ? "000001" : "000000");
        click(register, R.id.actRegisterBtnCommit);
        waitForText(register, R.string.GdActRegisterCodeError);
        assertFalse(register.isFinishing());

        // "log in" goes back without an account
        click(register, R.id.actRegisterTvLogin);
        assertTrue(register.isFinishing());
        // The log-in link finishes with result code 1, Activity.RESULT_FIRST_USER, and no intent.
        assertEquals(1, shadowOf(register).getResultCode());
        assertEquals(null, shadowOf(register).getResultIntent());
    }

    @Test
    public void forgotPasswordSetsANewOneToLogInWith() {
        String phone = "13800000007";
        registerByApi(phone);
        GdActLogin login = start(GdActLogin.class);
        type(login, R.id.actLoginMedAcount, phone);
        type(login, R.id.actLoginMedPassw, PASSWORD);
        // Account and password are typed first; after the result comes back, the account is
        // refilled and the password is cleared.
        click(login, R.id.actLoginTvForgotPassw);
        Intent toForgot = nextStarted(login);
        GdActForgotPassw forgot = start(GdActForgotPassw.class, toForgot);
        type(forgot, R.id.actForgotPasswMetAcount, phone);
        click(forgot, R.id.actForgotPasswBtnCheckCode);
        waitFor(disabled(forgot, R.id.actForgotPasswBtnCheckCode));
        type(forgot, R.id.actForgotPasswMetCheckCode, server.smsCodeSentTo(phone));
        type(forgot, R.id.actForgotPasswMetPasswNew, "new54321");
        type(forgot, R.id.actForgotPasswMetPasswCnf, "new54321");
        click(forgot, R.id.actForgotPasswBtnCommit);
        waitForText(forgot, cn.quatarex.library.R.string.str_modify_success);
        assertFalse(forgot.isFinishing());
        // The success message shows first; the screen finishes only after about a second of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(forgot.isFinishing());

        shadowOf(login).receiveResult(toForgot, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals(phone, text(login, R.id.actLoginMedAcount));
        assertEquals("", text(login, R.id.actLoginMedPassw));
        type(login, R.id.actLoginMedPassw, "new54321");
        click(login, R.id.actLoginBtnCommit);
        assertEquals(GdActMain.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksInput() {
        String phone = "13800000008";
        registerByApi(phone);
        GdActForgotPassw forgot = start(GdActForgotPassw.class);
        // An unregistered but well-formed number gets as far as the server.
        type(forgot, R.id.actForgotPasswMetAcount, "13800000009");
        click(forgot, R.id.actForgotPasswBtnCheckCode);
        waitForText(forgot, R.string.GdActLoginUserUnRegister);
        type(forgot, R.id.actForgotPasswMetAcount, "1380000000");
        clickShows(forgot, R.id.actForgotPasswBtnCheckCode, R.string.GdActLoginErrAccount);
        // With a ten-digit account, commit also stops at the number message before checking
        // anything else.
        clickShows(forgot, R.id.actForgotPasswBtnCommit, R.string.GdActRegisterNumEmpty);

        type(forgot, R.id.actForgotPasswMetAcount, phone);
        click(forgot, R.id.actForgotPasswBtnCheckCode);
        waitFor(disabled(forgot, R.id.actForgotPasswBtnCheckCode));
        clickShows(forgot, R.id.actForgotPasswBtnCommit, R.string.GdActRegisterCodeEmpty);
        String code = server.smsCodeSentTo(phone);
        type(forgot, R.id.actForgotPasswMetCheckCode, code.equals("000000") ? "000001" : "000000");
        // The wrong code typed above is not checked locally, so the four-character password is the
        // first field refused.
        type(forgot, R.id.actForgotPasswMetPasswNew, "new5");
        clickShows(forgot, R.id.actForgotPasswBtnCommit, R.string.GdActRegisterPwdEmpty);
        type(forgot, R.id.actForgotPasswMetPasswNew, "new54321");
        // The new password passes; the empty confirmation is refused next.
        clickShows(forgot, R.id.actForgotPasswBtnCommit, R.string.GdActRegisterPwdRepeatEmpty);
        type(forgot, R.id.actForgotPasswMetPasswCnf, "new54321");
        // Every field now passes locally, so only the server's code check is left to fail.
        click(forgot, R.id.actForgotPasswBtnCommit);
        waitForText(forgot, R.string.GdActRegisterCodeError);
        assertFalse(forgot.isFinishing());
    }

    /** Registers the phone through the app's API, without logging in. */
    /** Fills the rest of the form as Anna with the code the server sent, and registers. */
    private void completeRegistration(GdActRegister register, String phone) {
        type(register, R.id.actRegisterMetNickName, "Anna");
        type(register, R.id.actRegisterMetPasswNew, PASSWORD);
        type(register, R.id.actRegisterMetPasswCnf, PASSWORD);
        type(register, R.id.actRegisterMetCheckCode, server.smsCodeSentTo(phone));
        click(register, R.id.actRegisterBtnCommit);
        // Success shows as the register screen finishing; the loop waits on that instead of on a
        // message.
        waitFor(finishing(register));
    }

    /**
     * Asks for a code, then registers with it, using the MD5 of PASSWORD as the password.
     * blockingFirst makes each call finish before the next, so the code already exists when it is
     * read.
     */
    private void registerByApi(String phone) {
        UserApi api = RetrofitHelper.createApi(UserApi.class);
        api.getCheckCode(phone, "").blockingFirst();
        api.register(phone, "Nick", CryptoUtils.Md5Utils.getStringMd5(PASSWORD), server.smsCodeSentTo(phone), "").blockingFirst();
    }

    private static String decrypt(String saved) {
        try {
            return CryptoUtils.AesCrypto.decrypt(System.getProperty("rf.native.cryptKey"), saved);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks once the last message has gone; a message about a wrong field comes when its shake
     * has ended.
     */
    private void clickShows(Activity activity, int id, int textId) {
        // The three seconds before the click let an earlier message expire, and the one second
        // after covers the shake. The message found is then this click's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(activity, textId);
    }

    /**
     * A shown text counts if it ends with the expected string, so text in front of the message is
     * allowed.
     */
    private static void assertShown(Activity activity, int textId) {
        String expected = activity.getString(textId);
        for (String shown : texts(activity)) if (shown.endsWith(expected)) return;
        throw new AssertionError("not shown: " + expected + " in " + texts(activity));
    }

    /**
     * Polled by waitFor; it becomes true once the view is disabled, which is how a sent check-code
     * request shows on screen.
     */
    private static Callable<Boolean> disabled(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.findViewById(id).isEnabled();
            }
        };
    }

    /**
     * Polled by waitFor; it becomes true once the screen calls finish.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
