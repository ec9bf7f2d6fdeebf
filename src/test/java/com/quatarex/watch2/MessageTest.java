/*
 * Exercises the message center, push settings, remote photo and exception photo screens under
 * Robolectric. Each test logs in, binds a lock with addLock, seeds data through the server object
 * or the APIs, then starts a screen and compares its list with what the server returns. Loading is
 * asynchronous, so checks wait on adapter counts through count() or on shown text. nextSecond
 * keeps seeding and reading in different seconds. offline stops the server around one step to
 * exercise failed requests.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockMessage;
import cn.quatarex.gdog.Net.bean.lock.PushSetting;
import cn.quatarex.gdog.View.Lock.GdActExceptionImage;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Lock.GdActMessageCenter;
import cn.quatarex.gdog.View.Lock.GdActPushSetting;
import cn.quatarex.gdog.View.Lock.GdActRemotePhoto;
import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock's messages, push settings, remote and exception photos, through their screens against
 * the stand-in server.
 */
public class MessageTest extends AppTestBase {

    /**
     * Binds a lock to the logged-in user as GdActLockEdit does and makes it the session's lock.
     */
    static LockItem addLock(String serial) {
        // Names the lock from the serial's characters at index 12 and after; "123456789012345",
        // for example, gives "Door 345". A serial shorter than 12 characters makes substring
        // throw.
        addLock("Door " + serial.substring(12), serial);
        // Searches the fetched locks by RegistrationCode and makes the match the session's lock,
        // storing the whole list alongside it.
        List<LockItem> locks = RetrofitHelper.createApi(UserDoorApi.class).getLocks(token()).blockingFirst().Data();
        for (LockItem lock : locks) {
            if (serial.equals(lock.RegistrationCode())) {
                session().setLockItems(locks).setLockItem(lock);
                return lock;
            }
        }
        // Reaching this line means the bind left no lock with that code.
        throw new AssertionError("lock not bound");
    }

    /**
     * Lets the clock pass into the next second. Times are whole seconds: a list read "from now"
     * in the second its items were made could leave them out, so tests seed, then wait for this.
     */
    static void nextSecond() throws InterruptedException {
        // Polls wall-clock time in 20 ms sleeps until the whole second changes. Called at 1000.990
        // s, it returns at about 1001.0 s.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
    }

    static RecyclerView list(Activity screen, int id) {
        return ((EasyRecyclerView) screen.findViewById(id)).getRecyclerView();
    }

    static int count(RecyclerView list) {
        // The adapter must be a RecyclerEvents. Its count leaves out the load-more row; a count of
        // 10 with that row at position 10 shows this.
        return ((RecyclerEvents) list.getAdapter()).getCount();
    }

