/*
 * Drives the lock-member and fingerprint screens under Robolectric and checks both what each
 * screen shows and what the server holds afterwards. Each test first seeds the server through
 * blocking Retrofit calls: accounts, members, fingerprints and admin changes. It then starts a
 * screen, taps views by text or id, and reads the server again. adminWithLock and become fill the
 * shared session with user config, token, lock list and chosen lock, and every helper reads the
 * lock back from session().getLockItem(), so one of them must run before any other helper. Screens
 * that start one another are chained by hand: nextStarted captures the intent, start builds the
 * next screen, and returnTo hands its result back.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Net.api.DeviceOrderApi;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.Finger;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.gdog.View.Lock.GdActAddLockFinger;
import cn.quatarex.gdog.View.Lock.GdActChat;
import cn.quatarex.gdog.View.Lock.GdActLockFingerEdit;
import cn.quatarex.gdog.View.Lock.GdActLockFingerManager;
import cn.quatarex.gdog.View.Lock.GdActLockList;
import cn.quatarex.gdog.View.Lock.GdActLockMember;
import cn.quatarex.gdog.View.Lock.GdActLockMemberEdit;
import cn.quatarex.gdog.View.Lock.GdActLockMemberPermission;
import cn.quatarex.gdog.View.Lock.GdActLockRemote;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;

import com.contactpicker.ui.ContactPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The members of a lock, their permissions and fingerprints, through the member screens against
 * the stand-in server. ADMIN binds a lock; FRIEND is another account that can join it.
 */
public class MemberTest extends AppTestBase {

    /**
     * ADMIN binds the lock, and FRIEND is the second account that tests add as a member. SERIAL is
     * the registration code bound in adminWithLock and stored as DefaultLock in become.
     */
    private static final String ADMIN = "13800000001";
    private static final String FRIEND = "13800000002";
    private static final String SERIAL = "861234567890123";

