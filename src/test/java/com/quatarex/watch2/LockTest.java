/*
 * Drives the lock screens end to end against the server: the list, adding a lock through the
 * barcode scanner, the remote with its status and "more" pages, door and admin passwords, members
 * and permissions. Tests set up accounts and locks through the API and lock state through server
 * calls. They then check both what the screens show and what the server holds, through lock,
 * status and doorPwd. Screens do not start each other under Robolectric, so a test catches each
 * start with nextStarted, starts that screen itself and hands results back with receiveResult.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.adapter.LockItemAdapter;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.View.Lock.GdActAlertPwd;
import cn.quatarex.gdog.View.Lock.GdActChat;
import cn.quatarex.gdog.View.Lock.GdActExceptionImage;
import cn.quatarex.gdog.View.Lock.GdActHelp;
import cn.quatarex.gdog.View.Lock.GdActLockAdminPwdFind;
import cn.quatarex.gdog.View.Lock.GdActLockAdminPwdModify;
import cn.quatarex.gdog.View.Lock.GdActLockEdit;
import cn.quatarex.gdog.View.Lock.GdActLockList;
import cn.quatarex.gdog.View.Lock.GdActLockMember;
import cn.quatarex.gdog.View.Lock.GdActLockMore;
import cn.quatarex.gdog.View.Lock.GdActLockQueryStatus;
import cn.quatarex.gdog.View.Lock.GdActLockRemote;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Lock.GdActMessageCenter;
import cn.quatarex.gdog.View.Lock.GdActPushSetting;
import cn.quatarex.gdog.View.Lock.GdActRemotePhoto;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.DisplayUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welrano.RfActBarcodeScanner;
import com.yanzhenjie.permission.PermissionActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The lock screens against the stand-in server: the list, adding a lock with the scanner, the
 * remote, its status and "more" pages, the lock's passwords.
 */
public class LockTest extends AppTestBase {

    /**
     * The account that adds the locks, and so administers them, in most tests.
     */
    private static final String ADMIN = "13800000001";
    /**
     * A second account, either added to locks as a member without permissions or owning a lock of
     * its own.
     */
    private static final String GUEST = "13900000002";
    // registration codes; characters 4 to 13 are the lock's doorLockId
    private static final String CODE = "860111111111110";
    /**
     * CODE, CODE2 and CODE3 differ inside the doorLockId span, so the server treats each as a
     * separate lock.
     */
    private static final String CODE2 = "860122222222220";
    private static final String CODE3 = "860133333333330";

    // ---- the list and adding a lock ----

    @Test
    public void addsALockByScanningItsCodeAndListsIt() throws Exception {
        loginAs(ADMIN);
        GdActMain main = start(GdActMain.class);
        // With no lock yet, the lock module opens the list; for a user with locks the same click
        // opens the remote (see openRemote).
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        // no lock yet: the list with its empty view
        GdActLockList list = start(GdActLockList.class, nextStarted(main));
        assertTrue(list.findViewById(R.id.actGdLockListEmptyAddIv).isShown());
        list.findViewById(R.id.actGdLockListEmptyAddIv).performClick();
        Intent editIntent = nextStarted(list);
        GdActLockEdit edit = start(GdActLockEdit.class, editIntent);
        EditText serial = edit.findViewById(R.id.actGdLockEditTvSerialNumberValue);
        // The serial field's right-hand icon opens the scanner; the tap is a touch on the field,
        // not a click.
        tapRightIcon(serial);
        Intent scanIntent = nextStarted(edit);
        RfActBarcodeScanner scanner = startScanner(scanIntent);
        // Two identical reads are enough for the scanner that the edit screen opens; idleFor(1)
        // lets its delayed finish run.
        scan(scanner, CODE);
        scan(scanner, CODE);
        idleFor(1);
        // Robolectric does not deliver results between activities, so the scanner's result code
        // and data go to the edit screen by hand.
        shadowOf(edit).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(CODE, serial.getText().toString());
        ((EditText) edit.findViewById(R.id.actGdLockEditTvNickNameValue)).setText("Front door");
        edit.findViewById(R.id.actGdLockEditBtnCommit).performClick();
        // the new lock is online: its passwords are asked for next
        Intent alert = nextStarted(edit);
        // The next screen asks for the new lock's passwords and gets its registration code.
        assertEquals(GdActAlertPwd.class.getName(), alert.getComponent().getClassName());
        assertEquals(CODE, alert.getStringExtra(RfCxt.ReqCode.RegisterLockId.name()));
        assertTrue(edit.isFinishing());
        // The list gets the edit screen's result code with no data and reloads, showing the new
        // name.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        waitForText(list, "Front door");
    }