    void clickRow(RecyclerView list, int position) {
        // Idles first so the row is laid out. Its view holder is null otherwise, and the click
        // then throws.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the step while the server is down, lets its request fail, then brings the server back. */
    void offline(Runnable step) throws Exception {
        // The port is kept so the server can restart on the same address, which the clients
        // already built still use.
        int port = server.port();
        server.stop();
        step.run();
        long end = System.currentTimeMillis() + 1000;
        // One second of wall time passes while the server is down, so the step's request fails
        // before the server returns.
        waitFor(() -> System.currentTimeMillis() > end);
        server.start(port);
    }

    private List<String> serverMessages(LockItem lock) {
        // Returns the contents in the server's order, which the checks expect to be newest first.
        List<String> contents = new ArrayList<>();
        String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        for (LockMessage m : RetrofitHelper.createApi(UserDoorApi.class)
                .getPushHistory(token, lock.DoorLockId(), "").blockingFirst().Data()) {
            contents.add(m.Content());
        }
        return contents;
    }

    private GdActMessageCenter openMessages(LockItem lock) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdActMessageCenter.class);
        // MessageAdmin decides whether the screen offers editing and swiping; a non-admin gets
        // neither.
        intent.putExtra("MessageAdmin", lock.Admin());
        intent.putExtra("MessageDoorLockId", lock.DoorLockId());
        return start(GdActMessageCenter.class, intent);
    }

    private boolean editItemShown(Activity screen) {
        // findItem returns null when the toolbar menu lacks the edit item.
        return ((RfCompatAct) screen).getToolbar().getMenu()
                .findItem(R.id.actMcOptionMenuEdit) != null;
    }

    // ---- message center ----

    @Test
    public void messagesNewestFirstOlderOnLoadMoreNewOnPull() throws Exception {
        loginAs("13800000001");
        LockItem lock = addLock("123456789012345");
        server.lockPushesMessage(lock.DoorLockId(), 0, "oldest");
        // The oldest message gets an earlier second than the twenty that follow.
        nextSecond();
        for (int i = 1; i <= 20; i++) server.lockPushesMessage(lock.DoorLockId(), 1, "message " + i);
        nextSecond();
        GdActMessageCenter screen = openMessages(lock);
        RecyclerView rows = list(screen, R.id.actGdMcEasyRecyclerView);
        // The first page holds 20 messages, so "oldest" needs a load-more.
        waitFor(() -> count(rows) == 20);
        assertTrue(texts(screen).contains("message 20"));
        // Scrolling to the end loads the older page with "oldest", making 21.
        rows.scrollToPosition(20);
        waitForText(screen, "oldest");
        assertEquals(21, count(rows));

        server.lockPushesMessage(lock.DoorLockId(), 4, "newest");
        nextSecond();
        ((EasyRecyclerView) screen.findViewById(R.id.actGdMcEasyRecyclerView)).setRefreshing(true, true);
        rows.scrollToPosition(0);
        waitForText(screen, "newest");
        // A pull replaces the list with the first page, so the count is 20, not 22: "newest" plus
        // the 19 most recent of the rest.
        assertEquals(20, count(rows));
    }

    @Test
    public void noMessagesShowTheEmptyViewAndNoEditItem() {
        loginAs("13800000002");
        GdActMessageCenter screen = openMessages(addLock("123456789012346"));
        // With no messages, the empty view shows GdActMcNone and the toolbar has no edit item.
        waitForText(screen, R.string.GdActMcNone);
        assertFalse(editItemShown(screen));
    }

    @Test
    public void swipingAMessageDeletesIt() throws Exception {
        loginAs("13800000003");
        LockItem lock = addLock("123456789012347");
        server.lockPushesMessage(lock.DoorLockId(), 0, "keep");
        server.lockPushesMessage(lock.DoorLockId(), 1, "drop");
        nextSecond();
        GdActMessageCenter screen = openMessages(lock);
        RecyclerView rows = list(screen, R.id.actGdMcEasyRecyclerView);
        waitFor(() -> count(rows) == 2);
        // the list asks for an older page and ends with its "no more" row before the user swipes
        waitForText(screen, R.string.GdActMcNoMore);
        // Row 0 holds "drop", the later of the two messages.
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        // Swipes from 10 px inside the right edge to 200 px further left.
        float right = rows.getWidth() - 10;
        touch(rows, MotionEvent.ACTION_DOWN, right, y);
        touch(rows, MotionEvent.ACTION_MOVE, right - 30, y);
        touch(rows, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(rows, MotionEvent.ACTION_UP, right - 200, y);
        // Half a second lets the swipe settle with the delete area uncovered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Tapping 20 px inside the right edge hits the uncovered delete area.
        touch(rows, MotionEvent.ACTION_DOWN, right - 20, y);
        touch(rows, MotionEvent.ACTION_UP, right - 20, y);
        waitFor(() -> count(rows) == 1);
        assertFalse(texts(screen).contains("drop"));
        assertEquals(List.of("keep"), serverMessages(lock));
    }

    @Test
    public void editModeSelectsAllOrTheReverseAndDeletes() throws Exception {
        loginAs("13800000004");
        LockItem lock = addLock("123456789012348");
        for (int i = 1; i <= 3; i++) server.lockPushesMessage(lock.DoorLockId(), 0, "message " + i);
        nextSecond();
        GdActMessageCenter screen = openMessages(lock);
        RecyclerView rows = list(screen, R.id.actGdMcEasyRecyclerView);
        waitFor(() -> count(rows) == 3);
        // An admin with messages gets the edit item, and edit mode shows the bottom bar.
        assertTrue(editItemShown(screen));
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.actGdMcBottombar).getVisibility());

        // Deleting with nothing selected shows GdActMcSelectOneFirst, and the server still holds
        // three messages.
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitForText(screen, R.string.GdActMcSelectOneFirst);
        assertEquals(3, serverMessages(lock).size());

        clickRow(rows, 0); // the newest, "message 3"
        // Reversing the selection of "message 3" selects the other two, so the delete leaves only
        // "message 3".
        screen.findViewById(R.id.actGdMcBottombarReverseSelection).performClick();
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitFor(() -> count(rows) == 1);
        assertEquals(List.of("message 3"), serverMessages(lock));

        // Select all then delete empties the list, shows the empty view and hides the bar.
        screen.findViewById(R.id.actGdMcBottombarSelectAll).performClick();
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitForText(screen, R.string.GdActMcNone);
        assertEquals(View.GONE, screen.findViewById(R.id.actGdMcBottombar).getVisibility());
        assertTrue(serverMessages(lock).isEmpty());
    }

    @Test
    public void aSelectionLeftWithBackIsNotDeletedLater() throws Exception {
        loginAs("13800000007");
        LockItem lock = addLock("123456789012360");
        for (int i = 1; i <= 3; i++) server.lockPushesMessage(lock.DoorLockId(), 0, "message " + i);
        nextSecond();
        GdActMessageCenter screen = openMessages(lock);
        RecyclerView rows = list(screen, R.id.actGdMcEasyRecyclerView);
        waitFor(() -> count(rows) == 3);
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        clickRow(rows, 0);
        // Back leaves edit mode. The check below shows the row 0 selection is dropped, so only
        // "message 1" is deleted.
        screen.onBackPressed();
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        clickRow(rows, 2); // "message 1"
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitFor(() -> count(rows) < 3);
        assertEquals(List.of("message 3", "message 2"), serverMessages(lock));
    }

    @Test
    public void aLockPushBadgesTheMainScreenAndSwitchesTheOpenMessageCenter() throws Exception {
        loginAs("13800000005");
        registerPushToken("13800000005");
        LockItem front = addLock("123456789012349");
        LockItem back = addLock("123456789012350");
        // The user config is saved before the main screen starts.
        session().getUserConfig().save();
        GdActMain main = start(GdActMain.class);
        View button = main.findViewById(R.id.actGdMainTopViewButton);
        server.lockPushesMessage(front.DoorLockId(), 0, "front door opened");
        nextSecond();
        deliverPushes();
        // The badge is the second child of the top button's parent.
        View badge = ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        GdActMessageCenter screen = openMessages(front);
        waitForText(screen, "front door opened");
        // the open center has cleared the badge
        assertEquals(View.GONE, badge.getVisibility());
        server.lockPushesMessage(back.DoorLockId(), 0, "back door opened");
        nextSecond();
        deliverPushes();
        // A push for the back lock switches the open center to that lock's messages and shows the
        // badge again.
        waitForText(screen, "back door opened");
        assertFalse(texts(screen).contains("front door opened"));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void aMemberWhoIsNotAdminCannotDelete() throws Exception {
        loginAs("13800000006");
        LockItem lock = addLock("123456789012351");
        server.lockPushesMessage(lock.DoorLockId(), 0, "opened");
        nextSecond();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdActMessageCenter.class);
        // MessageAdmin 0 opens the center as a non-admin.
        intent.putExtra("MessageAdmin", 0);
        intent.putExtra("MessageDoorLockId", lock.DoorLockId());
        GdActMessageCenter screen = start(GdActMessageCenter.class, intent);
        RecyclerView rows = list(screen, R.id.actGdMcEasyRecyclerView);
        waitFor(() -> count(rows) == 1);
        assertFalse(editItemShown(screen));
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, 300, y);
        touch(rows, MotionEvent.ACTION_MOVE, 100, y);
        touch(rows, MotionEvent.ACTION_UP, 100, y);
        idle();
        // A non-admin's swipe does not move the row.
        assertEquals(0f, row.getTranslationX(), 0f);
    }

    // ---- push settings ----

    private PushSetting serverPushSetting(LockItem lock) {
        String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        return RetrofitHelper.createApi(LockMemberApi.class).getPushSetting(token, lock.LockId(), lock.DoorLockId())
                .blockingFirst().Data();
    }

    private static boolean on(Activity screen, int switchId) {
        // Reads the on state of a SlideSwitch.
        return ((SlideSwitch) screen.findViewById(switchId)).isOpen();
    }

    @Test
    public void pushSettingsShowTheServersAndSaveAChange() {
        loginAs("13800000011");
        LockItem lock = addLock("123456789012352");
        GdActPushSetting screen = start(GdActPushSetting.class);
        // The switch rows become visible once the settings have loaded.
        waitFor(() -> screen.findViewById(R.id.mLlItems).getVisibility() == View.VISIBLE);
        // Both switches start on.
        assertTrue(on(screen, R.id.mSwitchOpenDoor) && on(screen, R.id.mSwitchCallPolice));
        // Toggles open-door and call-police off, then saves.
        screen.findViewById(R.id.mLlOpenDoor).performClick();
        screen.findViewById(R.id.mLlCallPolice).performClick();
        screen.findViewById(R.id.mPushSettingOk).performClick();
        waitForText(screen, getString(cn.quatarex.library.R.string.str_modify_success));
        PushSetting saved = serverPushSetting(lock);
        // The order is Push, OpenDoor, CloseDoor, RemoteCall, ErrorPhone, CallPolice, so only the
        // two toggled switches are 0.
        assertEquals(List.of(1, 0, 1, 1, 1, 0), List.of(saved.Push(), saved.IsOpenDoor(), saved.IsCloseDoor(),
                saved.IsRemoteCall(), saved.IsErrorPhone(), saved.IsCallPolice()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen finishes a second after the success message.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allowPushSwitchesTheOthers() {
        loginAs("13800000012");
        LockItem lock = addLock("123456789012353");
        GdActPushSetting screen = start(GdActPushSetting.class);
        // Waiting for allow-push to show on means the settings have loaded.
        waitFor(() -> on(screen, R.id.mSwitchAllowPush));
        // Turning allow-push off hides the other switches at once.
        screen.findViewById(R.id.mLlAllowPush).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.mLlItems).getVisibility());
        screen.findViewById(R.id.mPushSettingOk).performClick();
        waitFor(() -> serverPushSetting(lock).Push() == 0);
        // Saving with push off stores open-door and call-police as 0 as well.
        assertEquals(0, serverPushSetting(lock).IsOpenDoor() + serverPushSetting(lock).IsCallPolice());

        GdActPushSetting again = start(GdActPushSetting.class);
        // Reopened, the screen shows push off, with the rows hidden and their switches off.
        waitFor(() -> again.findViewById(R.id.mLlItems).getVisibility() == View.GONE && !on(again, R.id.mSwitchOpenDoor));
        again.findViewById(R.id.mLlAllowPush).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mLlItems).getVisibility());
        // Turning push back on shows every other switch on.
        for (int id : new int[]{R.id.mSwitchOpenDoor, R.id.mSwitchCloseDoor, R.id.mSwitchRemoteCall,
                R.id.mSwitchErrorPhone, R.id.mSwitchCallPolice}) {
            assertTrue(on(again, id));
        }
    }

    @Test
    public void aSaveAfterAFailedLoadKeepsTheSwitchesSet() throws Exception {
        loginAs("13800000013");
        LockItem lock = addLock("123456789012361");
        // A one-element array holds the screen, because the lambda cannot assign a local variable.
        GdActPushSetting[] screen = new GdActPushSetting[1];
        // The screen starts while the server is down, so its load fails.
        offline(() -> screen[0] = start(GdActPushSetting.class));
        screen[0].findViewById(R.id.mLlAllowPush).performClick();
        screen[0].findViewById(R.id.mLlOpenDoor).performClick();
        screen[0].findViewById(R.id.mPushSettingOk).performClick();
        waitForText(screen[0], getString(cn.quatarex.library.R.string.str_modify_success));
        // After the failed load and these two taps, the save stores open-door 0 and close-door 1.
        assertEquals(0, serverPushSetting(lock).IsOpenDoor());
        assertEquals(1, serverPushSetting(lock).IsCloseDoor());
    }

    // ---- remote and exception photos ----

    static boolean glideShown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A finished Glide load may be wrapped in a TransitionDrawable. Layer 1 is the fade's
        // target and must exist for this to work.
        if (drawable instanceof TransitionDrawable) drawable = ((TransitionDrawable) drawable).getDrawable(1);
        return drawable instanceof GlideDrawable;
    }

    private void takePhotos(LockItem lock, int n) {
        String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        for (int i = 0; i < n; i++) {
            // Each remote photo is requested as a lock command, and each must succeed.
            assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(DeviceOrderApi.class)
                    .remotePhoto(token, lock.DoorLockId()).blockingFirst().Code());
        }
    }

    private List<String> serverPhotos(LockItem lock, String kind) {
        String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        List<String> ids = new ArrayList<>();
        for (LockImage image : RetrofitHelper.createApi(UserDoorApi.class)
                .getRemotePhoto(token, lock.DoorLockId(), 0, 100, kind).blockingFirst().Data()) {
            ids.add(image.Id());
        }
        return ids;
    }

    @Test
    public void remotePhotosInAGridPagedWithTheirPictures() {
        loginAs("13800000021");
        LockItem lock = addLock("123456789012354");
        takePhotos(lock, 12);
        // The exception report does not appear in the remote grid, which counts only the 12
        // photos.
        server.lockReportsException(lock.DoorLockId(), 1);
        GdActRemotePhoto screen = start(GdActRemotePhoto.class);
        RecyclerView grid = list(screen, R.id.mRemotePhotoList);
        // The first page holds 10, and scrolling to position 10 loads the last 2.
        waitFor(() -> count(grid) == 10);
        waitFor(() -> glideShown((ImageView) grid.getChildAt(0).findViewById(R.id.GvItemRemoteImageIv)));
        grid.scrollToPosition(10);
        waitFor(() -> count(grid) == 12);
    }

    @Test
    public void aFailedLoadMoreAsksForItsPageAgain() throws Exception {
        loginAs("13800000025");
        LockItem lock = addLock("123456789012362");
        takePhotos(lock, 25);
        GdActRemotePhoto screen = start(GdActRemotePhoto.class);
        RecyclerView grid = list(screen, R.id.mRemotePhotoList);
        waitFor(() -> count(grid) == 10);
        // 25 photos make pages of 10, 10 and 5. The load-more fails offline, and if the retry
        // skipped to the last page the count would stop at 15.
        offline(() -> grid.scrollToPosition(10));
        clickRow(grid, 10); // the load-more row
        waitFor(() -> count(grid) >= 20); // page 1 again, not page 2 (5 photos) after it
    }

    @Test
    public void askingTheLockForAPhotoAddsOneAfterARefresh() {
        loginAs("13800000022");
        LockItem lock = addLock("123456789012355");
        GdActRemotePhoto screen = start(GdActRemotePhoto.class);
        waitForText(screen, R.string.GdActRemoteImageNone);
        screen.findViewById(R.id.mIvPhoto).performClick();
        // Requesting a photo asks for a confirmation first.
        clickText(screen.getWindow().getDecorView(), getString(cn.quatarex.library.R.string.str_global_okey));
        waitForText(screen, R.string.GdActRemoteImageSuccess);
        // The server then holds exactly one photo, which a refresh brings into the grid.
        assertEquals(1, serverPhotos(lock, "5").size());
        ((EasyRecyclerView) screen.findViewById(R.id.mRemotePhotoList)).setRefreshing(true, true);
        waitFor(() -> count(list(screen, R.id.mRemotePhotoList)) == 1);
        // the grid comes back from the empty view with the photo
        assertTrue(list(screen, R.id.mRemotePhotoList).isShown());

        // With the lock offline, the request ends in str_device_timeout and adds no photo.
        server.setLockOnline(lock.DoorLockId(), false);
        screen.findViewById(R.id.mIvPhoto).performClick();
        clickText(screen.getWindow().getDecorView(), getString(cn.quatarex.library.R.string.str_global_okey));
        waitForText(screen, getString(cn.quatarex.library.R.string.str_device_timeout));
        assertEquals(1, serverPhotos(lock, "5").size());
    }

    @Test
    public void aRemotePhotoOpensFullScreen() {
        loginAs("13800000023");
        LockItem lock = addLock("123456789012356");
        takePhotos(lock, 3);
        GdActRemotePhoto screen = start(GdActRemotePhoto.class);
        RecyclerView grid = list(screen, R.id.mRemotePhotoList);
        waitFor(() -> count(grid) == 3);
        assertTrue(grid.isShown());
        // Row 1 opens the full-screen dialog, whose index counts from 1: "2 / 3".
        clickRow(grid, 1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2 / 3", text(dialog, R.id.GdActExceptionImageDialogViewMitvIndex));
        waitFor(() -> glideShown((ImageView) dialog.findViewById(R.id.GdActExceptionImageDialogViewImgIv)));
    }

    @Test
    public void selectedRemotePhotosAreDeleted() {
        loginAs("13800000024");
        LockItem lock = addLock("123456789012357");
        takePhotos(lock, 3);
        // The server's ids, in the order the grid shows them.
        List<String> ids = serverPhotos(lock, "5");
        GdActRemotePhoto screen = start(GdActRemotePhoto.class);
        RecyclerView grid = list(screen, R.id.mRemotePhotoList);
        waitFor(() -> count(grid) == 3);
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        idle();
        // Selects the first and last photos, so only the middle id should remain.
        clickRow(grid, 0);
        clickRow(grid, 2);
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitForText(screen, getString(cn.quatarex.library.R.string.str_delete_success));
        assertEquals(List.of(ids.get(1)), serverPhotos(lock, "5"));
        assertEquals(1, count(grid));
        // After the delete, edit mode ends and the bottom bar hides.
        assertEquals(View.GONE, screen.findViewById(R.id.actGdMcBottombar).getVisibility());
    }

    @Test
    public void aPhotoSelectionLeftWithBackIsNotDeletedLater() {
        loginAs("13800000026");
        LockItem lock = addLock("123456789012363");
        takePhotos(lock, 3);
        List<String> ids = serverPhotos(lock, "5");
        GdActRemotePhoto screen = start(GdActRemotePhoto.class);
        RecyclerView grid = list(screen, R.id.mRemotePhotoList);
        waitFor(() -> count(grid) == 3);
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        clickRow(grid, 0);
        // Back drops the row 0 selection, so only the last photo is deleted.
        screen.onBackPressed();
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        clickRow(grid, 2);
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitForText(screen, getString(cn.quatarex.library.R.string.str_delete_success));
        assertEquals(ids.subList(0, 2), serverPhotos(lock, "5"));
    }

    @Test
    public void exceptionPhotosPagedAfterARefreshFromTheEmptyView() {
        loginAs("13800000031");
        LockItem lock = addLock("123456789012358");
        // A remote photo does not appear among exception photos, so the screen starts empty.
        takePhotos(lock, 1);
        GdActExceptionImage screen = start(GdActExceptionImage.class);
        waitForText(screen, R.string.GdActExceptionImageNone);
        // the first load has ended (a page 0 still on its way would be added to the refreshed one)
        waitFor(() -> !((EasyRecyclerView) screen.findViewById(R.id.GdActExceptionImageEasyRecyclerView)).getSwipeToRefresh().isRefreshing());
        // Reports twelve exceptions, cycling the reason argument from 0 to 4.
        for (int i = 0; i < 12; i++) server.lockReportsException(lock.DoorLockId(), i % 5);
        // Tapping the empty view's refresh text reloads the list.
        clickText(screen.getWindow().getDecorView(), getString(R.string.GdActExceptionImageRefreshing));
        RecyclerView grid = list(screen, R.id.GdActExceptionImageEasyRecyclerView);
        waitFor(() -> count(grid) == 10);
        waitFor(() -> glideShown((ImageView) grid.getChildAt(0).findViewById(R.id.GvItemExceptionImageIv)));
        grid.scrollToPosition(10);
        waitFor(() -> count(grid) == 12);
    }

    @Test
    public void anExceptionPhotoEnlargedStepsAndRotates() {
        loginAs("13800000032");
        LockItem lock = addLock("123456789012359");
        // The grid lists the newest first, so row 0 is the last reported exception and the third
        // row is reason 0.
        for (int reason : new int[]{0, 2, 4}) server.lockReportsException(lock.DoorLockId(), reason);
        GdActExceptionImage screen = start(GdActExceptionImage.class);
        RecyclerView grid = list(screen, R.id.GdActExceptionImageEasyRecyclerView);
        waitFor(() -> count(grid) == 3);
        clickRow(grid, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View prev = dialog.findViewById(R.id.GdActExceptionImageDialogViewBarPrev);
        View next = dialog.findViewById(R.id.GdActExceptionImageDialogViewBarNext);
        assertEquals("1 / 3", text(dialog, R.id.GdActExceptionImageDialogViewMitvIndex));
        assertEquals(LockImage.ExceptionType.BREAK_DOOR_EXCEPTION.Reason(), text(dialog, R.id.GdActExceptionImageDialogViewMitvTitle));
        // Prev is disabled on the first photo and next on the last.
        assertFalse(prev.isEnabled());
        next.performClick();
        next.performClick();
        assertEquals("3 / 3", text(dialog, R.id.GdActExceptionImageDialogViewMitvIndex));
        assertEquals("", text(dialog, R.id.GdActExceptionImageDialogViewMitvTitle)); // no reason told for 0
        assertFalse(next.isEnabled());
        prev.performClick();
        assertEquals("2 / 3", text(dialog, R.id.GdActExceptionImageDialogViewMitvIndex));

        View image = dialog.findViewById(R.id.GdActExceptionImageDialogViewImgIv);
        dialog.findViewById(R.id.GdActExceptionImageDialogViewBarRotateRight).performClick();
        // A second lets the rotation animation finish before the angle is read: 90 after a right
        // turn, back to 0 after a left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90f, image.getRotation(), 0f);
        dialog.findViewById(R.id.GdActExceptionImageDialogViewBarRotateLeft).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, image.getRotation(), 0f);
    }

    static String text(Dialog dialog, int id) {
        // Reads the shown text of a TextView inside the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String getString(int id) {
        // Resolves a string resource through the application.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