    /** FRIEND gets an account; ADMIN logs in and binds a lock as GdActLockEdit does: the session's lock. */
    private void adminWithLock() {
        // FRIEND logs in first so its account exists for later member checks, and ADMIN logs in
        // last so that token() belongs to ADMIN for the editLock call below.
        loginAs(FRIEND);
        loginAs(ADMIN);
        // New mode with SERIAL binds the lock to ADMIN. The assertion stops the test here if the
        // server refuses the bind.
        assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(UserDoorApi.class)
                .editLock(token(), "Front door", "", SERIAL, RfCxt.EditModel.New.ordinal()).blockingFirst().Code());
        // The login above loaded no locks, so become runs again to fetch the list that now holds
        // SERIAL and to choose it as the session's lock.
        become(ADMIN);
    }

    /** Logs in again as the phone, its locks loaded and the lock chosen (as GdActMain and GdActLockList leave them). */
    private void become(String phone) {
        // The password is sent as the MD5 of PASSWORD, and Data() carries the token and user id
        // that the session needs.
        LoginResult login = RetrofitHelper.createApi(UserApi.class).login(phone, CryptoUtils.Md5Utils.getStringMd5(PASSWORD),
                "test-device", "", "Android", "15").blockingFirst().Data();
        // The config, token and login result are stored together, because later API calls read
        // token() and the screens read the config.
        session().setUserConfig(new UsrCfg().UsrId(phone).ServiceId(login.UserId()).DefaultLock(SERIAL))
                .setToken(login.Token()).setLoginResult(login);
        // locks.get(0) is taken as the lock, because every account in these tests holds at most
        // the one lock SERIAL. A phone with no lock yet makes this throw
        // IndexOutOfBoundsException.
        List<LockItem> locks = RetrofitHelper.createApi(UserDoorApi.class).getLocks(token()).blockingFirst().Data();
        session().setLockItems(locks).setLockItem(locks.get(0));
    }

    /** The admin adds a member (with the phone's check code when it has a phone); returns it as listed. */
    private LockMember addMember(String name, String phone) {
        LockMemberApi api = RetrofitHelper.createApi(LockMemberApi.class);
        // A check code is requested only when the member has a phone, so that the server has a
        // code to compare on editMember. A member without a phone goes in with an empty code.
        if (!phone.isEmpty()) api.getCheckCode(phone, "1").blockingFirst();
        // The code is read from the server's record of the SMS it sent to that phone.
        String code = phone.isEmpty() ? "" : server.smsCodeSentTo(phone);
        LockItem lock = session().getLockItem();
        // The relation and member ids are empty because New mode lets the server assign them. The
        // assertion fails on a duplicate phone or a wrong code.
        assertEquals(ReturnCode.SUCCESS, api.editMember(token(), lock.LockId(), "", "", name, phone, code, "",
                lock.DoorLockId(), RfCxt.EditModel.New.ordinal(), "").blockingFirst().Code());
        // The member is read back from the list so that it carries the server-assigned MemberId
        // and relation id. With duplicate names, the first match is returned.
        return member(name);
    }

    /**
     * Enrols a fingerprint straight through DeviceOrderApi, skipping the add screen. The SUCCESS
     * assertion means a member that already has five fingerprints fails here.
     */
    private void addFinger(LockMember member, String name) {
        LockItem lock = session().getLockItem();
        assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(DeviceOrderApi.class).editFinger(token(), lock.LockId(),
                member.MemberId(), "", member.MemberName(), name, RfCxt.EditModel.New.ordinal(), lock.DoorLockId()).blockingFirst().Code());
    }

    /**
     * Fetches the list afresh on every call, so each result reflects the server at that moment.
     */
    private List<LockMember> members() {
        LockItem lock = session().getLockItem();
        return RetrofitHelper.createApi(LockMemberApi.class).getMember(token(), lock.DoorLockId(), lock.LockId()).blockingFirst().Data();
    }

    /**
     * Linear search by exact name, returning null when nobody matches. Tests use that null to show
     * a deletion took place.
     */
    private LockMember member(String name) {
        for (LockMember m : members()) if (m.MemberName().equals(name)) return m;
        return null;
    }

    /**
     * Reads the fingerprints of one member by member id, name and the session lock's ids.
     */
    private List<Finger> fingers(LockMember member) {
        LockItem lock = session().getLockItem();
        return RetrofitHelper.createApi(LockMemberApi.class).getFingers(token(), lock.LockId(), member.MemberId(),
                member.MemberName(), lock.DoorLockId()).blockingFirst().Data();
    }

    /** How GdActLockMember opens a member's edit or permission screen. */
    private Intent modify(Class<?> screen, LockMember member) {
        // These are the two extras the member screens read: MemberType set to Modify, and the
        // member as the MemberInfo parcelable.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("MemberType", RfCxt.EditModel.Modify.ordinal()).putExtra("MemberInfo", member);
    }

    // ---- touching the screens ----

    /** Taps the visible view showing exactly this text, or its nearest clickable parent. */
    private void tap(View root, String text) {
        // Finds the view whose text matches; the assertion reports the missing text by name.
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The loop climbs from the text view to the first clickable ancestor, for example from a
        // label inside a row up to the row. It stops at the root when nothing clickable is found,
        // and that view is clicked.
        view.performClick();
        // Idles after each tap so the work the click posted runs before the next check.
        idle();
    }

    private void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /**
     * Taps by id. An id missing from the layout makes findViewById return null, and the click then
     * throws.
     */
    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Picks an entry of the list dialog on top. */
    private void pick(String text) {
        // Searches only the decor view of the latest dialog, so an entry in a list dialog is found
        // even if the screen behind shows the same text.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private String text(int id) {
        // Resolves the string resource so that checks match the text the app really shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Asks for FRIEND's check code and waits until the screen has it; returns what the SMS carries. */
    private String requestCode(Activity screen) {
        // Taps the check-code button on the given screen.
        tap(screen, R.id.mBtMemberCheckCode);
        // A disabled button is taken as the sign that the request went out. Reading the SMS code
        // before that point could find none.
        waitFor(() -> !screen.findViewById(R.id.mBtMemberCheckCode).isEnabled());
        return server.smsCodeSentTo(FRIEND);
    }

    /** Refreshes a list as a pull does (the spinner's end, which starts it, needs real drawing). */
    private void pull(Activity screen, int list) {
        ((EasyRecyclerView) screen.findViewById(list)).setRefreshing(true, true);
        // Idles after the refresh starts so the reload's response reaches the list before the
        // caller checks it.
        idle();
    }

    /** Swipes the row (by its text) to the left and taps the first entry of the menu it uncovers. */
    private void swipeDelete(Activity screen, int list, String row) {
        // The touches go to the inner RecyclerView, because that view handles the swipe.
        ViewGroup rows = ((EasyRecyclerView) screen.findViewById(list)).getRecyclerView();
        // Starting from the view holding the row text, the following loop climbs until it reaches
        // the direct child of the list, which is the whole row.
        View item = find(rows, row);
        while (item.getParent() != rows) item = (View) item.getParent();
        // y is the row's vertical middle, so every event stays inside that row.
        float y = item.getTop() + item.getHeight() / 2f;
        // The swipe starts 2 px inside the right edge, so the down event is still within the list.
        float right = rows.getWidth() - 2;
        // All events share one down time and get increasing event times, one millisecond apart, so
        // they read as a single gesture.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves carry x from right to right/2 in equal steps. For example, with right =
            // 480 the moves go to 456, 432 and so on down to 240.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, right - i * right / 20, y, 0));
        }
        // The up event at right/2 ends the swipe with the row pulled left by half the width.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, right / 2, y, 0));
        // A second down/up pair at the right edge lands on the menu that the swipe uncovered,
        // which acts as the tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 12, MotionEvent.ACTION_DOWN, right, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 13, MotionEvent.ACTION_UP, right, y, 0));
        idle();
    }

    private void later(int seconds) {
        // Advances the main looper's clock, so delayed tasks such as a screen finishing a second
        // after a success message get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Hands the screen's result back to the screen that started it. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // The finished screen must already be finishing, which means its result has been set;
        // otherwise the code and intent read below would not be final.
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and intent to the caller as if the system
        // returned them.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // ---- GdActLockMember ----

    @Test
    public void listsTheMembersAdminFirstAndRefreshes() {
        // Grandma has no phone, while Friend gets a phone and a check code.
        adminWithLock();
        addMember("Grandma", "");
        LockMember friend = addMember("Friend", FRIEND);
        LockItem lock = session().getLockItem();
        // Hands the admin role to Friend with ADMIN's password, so that FRIEND ends up with the
        // lock and become(FRIEND) can load it.
        RetrofitHelper.createApi(LockMemberApi.class).changeAdmin(token(), CryptoUtils.Md5Utils.getStringMd5(PASSWORD),
                friend.MemberId(), lock.DoorLockId(), lock.LockId()).blockingFirst();
        become(FRIEND);
        GdActLockMember screen = start(GdActLockMember.class);
        waitForText(screen, "Grandma");
        List<String> texts = texts(screen);
        // Expects the new admin Friend first, then the former admin Nick0001, then Grandma.
        assertTrue(texts.indexOf("Friend") < texts.indexOf("Nick0001"));
        assertTrue(texts.indexOf("Nick0001") < texts.indexOf("Grandma"));
        // Grandpa is added after the screen has loaded, so only a refresh can show him.
        addMember("Grandpa", "");
        pull(screen, R.id.actGdLockMemberListEasyRecyclerView);
        waitForText(screen, "Grandpa");
    }

    @Test
    public void aMemberListedTwiceIsTheSameMember() {
        adminWithLock();
        // Two separate fetches build separate objects, so this passes only if LockMember equality
        // compares content rather than identity.
        assertEquals(members(), members());
    }

    @Test
    public void opensTheEditPermissionAndFingerScreens() {
        adminWithLock();
        addMember("Friend", FRIEND);
        GdActLockMember screen = start(GdActLockMember.class);
        waitForText(screen, "Friend");

        // Tapping the name opens the row's menu, and "Edit Friend" leads to the choice between
        // permissions and details.
        tap(screen, "Friend");
        tap(screen, "Edit Friend");
        tap(screen, "Edit the permissions of Friend");
        Intent permission = nextStarted(screen);
        assertEquals(GdActLockMemberPermission.class.getName(), permission.getComponent().getClassName());
        // The permission screen receives the whole member as a parcelable, including its phone.
        assertEquals(FRIEND, ((LockMember) permission.getParcelableExtra("MemberInfo")).MemberPhone());

        tap(screen, "Friend");
        tap(screen, "Edit Friend");
        tap(screen, "Edit the details of Friend");
        Intent edit = nextStarted(screen);
        assertEquals(GdActLockMemberEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(RfCxt.EditModel.Modify.ordinal(), edit.getIntExtra("MemberType", -1));

        // an edit that ends with 0 reloads the list
        LockMember friend = member("Friend");
        LockItem lock = session().getLockItem();
        // Renames Friend on the server before handing back the result, so the reload that result
        // code 0 triggers must show Buddy.
        RetrofitHelper.createApi(LockMemberApi.class).editMember(token(), lock.LockId(), friend.UserDoorRelationId(),
                friend.MemberId(), "Buddy", FRIEND, "", "", lock.DoorLockId(), RfCxt.EditModel.Modify.ordinal(), "").blockingFirst();
        shadowOf(screen).receiveResult(edit, 0, null);
        waitForText(screen, "Buddy");

        // The admin's own row also offers the details edit.
        tap(screen, "Nick0001");
        tap(screen, "Edit the details of Nick0001");
        assertEquals(GdActLockMemberEdit.class.getName(), nextStarted(screen).getComponent().getClassName());

        screen.findViewById(R.id.lockMemberItemTvFingerMitvManager).performClick();
        Intent fingers = nextStarted(screen);
        assertEquals(GdActLockFingerManager.class.getName(), fingers.getComponent().getClassName());
        assertEquals("Nick0001", ((LockMember) fingers.getParcelableExtra("Data")).MemberName());
    }

    @Test
    public void deletesAMemberWithoutFingerprintsAfterConfirming() {
        adminWithLock();
        // Grandma gets a fingerprint so that her deletion is refused, while Grandpa has none.
        addFinger(addMember("Grandma", ""), "Right thumb");
        addMember("Grandpa", "");
        GdActLockMember screen = start(GdActLockMember.class);
        waitForText(screen, "Grandpa");

        swipeDelete(screen, R.id.actGdLockMemberListEasyRecyclerView, "Grandma");
        tap(screen, text(cn.quatarex.library.R.string.str_global_del));
        // Deleting a member with fingerprints shows GdActLockMemberDialogEditExistFinger, and the
        // server keeps the member.
        waitForText(screen, text(R.string.GdActLockMemberDialogEditExistFinger));
        assertTrue(member("Grandma") != null);

        swipeDelete(screen, R.id.actGdLockMemberListEasyRecyclerView, "Grandpa");
        tap(screen, text(cn.quatarex.library.R.string.str_global_del));
        // Grandpa has no fingerprints, so he goes from both the list and the server.
        waitFor(() -> !texts(screen).contains("Grandpa"));
        assertNull(member("Grandpa"));
        // the admin's row has no delete entry
        swipeDelete(screen, R.id.actGdLockMemberListEasyRecyclerView, "Nick0001");
        // After swiping the admin's row, no delete text is found anywhere on the screen.
        assertNull(find(screen.getWindow().getDecorView(), text(cn.quatarex.library.R.string.str_global_del)));
    }

    @Test
    public void handsTheAdminRoleToAMemberWithAPhone() {
        adminWithLock();
        addMember("Friend", FRIEND);
        GdActLockMember screen = start(GdActLockMember.class);
        waitForText(screen, "Friend");
        // The menu reopens on each pass because every attempt closes the dialog. "abc" is refused
        // with GdActRegisterPwdEmpty and "wrong123" with GdActLockMemberDialogPwdFail, and
        // PASSWORD then succeeds.
        for (String password : new String[]{"abc", "wrong123", PASSWORD}) {
            tap(screen, "Friend");
            tap(screen, "Make Friend the admin");
            type(screen, R.id.gdXEditTextInputRow1, password);
            tap(screen, text(cn.quatarex.library.R.string.str_global_okey));
            if (password.equals("abc")) waitForText(screen, text(R.string.GdActRegisterPwdEmpty));
            if (password.equals("wrong123")) waitForText(screen, text(R.string.GdActLockMemberDialogPwdFail));
        }
        // A successful handover starts GdActMain with ChangeAdmin set to 1.
        Intent main = nextStarted(screen);
        assertEquals(GdActMain.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("ChangeAdmin", 0));
        assertEquals(1, member("Friend").Admin());
        // The session's lock list has been reloaded, so ADMIN's copy of the lock is no longer an
        // admin lock.
        assertEquals(0, session().getLockItems().get(0).Admin());

        // the main screen's lock tile loads the locks again and opens the lock, now as a member
        GdActMain home = start(GdActMain.class, main);
        // Tapping the lock tile opens GdActLockRemote, and the chosen lock now shows Admin 0.
        tap(home, R.id.actGdMainModuleLockLl);
        assertEquals(GdActLockRemote.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(0, session().getLockItem().Admin());
    }

    // ---- GdActLockMemberEdit and GdActLockMemberPermission ----

    @Test
    public void addsAMemberWithAPhoneAndPermissionsThenEnrolsAFinger() {
        adminWithLock();
        GdActLockMember members = start(GdActLockMember.class);
        waitForText(members, "Nick0001");
        // The add item opens the member edit screen in add mode.
        shadowOf(members).clickMenuItem(R.id.actOptionMenuAdd);
        // Builds the edit screen from the very intent the list started.
        GdActLockMemberEdit screen = start(GdActLockMemberEdit.class, nextStarted(members));
        type(screen, R.id.mEtMemberName, "Friend");
        type(screen, R.id.mEtMemberPhone, FRIEND);
        // requestCode waits for the request to go out and returns the SMS code, which is typed in
        // here.
        type(screen, R.id.mEtMemberVerCode, requestCode(screen));

        tap(screen, R.id.mLlPermission);
        Intent choose = nextStarted(screen);
        GdActLockMemberPermission permission = start(GdActLockMemberPermission.class, choose);
        // Each tap toggles one permission on. Remote call is left untouched, so it is saved as 0.
        tap(permission, R.id.mLlSwitchOpenDoor);
        tap(permission, R.id.mLlSwitchExceptionPhoto);
        tap(permission, R.id.mBtPermissionOk);
        // The chosen permissions come back to the edit screen as the permission screen's result.
        returnTo(screen, choose, permission);

        // Saving starts the fingerprint enrolment at once, and the member list reloads to show
        // Friend.
        tap(screen, R.id.mTvMemberOk);
        Intent enrol = nextStarted(screen);
        waitForText(members, "Friend");
        LockMember friend = member("Friend");
        assertEquals(FRIEND, friend.MemberPhone());
        assertEquals(1, friend.Permission().OpenDoor());
        assertEquals(0, friend.Permission().RemoteCall());
        assertEquals(1, friend.Permission().ExceptionPhoto());

        // the new member's first fingerprint, then its fingerprints
        assertEquals(LockMember.GestureType.AddMember.ordinal(), enrol.getIntExtra("GestureType", -1));
        // The enrolment intent carries GestureType AddMember, so after saving, the finger screen
        // moves on to the fingerprint manager.
        GdActAddLockFinger finger = start(GdActAddLockFinger.class, enrol);
        tap(finger, R.id.mEtFingerName);
        // Fingerprint names come from a list dialog rather than free text.
        pick("Left thumb");
        tap(finger, R.id.mTvFingerOk);
        Intent manager = nextStarted(finger);
        assertEquals(GdActLockFingerManager.class.getName(), manager.getComponent().getClassName());
        GdActLockFingerManager list = start(GdActLockFingerManager.class, manager);
        waitForText(list, "Left thumb");
        // One second later, the manager shows the GdActAddLockFingerRefresh text.
        later(1);
        waitForText(list, text(R.string.GdActAddLockFingerRefresh));
    }

    /** The contacts the picker lists: one friend. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returns true so that the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is built with the caller's projection and one row of two values. The
            // picker must therefore ask for exactly two columns, name first and then number;
            // MatrixCursor.addRow throws for any other count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Friend", "138-0000-0002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries matter here: the type is null and the writes change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addsAMemberPickedFromTheContactsWithNoPermissions() {
        adminWithLock();
        GdActLockMemberEdit screen = start(GdActLockMemberEdit.class);
        type(screen, R.id.mEtMemberName, "Friend");
        tap(screen, R.id.mIvAddContacts);
        Intent pick = nextStarted(screen);
        // The permission is granted before the picker starts, so the picker can query contacts at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the picker's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The stored number contains dashes, yet the phone field expects FRIEND's plain digits.
        returnTo(screen, pick, picker);
        assertEquals(FRIEND, ((TextView) screen.findViewById(R.id.mEtMemberPhone)).getText().toString());

        type(screen, R.id.mEtMemberVerCode, requestCode(screen));
        tap(screen, R.id.mTvMemberOk);
        // Consumes the enrolment intent that a successful add starts.
        nextStarted(screen);
        LockMember friend = member("Friend");
        assertEquals(FRIEND, friend.MemberPhone());
        // The sum is zero exactly when all three flags are unset, given that each flag is 0 or 1,
        // as the other tests show.
        assertEquals(0, friend.Permission().OpenDoor() + friend.Permission().RemoteCall() + friend.Permission().LockStatus());
    }

    @Test
    public void editsAMembersName() {
        adminWithLock();
        GdActLockMemberEdit screen = start(GdActLockMemberEdit.class, modify(GdActLockMemberEdit.class, addMember("Friend", FRIEND)));
        // The phone of an existing member cannot be changed, so its field is disabled.
        assertFalse(screen.findViewById(R.id.mEtMemberPhone).isEnabled());
        type(screen, R.id.mEtMemberName, "Buddy");
        tap(screen, R.id.mTvMemberOk);
        waitForText(screen, text(cn.quatarex.library.R.string.str_modify_success));
        // The screen finishes a second after the success message, with result 0, the code that
        // makes the list reload.
        later(1);
        assertEquals(0, shadowOf(screen).getResultCode());
        assertEquals(FRIEND, member("Buddy").MemberPhone());
    }

    @Test
    public void givesAMemberWithoutAPhoneOneWithACheckCode() {
        adminWithLock();
        LockMember grandma = addMember("Grandma", "");
        LockItem lock = session().getLockItem();
        // Gives Grandma an openDoor permission first, to show that adding a phone keeps her
        // permissions.
        RetrofitHelper.createApi(LockMemberApi.class).editMember(token(), lock.LockId(), grandma.UserDoorRelationId(), grandma.MemberId(),
                "Grandma", "", "", "{\"openDoor\":1}", lock.DoorLockId(), RfCxt.EditModel.Modify.ordinal(), "").blockingFirst();
        GdActLockMemberEdit screen = start(GdActLockMemberEdit.class, modify(GdActLockMemberEdit.class, member("Grandma")));
        type(screen, R.id.mEtMemberPhone, FRIEND);
        type(screen, R.id.mEtMemberVerCode, requestCode(screen));
        tap(screen, R.id.mTvMemberOk);
        waitForText(screen, text(cn.quatarex.library.R.string.str_modify_success));
        assertEquals(FRIEND, member("Grandma").MemberPhone());
        assertEquals(1, member("Grandma").Permission().OpenDoor());
    }

    @Test
    public void memberEditChecksItsInput() {
        adminWithLock();
        addMember("Friend", FRIEND);
        GdActLockMemberEdit screen = start(GdActLockMemberEdit.class);
        tap(screen, R.id.mTvMemberOk);
        // An empty name is refused before anything is sent.
        waitForText(screen, text(R.string.GdActLockMemberInfoNameInputTip));
        type(screen, R.id.mEtMemberName, "Friend2");
        type(screen, R.id.mEtMemberPhone, "12345");
        tap(screen, R.id.mBtMemberCheckCode);
        // The phone "12345" is refused with GdActLoginErrAccount when a code is requested.
        waitForText(screen, text(R.string.GdActLoginErrAccount));
        type(screen, R.id.mEtMemberPhone, FRIEND);
        tap(screen, R.id.mTvMemberOk);
        waitForText(screen, text(R.string.GdActRegisterCodeError));
        // Each later(3) lets the previous message go away, so the next wait for the same text sees
        // a new message.
        later(3);
        // Chooses whichever of two codes differs from the one sent, so the code is always wrong.
        type(screen, R.id.mEtMemberVerCode, "000000".equals(requestCode(screen)) ? "111111" : "000000");
        tap(screen, R.id.mTvMemberOk);
        waitForText(screen, text(R.string.GdActRegisterCodeError));
        later(3);
        type(screen, R.id.mEtMemberVerCode, server.smsCodeSentTo(FRIEND));
        tap(screen, R.id.mTvMemberOk);
        // The right code still fails because FRIEND is already a member of this lock.
        waitForText(screen, text(R.string.GdActLockMemberInfoUserExist));
        later(3);
        // An empty phone with a code still typed in is refused as a bad account.
        type(screen, R.id.mEtMemberPhone, "");
        tap(screen, R.id.mTvMemberOk);
        waitForText(screen, text(R.string.GdActLoginErrAccount));
        // a name alone adds a member without an account
        type(screen, R.id.mEtMemberVerCode, "");
        tap(screen, R.id.mTvMemberOk);
        nextStarted(screen);
        // A member added by name alone has a null phone.
        assertNull(member("Friend2").MemberPhone());
    }

    @Test
    public void permissionsSetForAMemberDecideWhatItMayDoOnTheLock() {
        adminWithLock();
        LockMember friend = addMember("Friend", FRIEND);
        become(FRIEND);
        // FRIEND has no remote-call permission, so the chat module shows only
        // GdActLockRemoteCallTip.
        GdActLockRemote remote = start(GdActLockRemote.class);
        tap(remote, R.id.GdActLockRemoteModulesChat);
        waitForText(remote, text(R.string.GdActLockRemoteCallTip));

        become(ADMIN);
        GdActLockMemberPermission screen = start(GdActLockMemberPermission.class, modify(GdActLockMemberPermission.class, friend));
        // Toggles remote call on for Friend and saves; the screen finishes with result 0 a second
        // later.
        tap(screen, R.id.mLlSwitchRemoteCall);
        tap(screen, R.id.mBtPermissionOk);
        waitForText(screen, text(cn.quatarex.library.R.string.str_modify_success));
        later(1);
        assertEquals(0, shadowOf(screen).getResultCode());
        assertEquals(1, member("Friend").Permission().RemoteCall());

        // the member's lock list reloads the locks and tells the lock screen (LOCK_PERMISSION)
        become(FRIEND);
        // Opens the lock list from the remote screen, and the pull there reloads the locks.
        tap(remote, R.id.GdActLockRemoteBottomBarLlItemRlIv);
        GdActLockList locks = start(GdActLockList.class, nextStarted(remote));
        pull(locks, R.id.actGdLockListEasyRecyclerView);
        // Waits for the refresh to end, so the new permission has reached the remote screen.
        waitFor(() -> !((EasyRecyclerView) locks.findViewById(R.id.actGdLockListEasyRecyclerView)).getSwipeToRefresh().isRefreshing());
        tap(remote, R.id.GdActLockRemoteModulesChat);
        // The same remote screen now opens GdActChat instead of the tip.
        assertEquals(GdActChat.class.getName(), nextStarted(remote).getComponent().getClassName());
    }

    // ---- fingerprints ----

    @Test
    public void listsFingerprintsOffersAddingWhileThereIsRoomAndDeletes() {
        adminWithLock();
        LockMember grandma = addMember("Grandma", "");
        // The finger_name array must hold at least seven entries, since names[6] is used below.
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.finger_name);
        // Five fingerprints fill the member, so the add entry is hidden.
        for (int i = 0; i < 5; i++) addFinger(grandma, names[i]);
        GdActLockFingerManager screen = start(GdActLockFingerManager.class,
                new Intent(RuntimeEnvironment.getApplication(), GdActLockFingerManager.class).putExtra("Data", grandma));
        waitForText(screen, names[4]);
        String add = text(R.string.GdActLockFingerManagerAdd);
        assertFalse(texts(screen).contains(add));

        swipeDelete(screen, R.id.mFingerList, names[0]);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first entry of the dialog the swipe opened deletes names[0].
        options.performItemClick(null, 0, 0);
        // With four fingerprints, the add entry comes back.
        waitForText(screen, add);
        assertFalse(texts(screen).contains(names[0]));
        assertEquals(4, fingers(grandma).size());

        // A fifth fingerprint added on the server appears after a pull and hides the add entry
        // again.
        addFinger(grandma, names[6]);
        pull(screen, R.id.mFingerList);
        waitForText(screen, names[6]);
        assertFalse(texts(screen).contains(add));
    }

    @Test
    public void enrolsAFingerprintFromTheManager() {
        adminWithLock();
        LockMember grandma = addMember("Grandma", "");
        GdActLockFingerManager manager = start(GdActLockFingerManager.class,
                new Intent(RuntimeEnvironment.getApplication(), GdActLockFingerManager.class).putExtra("Data", grandma));
        waitForText(manager, text(R.string.GdActLockFingerManagerAdd));
        tap(manager, text(R.string.GdActLockFingerManagerAdd));
        Intent started = nextStarted(manager);
        GdActAddLockFinger screen = start(GdActAddLockFinger.class, started);
        tap(screen, R.id.mTvFingerOk);
        // Saving without a name is refused with GdActAddLockFingerEmptyName.
        waitForText(screen, text(R.string.GdActAddLockFingerEmptyName));
        tap(screen, R.id.mLlFingerName);
        pick("Right index finger");
        // While the lock is busy, saving shows GdActAddLockFingerBusy and nothing is stored.
        server.setLockBusy(SERIAL, true);
        tap(screen, R.id.mTvFingerOk);
        waitForText(screen, text(R.string.GdActAddLockFingerBusy));
        server.setLockBusy(SERIAL, false);
        tap(screen, R.id.mTvFingerOk);
        // A successful save finishes the screen.
        waitFor(screen::isFinishing);
        assertEquals("Right index finger", fingers(grandma).get(0).FingerprinName());
        returnTo(manager, started, screen);
        later(1);
        // After the result returns and a second passes, the manager shows
        // GdActAddLockFingerRefresh.
        waitForText(manager, text(R.string.GdActAddLockFingerRefresh));
    }

    @Test
    public void refusesASixthFingerprint() {
        adminWithLock();
        LockMember grandma = addMember("Grandma", "");
        // The server accepts five fingerprints with the same name.
        for (int i = 0; i < 5; i++) addFinger(grandma, "Right thumb");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdActAddLockFinger.class).putExtra("Data", grandma)
                .putExtra("GestureType", LockMember.GestureType.FingerManager.ordinal());
        GdActAddLockFinger screen = start(GdActAddLockFinger.class, intent);
        tap(screen, R.id.mEtFingerName);
        pick("Left thumb");
        tap(screen, R.id.mTvFingerOk);
        // The screen refuses a sixth fingerprint with GdActAddLockFingerFull, and the server still
        // holds five.
        waitForText(screen, text(R.string.GdActAddLockFingerFull));
        assertEquals(5, fingers(grandma).size());
    }

    @Test
    public void renamesAFingerprint() {
        adminWithLock();
        LockMember grandma = addMember("Grandma", "");
        addFinger(grandma, "Right thumb");
        GdActLockFingerManager manager = start(GdActLockFingerManager.class,
                new Intent(RuntimeEnvironment.getApplication(), GdActLockFingerManager.class).putExtra("Data", grandma));
        waitForText(manager, "Right thumb");
        tap(manager, "Right thumb");
        Intent started = nextStarted(manager);
        GdActLockFingerEdit screen = start(GdActLockFingerEdit.class, started);
        tap(screen, R.id.mLlFinger);
        // Picking a new name saves it at once, without an OK button.
        pick("Right middle finger");
        waitForText(screen, text(cn.quatarex.library.R.string.str_modify_success));
        later(1);
        assertEquals("Right middle finger", fingers(grandma).get(0).FingerprinName());
        returnTo(manager, started, screen);
        // Once the edit screen's result is back, the manager lists the new name.
        waitForText(manager, "Right middle finger");
    }
}