    @Test
    public void scannerWantsTheSameCodeTimesInARow() throws Exception {
        // Times = 3, in the same layout as the edit screen uses.
        RfActBarcodeScanner scanner = startScanner(scanIntent(3));
        scan(scanner, "A");
        scan(scanner, "A");
        // The B read breaks the run of A reads, so the scanner keeps going.
        scan(scanner, "B");
        idleFor(1);
        assertFalse(scanner.isFinishing());
        // Three A reads in a row meet Times = 3.
        for (int i = 0; i < 3; i++) scan(scanner, "A");
        idleFor(1);
        // A finished read ends with result code 0 and the code under "Data"; Back ends with 1 and
        // no data.
        assertEquals(0, shadowOf(scanner).getResultCode());
        assertEquals("A", shadowOf(scanner).getResultIntent().getStringExtra("Data"));

        // The count does not matter here, since Back leaves before any read.
        RfActBarcodeScanner cancelled = start(RfActBarcodeScanner.class, scanIntent(2));
        cancelled.onBackPressed();
        assertEquals(1, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent().getStringExtra("Data"));
    }

    @Test
    public void scannerAsksForTheCamera() {
        RfActBarcodeScanner scanner = start(RfActBarcodeScanner.class, scanIntent(2));
        View flash = scanner.findViewById(R.id.actBarcodeScannerToggleFlashLight);
        // Without the camera permission the flash toggle stays hidden and the scanner opens the
        // permission screen.
        assertFalse(flash.isShown());
        Intent ask = nextStarted(scanner);
        PermissionActivity permission = start(PermissionActivity.class, ask);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is made in the shadow first, then the result is fed to the permission screen
        // as the system would, with request code 0.
        permission.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(flash.isShown());
    }

