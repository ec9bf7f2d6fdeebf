/*
 * Robolectric tests that drive the main screen through its tiles, web links, side menu, broadcasts
 * and Back key. Each test checks the Intent an action starts and the state left behind in the
 * session, the LitePal store or the stub server. Most tests start through enter, which logs a user
 * in and lets the first-visit start settle, so any activity read afterwards comes from the test's
 * own tap. menu opens the drawer, taps an item by its text and returns what it launched, or null.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Service.GdDaemonService;
import cn.quatarex.gdog.View.Lock.GdActAbout;
import cn.quatarex.gdog.View.Lock.GdActLockList;
import cn.quatarex.gdog.View.Lock.GdActLockRemote;
import cn.quatarex.gdog.View.Lock.GdActLogin;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Lock.GdActMessageCenter;
import cn.quatarex.gdog.View.Lock.GdActMessageSetting;
import cn.quatarex.gdog.View.Lock.GdActTutorial;
import cn.quatarex.gdog.View.Lock.GdActUserCenter;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.BusMessage.RfBusMessageType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * GdActMain: the lock tile, the product tiles, the links, the side menu, the badge, the screen
 * receiver, the keep-alive start and double Back.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Used for the cache directory, the screen broadcasts and the shadow that records started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in as GdActLogin does and opens the main screen, as after a fresh start. */
    private GdActMain enter(String phone) {
        loginAs(phone);
        // Writes the user's config to the database before the screen starts; the lock-tile test
        // reads that row back by usrid.
        session().getUserConfig().save();
        GdActMain main = start(GdActMain.class);
        // the keep-alive start of the first visit (and its battery white-list request) goes by
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drops whatever the first visit launched, so the next getNextStartedActivity returns the
        // activity started by the test's own action.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Opens the side menu with its button and taps the item showing this text. */
    private Intent menu(GdActMain main, int text) {
        main.findViewById(R.id.actGdMainTopViewButton).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), main.getString(text));
        // This is null when the tapped item starts no activity, as the message item does before
        // any lock is loaded.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void lockTileOpensTheRemoteOfTheFirstLockAndSavesItAsDefault() {
        loginAs("13800000001");
        addLock("Front door", "860000000000001");
        // The lock added above belongs to the first user, so the second user has no lock of his
        // own and the tile opens the lock list instead of a remote.
        GdActMain main = enter("13800000002");
        // the other user's lock is not his
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        assertEquals(GdActLockList.class.getName(), nextStarted(main).getComponent().getClassName());
        // Ends the second user's session before the third user logs in through enter.
        session().logout(false);

        main = enter("13800000003");
        addLock("Front door", "860000000000003");
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        assertEquals(GdActLockRemote.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("0000000000", session().getLockItem().DoorLockId());
        UsrCfg saved = DataSupport.where("usrid = ?", "13800000003").findFirst(UsrCfg.class);
        // The default lock is saved as the number passed to addLock, not as the DoorLockId of the
        // loaded item.
        assertEquals("860000000000003", saved.DefaultLock());
        // later taps use the loaded list
        server.stop();
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        assertEquals(GdActLockRemote.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productTilesShowTheirPicturesInTheImageViewer() {
        GdActMain main = enter("13800000011");
        main.findViewById(R.id.actGdMainModuleBagLl).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(GdActTutorial.class.getName(), viewer.getComponent().getClassName());
        // Exactly these five bag pictures, in this order, are sent to the viewer as ImgArray.
        assertArrayEquals(new int[]{R.mipmap.bag1, R.mipmap.bag2, R.mipmap.bag3, R.mipmap.bag4, R.mipmap.bag5},
                viewer.getIntArrayExtra("ImgArray"));
        GdActTutorial tutorial = start(GdActTutorial.class, viewer);
        assertEquals(5, ((android.support.v4.view.ViewPager) tutorial.findViewById(R.id.actTutorialVp)).getAdapter().getCount());
        // Swiping past the last of the five pages finishes the viewer.
        AppStart.swipeToTheEnd((android.support.v4.view.ViewPager) tutorial.findViewById(R.id.actTutorialVp));
        assertTrue(tutorial.isFinishing());

        // A long click on the watch tile also opens the viewer, here with the watch pictures.
        main.findViewById(R.id.actGdMainModuleChildWatchLl).performLongClick();
        assertEquals(R.mipmap.child_watch1, shadowOf(main).getNextStartedActivity().getIntArrayExtra("ImgArray")[0]);
    }

    @Test
    public void homePageAndMallOpenInTheBrowser() {
        GdActMain main = enter("13800000021");
        main.findViewById(R.id.actGdMainMitvMainPage).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The home page address is the stub server's download URL with home.html appended.
        assertEquals(server.downloadUrl() + "home.html", page.getDataString());
        main.findViewById(R.id.actGdMainMitvMall).performClick();
        // The mall address is fixed and does not follow the stub server.
        assertEquals("http://platform.example/#/shop-index.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sideMenuOpensTheAccountScreensAndTheLockMessages() {
        GdActMain main = enter("13800000031");
        assertEquals(GdActUserCenter.class.getName(), menu(main, R.string.ActMainMenuCenter).getComponent().getClassName());
        assertEquals(GdActMessageSetting.class.getName(), menu(main, R.string.ActMainMenuMyPushCfg).getComponent().getClassName());
        assertEquals(GdActAbout.class.getName(), menu(main, R.string.ActMainMenuAbout).getComponent().getClassName());
        // no lock yet
        assertNull(menu(main, R.string.ActMainMenuMyPush));
        waitForText(main, R.string.GdActWatchMessageCenterTip);

        addLock("Front door", "860000000000031");
        // Tapping the tile loads the locks and selects one; nextStarted consumes the remote it
        // opens, so menu below returns only the message center intent.
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        nextStarted(main);
        Intent messages = menu(main, R.string.ActMainMenuMyPush);
        assertEquals(GdActMessageCenter.class.getName(), messages.getComponent().getClassName());
        assertEquals(1, messages.getIntExtra("MessageAdmin", 0));
        assertEquals("0000000003", messages.getStringExtra("MessageDoorLockId"));
    }

    @Test
    public void clearCacheShowsTheSizeAndClearsAfterConfirming() throws Exception {
        GdActMain main = enter("13800000041");
        menu(main, R.string.ActMainMenuClearCache);
        // An empty cache shows the none text and opens no confirm dialog.
        waitForText(main, R.string.ActMainMenuClearCacheNone);

        // The cache size is measured from this directory, so a file placed here makes the cache
        // non-empty.
        File dir = new File(app.getCacheDir(), "image_manager_disk_cache");
        dir.mkdirs();
        File picture = new File(dir, "picture");
        FileOutputStream out = new FileOutputStream(picture);
        // 2048 bytes is 2048 / 1024 = 2 KB, which the dialog shows with two decimals as 2.00KB.
        out.write(new byte[2048]);
        out.close();
        menu(main, R.string.ActMainMenuClearCache);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ActMainMenuClearCacheTip, "2.00KB"), confirm.getContentView().getText().toString());
        // Confirming starts the clearing; idle lets it finish before the file is checked.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(picture.exists());
        waitForText(main, R.string.ActMainMenuClearCacheSuccess);
    }

    @Test
    public void logOutClearsTheSessionStopsPushesAndReturnsToLogin() {
        GdActMain main = enter("13800000051");
        // The token is set before the lock list loads, because that load is what sends it to the
        // server.
        session().setPushToken("push-token");
        // loading the locks registers the push id
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        nextStarted(main);
        assertEquals("push-token", server.pushIdOf("13800000051"));

        Intent login = menu(main, R.string.ActMainMenuLogout);
        assertEquals(GdActLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("13800000051", login.getStringExtra("UserName"));
        // Logging out empties the token and drops the login result, but the user name is still
        // passed to the login screen.
        assertEquals("", session().getToken());
        assertNull(session().getLoginResult());
        // The server clears the push id only after logout has returned, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> "".equals(server.pushIdOf("13800000051")));
    }

    public static class BusListener {
        final List<BusMessage> messages = new ArrayList<>();

        @Subscribe
        public void on(BusMessage message) {
            messages.add(message);
        }
    }

    @Test
    public void screenChangesGoOnTheBus() {
        enter("13800000061");
        BusListener listener = new BusListener();
        EventBus.getDefault().register(listener);
        try {
            // The screen's receiver reposts the broadcast on the default bus as an ACTION_SCREEN
            // message whose data is the action string.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            assertEquals(RfBusMessageType.ACTION_SCREEN, listener.messages.get(0).getType());
            assertEquals(Intent.ACTION_SCREEN_OFF, listener.messages.get(0).getData());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the listener on the
            // default bus for later tests.
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void keepAliveStartsOnAUsersFirstVisitOnly() {
        // Unlike enter, nothing drains the started services here, so the first one recorded is the
        // keep-alive service.
        loginAs("13800000071");
        start(GdActMain.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GdDaemonService.class.getName(), service.getComponent().getClassName());

        // A second start for the same user starts no service, so the first visit is remembered
        // beyond a single instance of the screen.
        start(GdActMain.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backClosesTheMenuThenWarnsThenLeaves() {
        GdActMain main = enter("13800000081");
        main.findViewById(R.id.actGdMainTopViewButton).performClick();
        // With the drawer open, the first Back only closes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The second Back shows the press-again toast and keeps the screen open; the third Back
        // finishes it.
        main.onBackPressed();
        waitForText(main, main.getString(cn.quatarex.library.R.string.pressAgainToExit));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
