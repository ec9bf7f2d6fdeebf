/*
 * Drives the launch flow under Robolectric. Each test grants permissions, runs GdActSplash until
 * its delayed hand-off, and inspects the intent it started. The stored "FirstLaunch" and
 * "DeviceCode" values read through ContextProvider, and the UsrCfg rows in the LitePal database,
 * decide which screen the splash opens. Tests therefore set them before calling splash(), and
 * several tests call it more than once to see a later launch. The last test checks UsrCfg's save
 * and saveOrUpdate directly against the database.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import cn.quatarex.gdog.Model.GdPermission;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.View.Lock.GdActCheckGestureLock;
import cn.quatarex.gdog.View.Lock.GdActLogin;
import cn.quatarex.gdog.View.Lock.GdActSplash;
import cn.quatarex.gdog.View.Lock.GdActTutorial;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.ContextProvider;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start: the splash asks for the permissions one at a time, then opens exactly one
 * next screen; the tutorial leads to login; the user's config is kept in the database.
 */
public class StartTest extends AppTestBase {

    /**
     * Application context used for the ContextProvider, SessionManager and TelephonyManager
     * lookups below.
     */
    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants every permission GdPermission lists, so the splash finds none missing unless a test
     * denies some afterwards.
     */
    private void allowAll() {
        for (GdPermission.PermissionItem item : GdPermission.getInstance().getPermissions().values()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(item.getName());
        }
    }

    /**
     * Runs the splash past its fade and returns the screen it opened.
     */
    private Intent splash() {
        // setup() runs create, start and resume, so the splash has begun its delayed step before
        // the clock is advanced.
        Activity splash = Robolectric.buildActivity(GdActSplash.class).setup().get();
        // Moves the main looper's clock three seconds ahead, which runs the splash's delayed work
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only two outcomes pass: the splash finished after opening its next screen, or it stayed
        // open because it started the permission request.
        assertTrue(splash.isFinishing() || next.getComponent().getClassName().equals(PermissionActivity.class.getName()));
        return next;
    }

    @Test
    public void splashAsksForOneMissingPermissionAtATime() {
        allowAll();
        // Denying two permissions after granting all leaves exactly two missing, so the
        // single-entry request below shows they are asked for one per launch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        Intent next = splash();

        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        // The permission array carries one name even though two are missing.
        assertEquals(1, next.getStringArrayExtra("KEY_INPUT_PERMISSIONS").length);
    }

    @Test
    public void firstLaunchShowsTheTutorialThenLogin() {
        allowAll();
        Intent next = splash();
        assertEquals(GdActTutorial.class.getName(), next.getComponent().getClassName());
        // The tutorial is opened with five images in the "ImgArray" extra.
        assertEquals(5, next.getIntArrayExtra("ImgArray").length);

        GdActTutorial tutorial = Robolectric.buildActivity(GdActTutorial.class, next).setup().get();
        // Paging to the last page is what makes the tutorial start the login screen.
        AppStart.swipeToTheEnd((ViewPager) tutorial.findViewById(R.id.actTutorialVp));

        assertEquals(GdActLogin.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The default of true makes this fail unless the tutorial stored false for "FirstLaunch".
        assertFalse(ContextProvider.getInstance(app()).getBoolean("FirstLaunch", true));
    }

    @Test
    public void laterLaunchesOpenLoginWithTheDeviceCodeOfTheFirst() {
        allowAll();
        // With the first launch already marked done, the splash skips the tutorial and goes to
        // login.
        ContextProvider.getInstance(app()).putBoolean("FirstLaunch", false);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-one");
        assertEquals(GdActLogin.class.getName(), splash().getComponent().getClassName());

        // The device id changes before the second launch, yet both stores still hold "device-one"
        // afterwards, so the code recorded on the first launch is kept.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-two");
        Intent next = splash();

        assertEquals(GdActLogin.class.getName(), next.getComponent().getClassName());
        // No UsrCfg row with auto-login exists, so the login screen is opened without the
        // AutoLogin flag.
        assertFalse(next.getBooleanExtra(RfCxt.ReqCode.AutoLogin.name(), false));
        assertEquals("device-one", ContextProvider.getInstance(app()).getString("DeviceCode", ""));
        assertEquals("device-one", SessionManager.getInstance(app()).getDeviceCode());
    }

    @Test
    public void savedAutoLoginGoesToLoginOrToTheGestureCheck() {
        allowAll();
        ContextProvider.getInstance(app()).putBoolean("FirstLaunch", false);
        // A first run with no saved user; only the checks inside splash() apply to it.
        splash();
        // A saved row with AutoLogin set makes the next splash pass the AutoLogin extra as true.
        assertTrue(new UsrCfg().UsrId("13800000031").AutoLogin(true).save());
        assertTrue(splash().getBooleanExtra(RfCxt.ReqCode.AutoLogin.name(), false));

        UsrCfg cfg = DataSupport.where("usrid = ?", "13800000031").findFirst(UsrCfg.class);
        // With PatternLock on and a pin stored for the same user, the splash opens the gesture
        // check instead of login.
        cfg.PatternLock(true).PatternPin("0124");
        assertTrue(cfg.save());
        assertEquals(GdActCheckGestureLock.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void userConfigIsStoredAndFoundAgain() {
        UsrCfg cfg = new UsrCfg().UsrId("13800000032").PassW("secret").RememberPwd(true).DefaultLock("861234567890123");
        assertTrue(cfg.save());
        // A second row with the same UsrId fails to save, so each user has at most one row.
        assertFalse("one row per user", new UsrCfg().UsrId("13800000032").save());
        // saveOrUpdate with the where clause overwrites the existing row instead of adding one, as
        // the single-row count below confirms.
        assertTrue(new UsrCfg().UsrId("13800000032").PassW("other").saveOrUpdate("usrid = ?", "13800000032"));

        UsrCfg found = DataSupport.where("usrid = ?", "13800000032").findFirst(UsrCfg.class);
        assertEquals("other", found.PassW());
        assertEquals(1, DataSupport.where("usrid = ?", "13800000032").find(UsrCfg.class).size());
    }
}