    @Test
    public void editChecksItsInputAndTheServersAnswer() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockEdit edit = start(GdActLockEdit.class);
        // Serial filled and nickname empty: the nickname check comes first.
        type(edit, R.id.actGdLockEditTvSerialNumberValue, CODE);
        edit.findViewById(R.id.actGdLockEditBtnCommit).performClick();
        assertShown(edit, R.string.GdActLockEditNickNameEmpty);
        type(edit, R.id.actGdLockEditTvNickNameValue, "Back door");
        // A 14-digit code is refused as a serial number before any server call; CODE has 15
        // digits.
        type(edit, R.id.actGdLockEditTvSerialNumberValue, "86012345678901");
        edit.findViewById(R.id.actGdLockEditBtnCommit).performClick();
        assertShown(edit, R.string.GdActLockEditSerialNumberEmpty);
        type(edit, R.id.actGdLockEditTvSerialNumberValue, CODE);
        // A valid code that is already bound reaches the server, whose refusal shows and keeps the
        // screen open.
        edit.findViewById(R.id.actGdLockEditBtnCommit).performClick();
        waitForText(edit, edit.getString(R.string.GdActLockEditSerialNumberExist));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void renamesALockAndShowsItsSimNumber() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        // The server stores a SIM number for the lock before the list loads it.
        server.lockReportsSimCard(CODE, "13512345678");
        GdActLockList list = openList();
        // A long click opens the row's menu; its admin-password entry starts a screen with the
        // lock's code under AdminLockId.
        row(list, 0).performLongClick();
        click(list, list.getString(R.string.GdActLockModifyAdminPasswTitle));
        assertEquals(CODE, nextStarted(list).getStringExtra("AdminLockId"));
        row(list, 0).performLongClick();
        click(list, list.getString(R.string.str_global_edit));
        Intent editIntent = nextStarted(list);
        GdActLockEdit edit = start(GdActLockEdit.class, editIntent);
        // The edit screen opened from the list shows the SIM number and lock id and hides the
        // serial field.
        assertEquals("13512345678", text(edit, R.id.actGdLockEditTvSimCardNumberValue));
        assertEquals(CODE, text(edit, R.id.actGdLockEditTvLockIdValue));
        assertFalse(edit.findViewById(R.id.actGdLockEditTvSerialNumberValue).isShown());
        ((EditText) edit.findViewById(R.id.actGdLockEditTvNickNameValue)).setText("Back door");
        edit.findViewById(R.id.actGdLockEditBtnCommit).performClick();
        waitForText(edit, edit.getString(R.string.str_modify_success));
        // One looper second lets the delayed finish after the success message run.
        idleFor(1);
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        waitForText(list, "Back door");
    }

    @Test
    public void aRefreshedRowShowsASimNumberReportedSince() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockList list = openList();
        waitForText(list, "Front door");
        // Reported after the list has loaded, so only the refresh can bring the number to the row.
        server.lockReportsSimCard(CODE, "13512345678");
        refresh(list);
        waitForText(list, "13512345678");
    }

    @Test
    public void choosesTheCurrentLockAndTheRemoteSwitchesToIt() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        addLock("Garage", CODE2);
        // Status 0 for Front door, for which the remote shows the turning mark.
        server.lockReportsStatus(CODE, 0);
        GdActLockRemote remote = openRemote();
        assertTrue(texts(remote).contains("Front door"));
        View turning = remote.findViewById(R.id.mIvPoint);
        waitFor(turning::isShown);
        remote.findViewById(R.id.GdActLockRemoteBottomBarLlItemRlIv).performClick();
        Intent listIntent = nextStarted(remote);
        GdActLockList list = start(GdActLockList.class, listIntent);
        // Row 1 is Garage, the second lock added.
        row(list, 1).performClick();
        // Choosing a row ends the list with code 0, sets the session's current lock and stores it
        // as DefaultLock in the user's UsrCfg record in the local LitePal database.
        assertEquals(0, shadowOf(list).getResultCode());
        assertEquals(CODE2, SessionManager.getInstance(list).getLockItem().RegistrationCode());
        assertEquals(CODE2, DataSupport.where("usrid = ?", ADMIN).findFirst(UsrCfg.class).DefaultLock());
        // The list's result intent goes back to the remote, which switches to Garage.
        shadowOf(remote).receiveResult(listIntent, 0, shadowOf(list).getResultIntent());
        assertTrue(texts(remote).contains("Garage"));
        // the garage's own door state: closed, so the toggle opens it
        waitFor(() -> !turning.isShown());
        remote.findViewById(R.id.GdActLockRemoteDoorToggle).performClick();
        // The toggle turns the mark a full 360 degrees, and the server then holds status 0 for
        // Garage.
        waitFor(() -> turning.getRotation() == 360f);
        assertEquals(0, status(CODE2));
    }

    @Test
    public void deletesALockBySwipingIt() {
        // GUEST logs in first so that its account exists when ADMIN adds it to Garage.
        loginAs(GUEST);
        loginAs(ADMIN);
        addLock("Front door", CODE);
        addLock("Garage", CODE2);
        addLock("Shed", CODE3);
        addMember(CODE2, GUEST);
        GdActLockList list = openList();
        // a lock with members stays
        swipeAndTapDelete(list, 1);
        // Row 1, Garage, has a member, so the server refuses and the list shows why.
        waitForText(list, list.getString(R.string.GdActLockListItemLockExistMember));
        // Row 2, Shed, has no member and is deleted.
        swipeAndTapDelete(list, 2);
        waitForText(list, list.getString(R.string.str_delete_success));
        waitFor(() -> !texts(list).contains("Shed"));
        // The server no longer lists CODE3 for the admin.
        assertNull(lock(CODE3));
    }

    @Test
    public void factoryAccountsResetTheirOwnLocks() {
        loginAs(GUEST);
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockList plain = openList();
        // For a plain account the reset item is hidden.
        assertFalse(plain.getToolbar().getMenu().findItem(R.id.actLockListReset).isVisible());
        // GUEST owns Garage and adds ADMIN as a member, so ADMIN now sees a lock it does not
        // administer.
        loginAs(GUEST);
        addLock("Garage", CODE2);
        addMember(CODE2, ADMIN);

        // The reset item shows only after the server flags ADMIN as a factory account and ADMIN
        // logs in again.
        server.setFactoryAccount(ADMIN, true);
        loginAs(ADMIN);
        GdActLockList list = openList();
        assertTrue(list.getToolbar().getMenu().findItem(R.id.actLockListReset).isVisible());
        shadowOf(list).clickMenuItem(R.id.actLockListReset);
        idle();
        // a tap selects only a lock the user is admin of
        row(list, 1).performClick();
        // Row 1 is Garage, where ADMIN is only a member, so the tap selected nothing and the reset
        // refuses.
        list.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        assertShown(list, R.string.GdActResetDoorEmpty);
        // Row 0, Front door, is ADMIN's own; the server deletes it.
        row(list, 0).performClick();
        list.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitForText(list, list.getString(R.string.GdActResetDoorSuccess));
        waitFor(() -> !texts(list).contains("Front door"));
        assertNull(lock(CODE));
        // "all" selects only the locks the user is admin of, as a tap does: not the other's lock
        list.findViewById(R.id.actGdMcBottombarSelectAll).performClick();
        EasyRecyclerView rows = list.findViewById(R.id.actGdLockListEasyRecyclerView);
        // With Front door gone, row 0 is Garage, which "all" leaves unselected.
        assertFalse(((LockItemAdapter) rows.getRecyclerView().getAdapter()).getItem(0).Selected());
        // Back waits for the reload that follows the reset
        waitFor(() -> !((EasyRecyclerView) list.findViewById(R.id.actGdLockListEasyRecyclerView)).getSwipeToRefresh().isRefreshing());
        // The first Back closes the selection bar and keeps the list.
        list.onBackPressed();
        assertFalse(list.findViewById(R.id.actGdMcBottombar).isShown());
        // The second Back leaves the list with code 1.
        list.onBackPressed();
        assertEquals(1, shadowOf(list).getResultCode());
    }

    @Test
    public void tutorialOverlayShowsOnceForAUserWithLocks() {
        // A phone that no other test uses, so this user has not yet seen the overlay.
        loginAs("13700000009");
        addLock("Front door", CODE);
        GdActLockList list = openList();
        ViewGroup decor = (ViewGroup) list.getWindow().getDecorView();
        // The overlay is the last child added to the decor view.
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        overlay.performClick();
        // Two taps step through it and take it off the decor.
        overlay.performClick();
        assertNull(overlay.getParent());
        GdActLockList again = openList();
        ViewGroup decorAgain = (ViewGroup) again.getWindow().getDecorView();
        // Opening the list again adds no child, so the overlay does not come back.
        assertEquals(decor.getChildCount(), decorAgain.getChildCount());
    }

    @Test
    public void refreshAsksForMissingPasswordsAndSetsThem() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        // Offline before the list opens, so the refresh's password step meets an offline lock.
        server.setLockOnline(CODE, false);
        GdActLockList list = openList();
        refresh(list);
        // Back during that step asks for confirmation and keeps the list open.
        list.onBackPressed();
        assertShown(list, R.string.str_task_finish);
        assertFalse(list.isFinishing());
        // positive() presses OK on whichever dialog went up last.
        positive();
        waitForText(list, "is offline");
        // Back online, a refresh and OK open the password screen for this lock.
        server.setLockOnline(CODE, true);
        refresh(list);
        positive();
        Intent alertIntent = nextStarted(list);
        GdActAlertPwd alert = start(GdActAlertPwd.class, alertIntent);
        assertTrue(texts(alert).contains("Front door"));
        // A five-digit admin password is refused; each check here runs with no wait, before any
        // server answer.
        type(alert, R.id.actAlertPwdAdminPwd, "12345");
        alert.findViewById(R.id.actAlertPwdCommit).performClick();
        assertShown(alert, R.string.GdActLockAdminPwdModifyError);
        type(alert, R.id.actAlertPwdAdminPwd, "123456");
        type(alert, R.id.actAlertPwdAdminPwdRepeat, "123457");
        alert.findViewById(R.id.actAlertPwdCommit).performClick();
        assertShown(alert, R.string.GdActRegisterPwdRepeatDiff);
        type(alert, R.id.actAlertPwdAdminPwdRepeat, "123456");
        // A three-digit door password gets the length tip.
        type(alert, R.id.actAlertPwdDoorPwd, "123");
        alert.findViewById(R.id.actAlertPwdCommit).performClick();
        assertShown(alert, R.string.GdActLockMoreFunModifyPasswTip);
        type(alert, R.id.actAlertPwdDoorPwd, "2468");
        alert.findViewById(R.id.actAlertPwdCommit).performClick();
        // The server stores the door password; two looper seconds let the screen finish with code
        // 0.
        waitFor(() -> doorPwd(CODE).equals("2468"));
        idleFor(2);
        assertEquals(0, shadowOf(alert).getResultCode());
        // UpdateAdmin reads 1 once the passwords are set.
        assertEquals(1, lock(CODE).UpdateAdmin());
    }

    // ---- the remote and its pages ----

    @Test
    public void remoteOpensAndClosesTheDoor() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        // Status 0, for which the mark shows.
        server.lockReportsStatus(CODE, 0);
        GdActLockRemote remote = openRemote();
        View turning = remote.findViewById(R.id.mIvPoint);
        waitFor(turning::isShown);
        remote.findViewById(R.id.GdActLockRemoteDoorToggle).performClick();
        // The first toggle ends with the close-success tip, the mark hidden and status 1.
        waitForText(remote, remote.getString(R.string.GdActLockRemoteCloseSuccessTip));
        assertFalse(turning.isShown());
        assertEquals(1, status(CODE));
        // open: the mark turns once (the looper runs the whole turn), then the door shows closed
        remote.findViewById(R.id.GdActLockRemoteDoorToggle).performClick();
        waitFor(() -> turning.getRotation() == 360f);
        assertFalse(turning.isShown());
        assertEquals(0, status(CODE));

        // With the lock offline, the toggle ends in the device-timeout text.
        server.setLockOnline(CODE, false);
        remote.findViewById(R.id.GdActLockRemoteDoorToggle).performClick();
        waitForText(remote, remote.getString(cn.quatarex.library.R.string.str_device_timeout));
    }

    @Test
    public void remoteModulesNeedTheirPermissions() {
        loginAs(GUEST);
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockRemote admin = openRemote();
        // As admin, every module opens its screen.
        assertOpens(admin, R.id.GdActLockRemoteModulesChat, GdActChat.class);
        // no photos yet: the photo page's empty view (lockviews.EmptyView)
        GdActExceptionImage photos = start(GdActExceptionImage.class,
                assertOpens(admin, R.id.GdActLockRemoteModulesExceptionImage, GdActExceptionImage.class));
        waitForText(photos, photos.getString(R.string.GdActExceptionImageNone));
        // For the admin, "more" opens GdActLockMore; for a member it opens GdActHelp, as checked
        // below.
        assertOpens(admin, R.id.GdActLockRemoteBottomBarLlMoreRlIv, GdActLockMore.class);
        Intent messages = assertOpens(admin, R.id.GdActLockRemoteModulesMessageCenter, GdActMessageCenter.class);
        // The message center gets the lock's doorLockId, and the status page the whole LockItem as
        // a parcelable under "Data".
        assertEquals(lock(CODE).DoorLockId(), messages.getStringExtra("MessageDoorLockId"));
        Intent status = assertOpens(admin, R.id.GdActLockRemoteModulesQueryStatus, GdActLockQueryStatus.class);
        assertEquals(CODE, ((LockItem) status.getParcelableExtra("Data")).RegistrationCode());

        // GUEST becomes a member with no permissions.
        addMember(CODE, GUEST);
        loginAs(GUEST);
        GdActLockRemote guest = openRemote();
        // Each module shows its refusal tip and starts nothing.
        assertRefused(guest, R.id.GdActLockRemoteModulesChat, R.string.GdActLockRemoteCallTip);
        assertRefused(guest, R.id.GdActLockRemoteModulesMessageCenter, R.string.GdActLockRemoteMessageTip);
        assertRefused(guest, R.id.GdActLockRemoteModulesExceptionImage, R.string.GdActLockRemoteExceptionTip);
        assertRefused(guest, R.id.GdActLockRemoteModulesQueryStatus, R.string.GdActLockRemoteQueryStatusTip);
        assertRefused(guest, R.id.GdActLockRemoteDoorToggle, R.string.GdActLockRemoteOpenDoorTip);
        assertOpens(guest, R.id.GdActLockRemoteBottomBarLlMoreRlIv, GdActHelp.class);
    }

    @Test
    public void aRefreshedListHandsTheRemoteNewPermissions() {
        // The guest's UserId is needed later to edit its membership.
        String guestId = loginAs(GUEST).UserId();
        // the guest's own lock is listed first and asks for its passwords on each refresh
        addLock("Own", CODE2);
        loginAs(ADMIN);
        addLock("Front door", CODE);
        addMember(CODE, GUEST);
        String adminToken = token();
        LockItem front = lock(CODE);
        loginAs(GUEST);
        GdActLockRemote remote = openRemote();
        remote.findViewById(R.id.GdActLockRemoteBottomBarLlItemRlIv).performClick();
        Intent listIntent = nextStarted(remote);
        GdActLockList chooser = start(GdActLockList.class, listIntent);
        // Row 1 is Front door, since row 0 is the guest's own lock.
        row(chooser, 1).performClick();
        shadowOf(remote).receiveResult(listIntent, 0, shadowOf(chooser).getResultIntent());
        assertRefused(remote, R.id.GdActLockRemoteModulesChat, R.string.GdActLockRemoteCallTip);

        // The admin's token, saved before the guest logged in, grants remoteCall through the API
        // with no screen involved.
        assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(LockMemberApi.class).editMember(adminToken,
                front.LockId(), "", guestId, "Guest", "", "", "{\"remoteCall\":1}", front.DoorLockId(),
                RfCxt.EditModel.Modify.ordinal(), "").blockingFirst().Code());
        remote.findViewById(R.id.GdActLockRemoteBottomBarLlItemRlIv).performClick();
        GdActLockList list = start(GdActLockList.class, nextStarted(remote));
        // Only a refreshed list hands the remote the new permission; the wait lasts until
        // refreshing stops.
        refresh(list);
        waitFor(() -> !((EasyRecyclerView) list.findViewById(R.id.actGdLockListEasyRecyclerView)).getSwipeToRefresh().isRefreshing());
        // The chat now opens for the guest.
        assertOpens(remote, R.id.GdActLockRemoteModulesChat, GdActChat.class);
    }

    @Test
    public void statusShowsTheLocksStateAndRefreshes() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        // Status 2 shows half-locked yes, open no and locked no.
        server.lockReportsStatus(CODE, 2);
        GdActLockRemote remote = openRemote();
        remote.findViewById(R.id.GdActLockRemoteModulesQueryStatus).performClick();
        GdActLockQueryStatus status = start(GdActLockQueryStatus.class, nextStarted(remote));
        // plain strips icon marks so the expected text matches what the view shows.
        waitForText(status, plain(status, R.string.GdActLockQueryStatusHalfLockYes));
        assertShown(status, R.string.GdActLockQueryStatusOpenNo);
        assertShown(status, R.string.GdActLockQueryStatusLockedNo);
        server.lockReportsStatus(CODE, 0);
        // After status 0 is reported, the action button refreshes: open yes, half-locked no.
        status.getActionButton().performClick();
        waitForText(status, plain(status, R.string.GdActLockQueryStatusOpenYes));
        assertShown(status, R.string.GdActLockQueryStatusHalfLockNo);
        // A busy lock makes the refresh show the device-busy text.
        server.setLockBusy(CODE, true);
        status.getActionButton().performClick();
        waitForText(status, status.getString(cn.quatarex.library.R.string.str_device_busy));
    }

    @Test
    public void moreShowsAndChangesTheDoorPassword() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockRemote remote = openRemote();
        remote.findViewById(R.id.GdActLockRemoteBottomBarLlMoreRlIv).performClick();
        GdActLockMore more = start(GdActLockMore.class, nextStarted(remote));
        // With no door password set, the query offers the change dialog, which positive() accepts.
        more.findViewById(R.id.GdActLockMoreFunQueryPassw).performClick();
        // none set: the change dialog is offered
        positive();
        // "123" gets the length tip; 13579 is then accepted.
        type(more, R.id.gdXEditTextInputRow1, "123");
        click(more, more.getString(cn.quatarex.library.R.string.str_global_okey));
        assertShown(more, R.string.GdActLockMoreFunModifyPasswTip);
        more.findViewById(R.id.GdActLockMoreFunModifyPassw).performClick();
        type(more, R.id.gdXEditTextInputRow1, "13579");
        click(more, more.getString(cn.quatarex.library.R.string.str_global_okey));
        // The success text is the title string followed by the password.
        waitForText(more, more.getString(R.string.GdLockPasswordShowTitle) + "13579");
        assertEquals("13579", doorPwd(CODE));
        // Querying again shows the password both in a popup view and in the row's value.
        more.findViewById(R.id.GdActLockMoreFunQueryPassw).performClick();
        waitFor(() -> "13579".equals(text(more, R.id.LockPasswShowFrRlValMitvPassw)));
        assertEquals("13579", text(more, R.id.GdActLockMoreFunQueryPasswMitvVal));
        // After three looper seconds the popup view is gone from the screen.
        idleFor(3);
        assertNull(more.findViewById(R.id.LockPasswShowFrRlValMitvPassw));

        // The member page gets the LockItem under "Data".
        Intent members = assertOpens(more, R.id.GdActLockMoreFunMemberCfg, GdActLockMember.class);
        assertEquals(CODE, ((LockItem) members.getParcelableExtra("Data")).RegistrationCode());
        assertOpens(more, R.id.GdActLockMoreFunCaptureCamera, GdActRemotePhoto.class);
        assertOpens(more, R.id.GdActLockMoreFunPushCfg, GdActPushSetting.class);
        assertOpens(more, R.id.GdActLockMoreFunHelp, GdActHelp.class);
    }

    // ---- the admin password ----

    @Test
    public void findsAndChangesTheAdminPasswordWithACheckCode() {
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockAdminPwdFind find = start(GdActLockAdminPwdFind.class);
        type(find, R.id.mEtAdminPwdLockID, CODE);
        type(find, R.id.mEtAdminPwdMobileNum, ADMIN);
        find.findViewById(R.id.mBtAdminPwdCode).performClick();
        // the screen has the code once its button counts down
        waitFor(() -> !find.findViewById(R.id.mBtAdminPwdCode).isEnabled());
        // Read from the server, which holds the code since the countdown began.
        type(find, R.id.mEtAdminPwdVerCode, server.smsCodeSentTo(ADMIN));
        find.findViewById(R.id.mEtAdminPwdOk).performClick();
        Intent modifyIntent = nextStarted(find);
        // The modify screen gets the lock code under AdminLockId.
        assertEquals(CODE, modifyIntent.getStringExtra("AdminLockId"));
        GdActLockAdminPwdModify modify = start(GdActLockAdminPwdModify.class, modifyIntent);
        // Five digits are refused; then eight with a different repeat; then a matching pair is
        // accepted.
        type(modify, R.id.mEtAdminPwd, "12345");
        modify.findViewById(R.id.mEtAdminPwdModifyOk).performClick();
        assertShown(modify, R.string.GdActLockAdminPwdModifyError);
        type(modify, R.id.mEtAdminPwd, "12345678");
        type(modify, R.id.mEtAdminPwdRepeat, "12345679");
        modify.findViewById(R.id.mEtAdminPwdModifyOk).performClick();
        assertShown(modify, R.string.GdActRegisterPwdRepeatDiff);
        type(modify, R.id.mEtAdminPwdRepeat, "12345678");
        modify.findViewById(R.id.mEtAdminPwdModifyOk).performClick();
        // The server marks UpdateAdmin 1, and two looper seconds let the screen finish with code
        // 0.
        waitFor(() -> lock(CODE).UpdateAdmin() == 1);
        idleFor(2);
        assertEquals(0, shadowOf(modify).getResultCode());
    }

    @Test
    public void findingTheAdminPasswordChecksTheFormAndTheServersAnswer() {
        loginAs(GUEST);
        loginAs(ADMIN);
        addLock("Front door", CODE);
        GdActLockAdminPwdFind find = start(GdActLockAdminPwdFind.class);
        // Each submit retypes all three fields. A 14-digit lock id, a 4-digit phone and an empty
        // code are each refused without waiting.
        submit(find, "86012345678901", ADMIN, "1");
        assertShown(find, R.string.GdActLockEditSerialNumberEmpty);
        submit(find, CODE, "1234", "1");
        assertShown(find, R.string.GdActLoginErrAccount);
        submit(find, CODE, ADMIN, "");
        assertShown(find, R.string.GdActLoginErrCheckCodeMessage);
        // A code of "1" passes the form, but the server refuses it.
        submit(find, CODE, ADMIN, "1");
        waitForText(find, find.getString(R.string.GdActRegisterCodeError));
        // GUEST gets a real code, which passes, but GUEST does not administer the lock.
        type(find, R.id.mEtAdminPwdMobileNum, GUEST);
        find.findViewById(R.id.mBtAdminPwdCode).performClick();
        waitFor(() -> !find.findViewById(R.id.mBtAdminPwdCode).isEnabled());
        submit(find, CODE, GUEST, server.smsCodeSentTo(GUEST));
        waitForText(find, find.getString(R.string.GdActLockAdminPwdNoAdmin));
        // A lock id that no lock has gives the id error.
        submit(find, "860000000000000", GUEST, server.smsCodeSentTo(GUEST));
        waitForText(find, find.getString(R.string.GdActLockAdminPwdFindIdError));
    }

    // ---- helpers ----

    private GdActLockRemote openRemote() {
        // Needs a user with at least one lock; without one, the click opens the list instead.
        GdActMain main = start(GdActMain.class);
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        return start(GdActLockRemote.class, nextStarted(main));
    }

    /** The list as the remote's switch button opens it. */
    private GdActLockList openList() {
        GdActLockRemote remote = openRemote();
        remote.findViewById(R.id.GdActLockRemoteBottomBarLlItemRlIv).performClick();
        return start(GdActLockList.class, nextStarted(remote));
    }

    private static LockItem lock(String code) {
        // Asks with the current token, so only the logged-in user's locks can match; returns null
        // when none has the code.
        List<LockItem> locks = RetrofitHelper.createApi(UserDoorApi.class).getLocks(token()).blockingFirst().Data();
        for (LockItem lock : locks) if (lock.RegistrationCode().equals(code)) return lock;
        return null;
    }

    private static String doorPwd(String code) {
        // Throws a NullPointerException when lock(code) finds nothing.
        return RetrofitHelper.createApi(DeviceOrderApi.class).getDoorPwd(token(), lock(code).LockId()).blockingFirst().Data().DoorPwd();
    }

    private static int status(String code) {
        // Looks the lock up as the current user, then asks for its status by DoorLockId.
        return RetrofitHelper.createApi(DeviceOrderApi.class).getLockStatus(token(), lock(code).DoorLockId()).blockingFirst().Data().Status();
    }

    /** The logged-in admin adds the phone's account to the lock, with no permission. */
    private void addMember(String code, String phone) {
        LockMemberApi api = RetrofitHelper.createApi(LockMemberApi.class);
        // The member's phone first gets a check code, which is then read back from the server.
        api.getCheckCode(phone, "1").blockingFirst();
        String check = server.smsCodeSentTo(phone);
        LockItem lock = lock(code);
        // The empty permissions string gives the member none; EditModel.New adds rather than
        // modifies.
        assertEquals(ReturnCode.SUCCESS, api.editMember(token(), lock.LockId(), "", "", "Guest", phone, check, "",
                lock.DoorLockId(), RfCxt.EditModel.New.ordinal(), "").blockingFirst().Code());
    }

    private static Intent scanIntent(int times) {
        // as GdActLockEdit and GdActLockAdminPwdFind open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RfActBarcodeScanner.class);
        // Times: the number of identical reads in a row the scanner needs before it finishes.
        intent.putExtra("Times", times);
        intent.putExtra("Model", RfCxt.Orientation.Horizontal.ordinal());
        intent.putExtra("ScanMode", RfActBarcodeScanner.ScanMode.Barcode.name());
        return intent;
    }

    private RfActBarcodeScanner startScanner(Intent intent) {
        // Granted first, so the scanner shows its camera view instead of starting the permission
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return start(RfActBarcodeScanner.class, intent);
    }

    /** What the camera's decoder hands the scanner's result handler for one read. */
    private static void scan(RfActBarcodeScanner scanner, String text) throws Exception {
        // resultHandler is private, so reflection reaches it; the Result carries no raw bytes or
        // points, in CODE_128 format.
        Field field = RfActBarcodeScanner.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        ((ZXingScannerView.ResultHandler) field.get(scanner)).handleResult(new Result(text, null, null, BarcodeFormat.CODE_128));
    }

    private static void tapRightIcon(EditText field) {
        // One pixel left of the right padding: a width of 300 and padding of 40 give x = 259, and
        // y = 5 is near the top edge.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        touch(field, MotionEvent.ACTION_DOWN, x, 5);
        touch(field, MotionEvent.ACTION_UP, x, 5);
    }

    private static View row(GdActLockList list, int index) {
        // getChildAt indexes the rows now laid out, so an index equals a list position only while
        // the first row is at the top.
        return ((EasyRecyclerView) list.findViewById(R.id.actGdLockListEasyRecyclerView)).getRecyclerView().getChildAt(index);
    }

    private static void refresh(GdActLockList list) {
        ((EasyRecyclerView) list.findViewById(R.id.actGdLockListEasyRecyclerView)).setRefreshing(true, true);
    }

    /** Swipes the row left to open its menu, taps the menu's last entry and confirms. */
    private void swipeAndTapDelete(GdActLockList list, int index) {
        View recycler = ((EasyRecyclerView) list.findViewById(R.id.actGdLockListEasyRecyclerView)).getRecyclerView();
        View row = row(list, index);
        // The touch runs along the row's vertical middle; it starts 5 px from the right edge and
        // ends 5 px from the left, with a first 50 px step.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = recycler.getWidth() - 5;
        touch(recycler, MotionEvent.ACTION_DOWN, right, y);
        touch(recycler, MotionEvent.ACTION_MOVE, right - 50, y);
        touch(recycler, MotionEvent.ACTION_MOVE, 5, y);
        touch(recycler, MotionEvent.ACTION_UP, 5, y);
        // One looper second lets the opened menu settle.
        idleFor(1);
        // 40 dp in from the right edge: at density 1 and a width of 480 that is x = 440.
        float entry = recycler.getWidth() - DisplayUtils.dp2px(list, 40);
        touch(recycler, MotionEvent.ACTION_DOWN, entry, y);
        touch(recycler, MotionEvent.ACTION_UP, entry, y);
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the confirmation dialog's list confirms the delete.
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
    }

    /** The last dialog shown that is still up, or null. */
    private static MaterialDialog dialog() {
        MaterialDialog shown = null;
        // getShownDialogs holds every dialog shown so far, oldest first, so the last one still up
        // wins; dialogs of other types are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()) shown = (MaterialDialog) dialog;
        }
        return shown;
    }

    /** Waits for the dialog and presses its OK button. */
    private void positive() {
        // The dialog may only come after a server answer, hence the wait.
        waitFor(() -> dialog() != null);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private Intent assertOpens(Activity screen, int button, Class<? extends Activity> next) {
        screen.findViewById(button).performClick();
        // nextStarted waits for the start, then the class is checked by component name.
        Intent intent = nextStarted(screen);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertRefused(Activity screen, int button, int message) {
        screen.findViewById(button).performClick();
        assertShown(screen, message);
        // No start is queued after the tap.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A string as a text view shows it: icon marks such as {mdi-lock} become glyphs. */
    private static String plain(Activity screen, int text) {
        // "{mdi-lock} Open" becomes "Open": every brace-enclosed mark is removed, then the outer
        // spaces.
        return screen.getString(text).replaceAll("\\{[^}]*\\}", "").trim();
    }

    private static void assertShown(Activity screen, int message) {
        String text = plain(screen, message);
        // Checks once, with no wait, so the text must already be on screen.
        for (String shown : texts(screen)) if (shown.contains(text)) return;
        throw new AssertionError("not shown: " + text + " in " + texts(screen));
    }

    private static void submit(GdActLockAdminPwdFind find, String lockId, String phone, String code) {
        type(find, R.id.mEtAdminPwdLockID, lockId);
        type(find, R.id.mEtAdminPwdMobileNum, phone);
        type(find, R.id.mEtAdminPwdVerCode, code);
        find.findViewById(R.id.mEtAdminPwdOk).performClick();
    }

    /** Taps the visible view showing exactly this text. */
    private static void click(Activity screen, String text) {
        // Unlike clickText, clicks the text view itself rather than a clickable parent.
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " in " + texts(screen));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock by the given seconds and runs the tasks due in that time,
        // with no real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
