/*
 * Exercises the watch area under Robolectric: the main screen's tile, the watch main screen's
 * shortcuts, the call and no-disturb dialogs, the child profile, the watch list and its swipe
 * menu, adding watches, finding the watch, the love count, alarms, remote photos and a few more
 * pages. State is set up through the query and command APIs from RetrofitHelper and through the
 * session. Screens are then driven with clicks, pickers and synthetic touches. Each test checks
 * both the screen text and what the server returns afterwards. A dialog must be opened by a click
 * before pick or clickInDialog reads ShadowDialog's latest dialog, and loginWithWatch fills the
 * session's watch list and current watch, which most screens read when they start.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Model.adapter.RemoteImageAdapter;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.gdog.Net.bean.watch.ChildData;
import cn.quatarex.gdog.Net.bean.watch.NoCallBean;
import cn.quatarex.gdog.Net.bean.watch.WatchAlert;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Watch.*;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.XEdit.XEditTextInput;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrano.RfActBarcodeScanner;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch area: reaching it from the main screen, the watch list, adding and renaming watches,
 * the watch main screen's shortcuts and the feature screens of issue 8, against the stand-in server.
 */
public class WatchTest extends AppTestBase {

    /**
     * The login user, also used as the key for UsrCfg and for the config store.
     */
    private static final String PHONE = "13800000001";
    /**
     * Fifteen digits; the edit screen refuses the fourteen-digit variant, and refuses this one
     * once it is already bound.
     */
    private static final String SERIAL = "860000000000001";

    /**
     * A new API proxy on each call.
     */
    private WatchQueryApi api() {
        return RetrofitHelper.createApi(WatchQueryApi.class);
    }

    /** Binds a watch to the logged-in user as the add screen does. */
    private void bind(String nick, String serial) {
        // Fails the test right away if the server refuses the binding, so later steps never run on
        // a missing watch.
        assertEquals(ReturnCode.SUCCESS, api().editDevice(session().getToken(), "", 0, nick, serial).blockingFirst().Code());
    }

    private List<WatchItem> watches() {
        // Tests take index 0 as the watch bound first.
        return api().getDevice(session().getToken()).blockingFirst().Data();
    }

    /** Logs in with one watch, which is the current one, as GdActWatchMain.open leaves it. */
    private WatchItem loginWithWatch() {
        loginAs(PHONE);
        bind("Kid", SERIAL);
        List<WatchItem> items = watches();
        // Screens read the current watch from the session rather than from the server, so both the
        // list and the current item are set.
        session().setWatchItems(items).setWatchItem(items.get(0));
        return items.get(0);
    }

    private static Class<?> screenOf(Intent intent) {
        try {
            // Turns the started intent into a Class so assertEquals compares classes. An unknown
            // name becomes an AssertionError instead of an unchecked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the visible view under root that shows the text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // Text views inside rows are often not clickable, so the walk climbs to the nearest
        // clickable parent.
        while (!view.isClickable() && view.getParent() instanceof View) {
            // Rows of an AdapterView are clicked through performItemClick with their position,
            // because the list dispatches item clicks and the row itself has no click handler.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
            view = (View) view.getParent();
        }
        // If nothing up the tree is clickable, the root view gets the click.
        view.performClick();
    }

    private void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        // The dialog's window is measured at 320 wide and at most 470 tall, then laid out, so its
        // views have sizes and positions before find and the list position lookup use them.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        click(decor, text);
        // Runs whatever the click posted, such as a request or a new dialog.
        idle();
    }

    // ---- reaching the watch area ----

    @Test
    public void tileOpensTheDefaultWatch() {
        loginAs(PHONE);
        bind("Kid", SERIAL);
        bind("Other", "860000000000002");
        // The second watch gets a child profile and is made the user's default, so the tile must
        // open the default rather than the first in the list.
        api().setBabyData(session().getToken(), watches().get(1).Id(), "Lily", "120", 0, "2015-06-01", "", "").blockingFirst();
        session().getUserConfig().DefaultWatch("860000000000002");
        GdActMain main = start(GdActMain.class);
        main.findViewById(R.id.actGdMainModuleChildWatchLl).performClick();
        Intent next = nextStarted(main);
        assertEquals(GdActWatchMain.class, screenOf(next));
        GdActWatchMain watchMain = start(GdActWatchMain.class, next);
        // The title is the watch's nickname, while the name field shows the child's name from the
        // profile.
        assertEquals("Other", watchMain.getTitle().toString());
        assertEquals("Lily", ((TextView) watchMain.findViewById(R.id.mTvMainName)).getText().toString());
    }

    @Test
    public void tileWithoutWatchesOpensTheEmptyList() {
        loginAs(PHONE);
        GdActMain main = start(GdActMain.class);
        main.findViewById(R.id.actGdMainModuleChildWatchLl).performClick();
        Intent next = nextStarted(main);
        assertEquals(GdActWatchList.class, screenOf(next));
        GdActWatchList list = start(GdActWatchList.class, next);
        // With no watch bound, the list shows its empty-state add image, which opens the edit
        // screen.
        assertTrue(list.findViewById(R.id.actGdLockListEmptyAddIv).isShown());
        list.findViewById(R.id.actGdLockListEmptyAddIv).performClick();
        assertEquals(GdActWatchEdit.class, screenOf(nextStarted(list)));
    }

    // ---- the watch main screen ----

    @Test
    public void mainShortcutsOpenTheirScreens() {
        loginWithWatch();
        GdActWatchMain main = start(GdActWatchMain.class);
        // views[i] must open screens[i]; the two arrays have to keep the same length and order.
        int[] views = {R.id.mLlWatchMap, R.id.mLlWatchChat, R.id.mLlWatchFoot, R.id.mLlWatchRemotePhoto,
                R.id.mLlWatchSafeArea, R.id.mLlWatchLove, R.id.mLlWatchFindDevice, R.id.mLlWatchHealth,
                R.id.mLlWatchAlert, R.id.mLlWatchMessageCenter, R.id.mTvMainMy, R.id.mTvMainSetting};
        Class<?>[] screens = {GdActWatchMap.class, GdActWatchChat.class, GdActWatchFootPrint.class,
                GdActWatchRemotePhoto.class, GdActWatchSafeZone.class, GdActWatchLove.class,
                GdActWatchFindDevice.class, GdActWatchHealth.class, GdActWatchAlert.class,
                GdActWatchMessageCenter.class, GdActWatchMy.class, GdActWatchSetting.class};
        for (int i = 0; i < views.length; i++) {
            // Each started screen is checked straight after its click, so one click's screen is
            // never taken for another's.
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i], screenOf(nextStarted(main)));
        }
        // add a watch from the menu
        shadowOf(main).clickMenuItem(R.id.actLockListAdd);
        assertEquals(GdActWatchEdit.class, screenOf(nextStarted(main)));
    }

    private XEditTextInput phoneDialog(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
        // The number field of the call dialog the button opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.mCallEtPhone);
    }

    @Test
    public void callingTheWatchAsksForThePermissionAndKeepsTheNumber() {
        loginWithWatch();
        GdActWatchMain main = start(GdActWatchMain.class);
        phoneDialog(main, R.id.mLlWatchPhone).setText("13912345678");
        clickInDialog(main.getString(R.string.str_global_okey));
        Intent ask = nextStarted(main);
        // CALL_PHONE has not been granted yet, so the call first goes through the permission
        // screen.
        assertEquals(PermissionActivity.class, screenOf(ask));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Request code 1 and a granted result stand for the user allowing the call, after which
        // the call intent is started.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
        // the number is kept for this user
        assertEquals("13912345678", phoneDialog(main, R.id.mLlWatchPhone).getNonSeparatorText());
    }

    @Test
    public void aWrongPhoneNumberIsRefused() {
        loginWithWatch();
        GdActWatchMain main = start(GdActWatchMain.class);
        // This number fails the screen's phone check, so a message appears and no call or
        // permission screen starts.
        phoneDialog(main, R.id.mLlWatchPhone).setText("12812345678");
        clickInDialog(main.getString(R.string.str_global_okey));
        waitForText(main, R.string.GdActAddPhoneBookPhoneNumEmpty);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Sets the hour and minute (or year, month, day) columns of the picker in front and confirms it. */
    private void pick(int... values) {
        // Pickers are taken in tree order. columns.get throws if the dialog has fewer pickers than
        // values given.
        List<NumberPicker> columns = new ArrayList<>();
        collectPickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        for (int i = 0; i < values.length; i++) columns.get(i).setValue(values[i]);
        clickInDialog(RuntimeEnvironment.getApplication().getString(R.string.str_global_okey));
    }

    private static void collectPickers(View view, List<NumberPicker> out) {
        // A NumberPicker's own children are not searched, so only whole pickers are counted.
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectPickers(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Opens the no-disturb dialog once the periods have come from the server. */
    private MaterialDialog noCallDialog(Activity main) {
        // The dialog appears only after the periods arrive from the server, so the helper waits
        // until it shows with its list.
        main.findViewById(R.id.mLlWatchNoCall).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mNoCallList) != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private RecyclerView.ViewHolder noCallRow(Dialog dialog, int position) {
        // Gives null for a position the list has not laid out.
        RecyclerView list = ((EasyRecyclerView) dialog.findViewById(R.id.mNoCallList)).getRecyclerView();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void noDisturbPeriodsAreSetInTheirDialog() {
        WatchItem watch = loginWithWatch();
        GdActWatchMain main = start(GdActWatchMain.class);
        Dialog dialog = noCallDialog(main);
        View row = noCallRow(dialog, 0).itemView;
        // Row 0 gets 08:00 to 11:30 and its switch is turned on before the positive button saves.
        row.findViewById(R.id.mTvTimeFrom).performClick();
        pick(8, 0);
        row.findViewById(R.id.mTvTimeTo).performClick();
        pick(11, 30);
        row.findViewById(R.id.mSsTimeSwitch).performClick();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        waitForText(main, R.string.str_setting_success);
        NoCallBean first = api().getNoDisturbing(session().getToken(), watch.WatchId()).blockingFirst().Data().get(0);
        // Joined as begin-end/status, so the expected saved period reads 08:00-11:30/1.
        assertEquals("08:00-11:30/1", first.BeginTime() + "-" + first.EndTime() + "/" + first.Status());
    }

    @Test
    public void noDisturbPeriodsAreChecked() {
        loginWithWatch();
        GdActWatchMain main = start(GdActWatchMain.class);
        MaterialDialog dialog = noCallDialog(main);
        View row = noCallRow(dialog, 0).itemView;
        row.findViewById(R.id.mTvTimeFrom).performClick();
        // Only the start is set, so saving shows the missing-end message.
        pick(9, 0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForText(main, R.string.NoCallDialogToError);
        // The dialog is opened afresh, and the helper waits again for the periods to load.
        MaterialDialog again = noCallDialog(main);
        row = noCallRow(again, 0).itemView;
        row.findViewById(R.id.mTvTimeFrom).performClick();
        pick(9, 0);
        row.findViewById(R.id.mTvTimeTo).performClick();
        // An end of 08:00 before the 09:00 start gives the order message.
        pick(8, 0);
        row.findViewById(R.id.mSsTimeSwitch).performClick();
        again.getActionButton(DialogAction.POSITIVE).performClick();
        waitForText(main, R.string.NoCallDialogFromToError);
    }

    // ---- the child profile ----

    @Test
    public void theAvatarOpensTheChildProfileWhichIsSaved() {
        loginWithWatch();
        GdActWatchMain main = start(GdActWatchMain.class);
        // Tapping the avatar opens the profile form.
        main.findViewById(R.id.mIvAvatar).performClick();
        Intent open = nextStarted(main);
        GdActWatchModifyData form = start(GdActWatchModifyData.class, open);
        ((TextView) form.findViewById(R.id.mEtWatchDataName)).setText("Lily");
        ((TextView) form.findViewById(R.id.mEtWatchDataHeight)).setText("120");
        form.findViewById(R.id.mTvWatchDataBirthday).performClick();
        pick(2015, 6, 1);
        form.findViewById(R.id.mTvWatchSex).performClick();
        // Picks entry 1 of the sex_name array, which is stored as Sex 1.
        clickInDialog(form.getResources().getStringArray(R.array.sex_name)[1]);
        ((TextView) form.findViewById(R.id.mEtWatchSchool)).setText("School 1");
        ((TextView) form.findViewById(R.id.mEtWatchHome)).setText("Road 2");
        form.findViewById(R.id.mBtWatchDataSave).performClick();
        waitForText(form, R.string.str_setting_success);
        ChildData saved = watches().get(0).BabyData();
        // All six fields are joined so a single assertion shows which one differs.
        assertEquals("Lily 120 2015-06-01 1 School 1 Road 2", saved.Name() + " " + saved.Height() + " "
                + saved.BornDate() + " " + saved.Sex() + " " + saved.School() + " " + saved.Address());
        // The form closes after a delay following the success message, so a second of idle is
        // needed before isFinishing holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
        // The form's result is handed to the main screen by hand, which then shows the new name.
        shadowOf(main).receiveResult(open, shadowOf(form).getResultCode(), null);
        assertEquals("Lily", ((TextView) main.findViewById(R.id.mTvMainName)).getText().toString());
    }

    @Test
    public void theChildProfileNeedsNameHeightBirthdayAndSex() {
        loginWithWatch();
        GdActWatchModifyData form = start(GdActWatchModifyData.class);
        int[] fields = {R.id.mEtWatchDataName, R.id.mEtWatchDataHeight, R.id.mTvWatchDataBirthday};
        int[] messages = {R.string.GdActWatchModifyDataNameEmpty, R.string.GdActWatchModifyDataHeightEmpty,
                R.string.GdActWatchModifyDataBirthdayEmpty, R.string.GdActWatchModifyDataSexEmpty};
        // Each save shows the message for the first empty field, and then that field is filled.
        // For example, i=0 shows the name message and sets the name to "1"; i=2 sets the birthday
        // to 2015-06-01; i=3 shows the sex message with nothing left to fill.
        for (int i = 0; i < messages.length; i++) {
            form.findViewById(R.id.mBtWatchDataSave).performClick();
            waitForText(form, messages[i]);
            if (i < fields.length) ((TextView) form.findViewById(fields[i])).setText(i == 2 ? "2015-06-01" : "1");
        }
        // A form with any missing field stays open.
        assertFalse(form.isFinishing());
    }

    // ---- the watch list ----

    private RecyclerView rows(Activity list) {
        return ((EasyRecyclerView) list.findViewById(R.id.actGdWatchListEasyRecyclerView)).getRecyclerView();
    }

    private View row(Activity list, int position) {
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the row to the left and taps the entry of its menu. */
    private void swipeMenu(Activity list, int position, int entry) {
        // Each swipe lands on the row given by position, inside the list's own view.
        RecyclerView rows = rows(list);
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts 10 pixels inside the list's right edge at the row's vertical centre.
        float x = rows.getWidth() - 10;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        // Moves left in 20-pixel steps up to 400, then lifts, which opens the row's menu.
        for (int dx = 20; dx <= 400; dx += 20) touch(rows, MotionEvent.ACTION_MOVE, x - dx, y);
        touch(rows, MotionEvent.ACTION_UP, x - 400, y);
        // A second of idle lets the row settle at its open offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each menu entry is taken as 80 dp wide.
        float width = 80 * list.getResources().getDisplayMetrics().density;
        // Entries sit right of the shifted row: right edge plus the negative translation, plus
        // whole entries, plus half an entry. At density 1, with a right edge of 320 shifted by
        // -160, entry 1 lies at 160 + 80 + 40 = 280.
        float entryX = row.getRight() + row.getTranslationX() + width * entry + width / 2;
        touch(rows, MotionEvent.ACTION_DOWN, entryX, y);
        touch(rows, MotionEvent.ACTION_UP, entryX, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theMyPageListsTheWatchesAndTheChosenOneIsFollowed() {
        loginAs(PHONE);
        bind("Kid", SERIAL);
        bind("Other", "860000000000002");
        GdActMain home = start(GdActMain.class);
        home.findViewById(R.id.actGdMainModuleChildWatchLl).performClick();
        GdActWatchMain main = start(GdActWatchMain.class, nextStarted(home));
        // With two watches and no default chosen, the tile opens the first bound watch.
        assertEquals("Kid", main.getTitle().toString());
        main.findViewById(R.id.mTvMainMy).performClick();
        GdActWatchMy my = start(GdActWatchMy.class, nextStarted(main));
        my.findViewById(R.id.mLlDeviceList).performClick();
        GdActWatchList list = start(GdActWatchList.class, nextStarted(my));
        assertTrue(texts(list).containsAll(Arrays.asList("Kid", "Other")));
        // Tapping row 1 finishes the list with the chosen watch under "Data" and stores its serial
        // as the user's default in UsrCfg.
        row(list, 1).performClick();
        assertTrue(list.isFinishing());
        WatchItem chosen = shadowOf(list).getResultIntent().getParcelableExtra("Data");
        assertEquals("Other", chosen.WatchName());
        assertEquals("860000000000002", DataSupport.where("usrid = ?", PHONE).findFirst(UsrCfg.class).DefaultWatch());
        // The main screen's title follows the choice even though no result is delivered to it
        // here.
        assertEquals("Other", main.getTitle().toString());
    }

    @Test
    public void aWatchAddedFromTheListAppearsInIt() {
        loginWithWatch();
        GdActWatchList list = start(GdActWatchList.class);
        shadowOf(list).clickMenuItem(R.id.actLockListAdd);
        Intent add = nextStarted(list);
        GdActWatchEdit edit = start(GdActWatchEdit.class, add);
        ((TextView) edit.findViewById(R.id.actGdWatchEditTvNickNameValue)).setText("Second");
        ((TextView) edit.findViewById(R.id.actGdWatchEditTvSerialNumberValue)).setText("860000000000002");
        edit.findViewById(R.id.actGdWatchEditBtnCommit).performClick();
        waitForText(edit, R.string.str_add_success);
        // The edit screen closes after a delay following success; its result is then passed to the
        // list, which reloads and shows the new watch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), null);
        waitForText(list, "Second");
        assertEquals(2, watches().size());
    }

    @Test
    public void aWatchIsRenamedFromItsSwipeMenu() {
        loginWithWatch();
        GdActWatchList list = start(GdActWatchList.class);
        // Entry 0 of the first row's menu opens the edit screen for that watch, showing its
        // serial.
        swipeMenu(list, 0, 0);
        Intent open = nextStarted(list);
        GdActWatchEdit edit = start(GdActWatchEdit.class, open);
        assertTrue(texts(edit).contains(SERIAL));
        ((TextView) edit.findViewById(R.id.actGdWatchEditTvNickNameValue)).setText("Renamed");
        edit.findViewById(R.id.actGdWatchEditBtnCommit).performClick();
        waitForText(edit, R.string.str_modify_success);
        assertEquals("Renamed", watches().get(0).WatchName());
    }

    @Test
    public void aWatchThatIsNotTheDefaultIsDeletedAfterConfirming() {
        loginAs(PHONE);
        bind("Kid", SERIAL);
        bind("Other", "860000000000002");
        // The first watch is made the default, and the session gets both watches as the list reads
        // them.
        session().getUserConfig().DefaultWatch(SERIAL);
        session().setWatchItems(watches());
        GdActWatchList list = start(GdActWatchList.class);
        // Entry 1 on the default watch's row opens no dialog, and none was shown earlier in this
        // test.
        swipeMenu(list, 0, 1);
        assertNull("the default watch has no delete", ShadowDialog.getLatestDialog());
        swipeMenu(list, 1, 1);
        // Entry 1 on the other watch asks for confirmation, and the delete label confirms it.
        clickInDialog(list.getString(R.string.str_global_del));
        waitForText(list, R.string.str_delete_success);
        assertEquals(Arrays.asList("Kid"), names(watches()));
        waitFor(() -> !texts(list).contains("Other"));
    }

    private static List<String> names(List<WatchItem> items) {
        List<String> names = new ArrayList<>();
        for (WatchItem item : items) names.add(item.WatchName());
        return names;
    }

    // ---- adding a watch ----

    @Test
    public void aWatchIsAddedWithAScannedSerial() {
        loginAs(PHONE);
        GdActWatchEdit edit = start(GdActWatchEdit.class);
        TextView serial = edit.findViewById(R.id.actGdWatchEditTvSerialNumberValue);
        // A touch 2 pixels inside the right edge of the serial field starts the barcode scanner.
        touch(serial, MotionEvent.ACTION_DOWN, serial.getWidth() - 2, 5);
        touch(serial, MotionEvent.ACTION_UP, serial.getWidth() - 2, 5);
        Intent scan = nextStarted(edit);
        assertEquals(RfActBarcodeScanner.class, screenOf(scan));
        // The scanner's reply carries the serial under "Data", and the screen takes it even with
        // result code 0.
        shadowOf(edit).receiveResult(scan, 0, new Intent().putExtra("Data", SERIAL));
        idle();
        assertEquals(SERIAL, serial.getText().toString());
        ((TextView) edit.findViewById(R.id.actGdWatchEditTvNickNameValue)).setText("Kid");
        edit.findViewById(R.id.actGdWatchEditBtnCommit).performClick();
        waitForText(edit, R.string.str_add_success);
        assertEquals(Arrays.asList("Kid"), names(watches()));
    }

    @Test
    public void aWatchNeedsANicknameAndANewFifteenDigitSerial() {
        loginWithWatch();
        GdActWatchEdit edit = start(GdActWatchEdit.class);
        TextView nick = edit.findViewById(R.id.actGdWatchEditTvNickNameValue);
        TextView serial = edit.findViewById(R.id.actGdWatchEditTvSerialNumberValue);
        // A nickname of only spaces counts as empty.
        nick.setText("  ");
        serial.setText("860000000000002");
        edit.findViewById(R.id.actGdWatchEditBtnCommit).performClick();
        waitForText(edit, R.string.GdActWatchEditNickNameEmpty);
        nick.setText("Again");
        // Fourteen digits are refused with the serial message.
        serial.setText("86000000000000");
        edit.findViewById(R.id.actGdWatchEditBtnCommit).performClick();
        waitForText(edit, R.string.GdActLockEditSerialNumberEmpty);
        // SERIAL is already bound by loginWithWatch, so it is refused as existing and the server
        // still holds one watch.
        serial.setText(SERIAL);
        edit.findViewById(R.id.actGdWatchEditBtnCommit).performClick();
        waitForText(edit, R.string.GdActWatchEditSerialNumberExist);
        assertEquals(1, watches().size());
    }

    // ---- find, love ----

    private WatchCommandApi command() {
        // A new command API proxy on each call.
        return RetrofitHelper.createApi(WatchCommandApi.class);
    }

    @Test
    public void theWatchIsMadeToRingAfterConfirming() {
        WatchItem watch = loginWithWatch();
        GdActWatchFindDevice find = start(GdActWatchFindDevice.class);
        find.findViewById(R.id.mBtFindDevice).performClick();
        // The ring request is sent only after the confirm dialog's OK.
        clickInDialog(find.getString(R.string.str_global_okey));
        waitForText(find, R.string.str_request_success);
        // Offline, the same request ends in the device timeout message.
        server.setWatchOnline(watch.WatchId(), false);
        find.findViewById(R.id.mBtFindDevice).performClick();
        clickInDialog(find.getString(R.string.str_global_okey));
        waitForText(find, R.string.str_device_timeout);
    }

    @Test
    public void theLoveCountIsSetFromTheOneShown() {
        WatchItem watch = loginWithWatch();
        // The love count is set to 1 on the server, and the session's current watch is refreshed,
        // since the screen starts from the session.
        command().setLoveCount(session().getToken(), watch.WatchId(), watch.Id(), 1).blockingFirst();
        session().setWatchItem(watches().get(0));
        GdActWatchLove love = start(GdActWatchLove.class);
        TextView count = love.findViewById(R.id.mTvLoveNum);
        assertEquals("1", count.getText().toString());
        // Two subtractions from 1 leave 0, so the count does not go below zero.
        love.findViewById(R.id.mIvLoveSub).performClick();
        love.findViewById(R.id.mIvLoveSub).performClick();
        assertEquals("0", count.getText().toString());
        love.findViewById(R.id.mIvLoveAdd).performClick();
        love.findViewById(R.id.mIvLoveAdd).performClick();
        love.findViewById(R.id.mBtSendLove).performClick();
        waitForText(love, R.string.str_request_success);
        // After sending, both the server and the session's current watch hold the new count of 2.
        assertEquals(2, watches().get(0).LoveCount());
        assertEquals(2, session().getWatchItem().LoveCount());
    }

    // ---- alarms ----

    private List<WatchAlert> clocks(WatchItem watch) {
        return api().getClocks(session().getToken(), watch.WatchId()).blockingFirst().Data();
    }

    private View alertRow(Activity alerts, int position) {
        return ((EasyRecyclerView) alerts.findViewById(R.id.mAlertList)).getRecyclerView()
                .findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void alarmsAreListedSwitchedAndOpened() {
        WatchItem watch = loginWithWatch();
        GdActWatchAlert alerts = start(GdActWatchAlert.class);
        // The third alarm's name showing means the list has loaded.
        waitForText(alerts, alerts.getResources().getStringArray(R.array.alert_name)[2]);
        alertRow(alerts, 0).findViewById(R.id.mSsAlertSwitch).performClick();
        waitForText(alerts, R.string.str_request_success);
        // Switching row 0 on stores Status 1 for the first clock.
        assertEquals(1, clocks(watch).get(0).Status());
        // a switch the watch did not take goes back
        server.setWatchOnline(watch.WatchId(), false);
        SlideSwitch second = alertRow(alerts, 1).findViewById(R.id.mSsAlertSwitch);
        // With the watch offline, the second switch goes back to closed after the timeout.
        second.performClick();
        waitForText(alerts, R.string.str_device_timeout);
        assertFalse(second.isOpen());
        alertRow(alerts, 1).performClick();
        Intent open = nextStarted(alerts);
        assertEquals(GdActWatchAlertSetting.class, screenOf(open));
        // The setting screen receives the tapped clock under "AlertItem", matching the second
        // clock's Id.
        WatchAlert alert = open.getParcelableExtra("AlertItem");
        assertEquals(clocks(watch).get(1).Id(), alert.Id());
        // saved there: the list is loaded again
        server.setWatchOnline(watch.WatchId(), true);
        // The alarm is changed through the command API, as the setting screen's save would do.
        command().setClockSwitch(session().getToken(), watch.WatchId(), alert.Id(), 1, "06:45", "1111111").blockingFirst();
        // Returning with code 0 still makes the list load again and show 06:45.
        shadowOf(alerts).receiveResult(open, 0, null);
        waitForText(alerts, "06:45");
    }

    private GdActWatchAlertSetting alertSetting(WatchItem watch) {
        // Opens the setting screen for the first clock, passed under "AlertItem".
        return start(GdActWatchAlertSetting.class, new Intent(RuntimeEnvironment.getApplication(),
                GdActWatchAlertSetting.class).putExtra("AlertItem", clocks(watch).get(0)));
    }

    @Test
    public void anAlarmIsSetForSomeWeekdays() {
        WatchItem watch = loginWithWatch();
        GdActWatchAlertSetting setting = alertSetting(watch);
        setting.findViewById(R.id.mTvAlertTime).performClick();
        pick(7, 30);
        // Custom repeat lets single weekdays be tagged.
        setting.findViewById(R.id.mAlertSwitchCustomer).performClick();
        click(setting.findViewById(R.id.mAlertTagView), setting.getString(R.string.GdActWatchAlertSettingMon));
        click(setting.findViewById(R.id.mAlertTagView), setting.getString(R.string.GdActWatchAlertSettingFri));
        setting.findViewById(R.id.mAlertSettingSave).performClick();
        waitForText(setting, R.string.str_setting_success);
        WatchAlert saved = clocks(watch).get(0);
        // Monday and Friday set characters 1 and 5 of the seven-character mask, and saving leaves
        // the alarm on with Status 1.
        assertEquals("07:30 0100010 1", saved.ClockTime() + " " + saved.Type() + " " + saved.Status());
        // The screen closes a second after success, with result code 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(setting.isFinishing());
        assertEquals(0, shadowOf(setting).getResultCode());
    }

    @Test
    public void anAlarmRepeatsEveryDayOrOnceWhenNoDayIsChosen() {
        WatchItem watch = loginWithWatch();
        GdActWatchAlertSetting setting = alertSetting(watch);
        setting.findViewById(R.id.mAlertSwitchEvery).performClick();
        setting.findViewById(R.id.mAlertSettingSave).performClick();
        waitForText(setting, R.string.str_setting_success);
        // Every day saves all seven characters as 1.
        assertEquals("1111111", clocks(watch).get(0).Type());
        setting = alertSetting(watch);
        setting.findViewById(R.id.mAlertSwitchCustomer).performClick();
        setting.findViewById(R.id.mAlertSettingSave).performClick();
        waitForText(setting, R.string.str_setting_success);
        // Custom repeat with no day tagged saves the single character "1".
        assertEquals("1", clocks(watch).get(0).Type());
    }

    // ---- photos ----

    private RecyclerView photos(Activity screen) {
        return ((EasyRecyclerView) screen.findViewById(R.id.mRemotePhotoList)).getRecyclerView();
    }

    @Test
    public void photosAreBrowsedPageByPage() {
        WatchItem watch = loginWithWatch();
        // Twelve photo requests leave twelve photos on the server.
        for (int i = 0; i < 12; i++) command().remotePhoto(session().getToken(), watch.WatchId()).blockingFirst();
        GdActWatchRemotePhoto screen = start(GdActWatchRemotePhoto.class);
        RemoteImageAdapter adapter = (RemoteImageAdapter) photos(screen).getAdapter();
        // The first load brings at least ten; scrolling to the last row loads the rest, up to
        // twelve.
        waitFor(() -> adapter.getCount() >= 10);
        photos(screen).scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getCount() == 12);
        // refreshed: the new photo comes first
        command().remotePhoto(session().getToken(), watch.WatchId()).blockingFirst();
        // The newest photo is taken from the first page of ten on the server.
        String newest = api().getRemotePhotos(session().getToken(), watch.WatchId(), 0, 10).blockingFirst().Data().get(0).Id();
        ((EasyRecyclerView) screen.findViewById(R.id.mRemotePhotoList)).setRefreshing(true, true);
        waitFor(() -> newest.equals(((LockImage) adapter.getItem(0)).Id()));
        photos(screen).scrollToPosition(0);
        idle();
        // Tapping a photo opens a dialog.
        photos(screen).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoIsAskedFor() {
        WatchItem watch = loginWithWatch();
        GdActWatchRemotePhoto screen = start(GdActWatchRemotePhoto.class);
        screen.findViewById(R.id.mIvPhoto).performClick();
        // The confirm button is looked up in the screen's own window, not in a ShadowDialog.
        click(screen.getWindow().getDecorView(), screen.getString(R.string.str_global_okey));
        waitForText(screen, R.string.GdActRemoteImageSuccess);
        // The server then holds one photo.
        assertEquals(1, api().getRemotePhotos(session().getToken(), watch.WatchId(), 0, 10).blockingFirst().Data().size());
    }

    @Test
    public void selectedPhotosAreDeleted() {
        WatchItem watch = loginWithWatch();
        for (int i = 0; i < 3; i++) command().remotePhoto(session().getToken(), watch.WatchId()).blockingFirst();
        GdActWatchRemotePhoto screen = start(GdActWatchRemotePhoto.class);
        RemoteImageAdapter adapter = (RemoteImageAdapter) photos(screen).getAdapter();
        waitFor(() -> adapter.getCount() == 3);
        // The third photo is the one expected to survive.
        String kept = ((LockImage) adapter.getItem(2)).Id();
        shadowOf(screen).clickMenuItem(R.id.actMcOptionMenuEdit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Edit mode shows the bottom bar.
        assertTrue(screen.findViewById(R.id.actGdMcBottombar).isShown());
        photos(screen).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Selecting row 2 and then reversing the selection leaves rows 0 and 1 selected, so the
        // delete removes those two.
        screen.findViewById(R.id.actGdMcBottombarReverseSelection).performClick();
        screen.findViewById(R.id.actGdMcBottombarDelSelection).performClick();
        waitForText(screen, R.string.str_delete_success);
        assertEquals(kept, api().getRemotePhotos(session().getToken(), watch.WatchId(), 0, 10).blockingFirst().Data().get(0).Id());
        assertEquals(1, adapter.getCount());
        // After the delete, one photo remains in the adapter and the bottom bar is hidden again.
        assertFalse(screen.findViewById(R.id.actGdMcBottombar).isShown());
    }

    // ---- map, footprint, safe zone, message centre, add friend ----

    @Test
    public void theMapCallsTheWatchAtOnceWhenCallsAreAllowed() {
        loginWithWatch();
        // With CALL_PHONE already granted, the map starts the call at once, with no permission
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        GdActWatchMap map = start(GdActWatchMap.class);
        phoneDialog(map, R.id.mIvMapPhone).setText("13912345678");
        clickInDialog(map.getString(R.string.str_global_okey));
        assertEquals("tel:13912345678", nextStarted(map).getDataString());
        GdActWatchMain main = start(GdActWatchMain.class);
        // The number entered on the map is prefilled in the main screen's call dialog.
        assertEquals("13912345678", phoneDialog(main, R.id.mLlWatchPhone).getNonSeparatorText());
    }

    @Test
    public void theFootprintRangeMustEndAfterItStarts() {
        loginWithWatch();
        GdActWatchFootPrint foot = start(GdActWatchFootPrint.class);
        foot.findViewById(R.id.mTvFootPrintFrom).performClick();
        pick(10, 0);
        foot.findViewById(R.id.mTvFootPrintTo).performClick();
        // 10:00 to 11:00 is accepted, so the order message must not appear.
        pick(11, 0);
        foot.findViewById(R.id.mBtFootPrint).performClick();
        idle();
        assertFalse(texts(foot).contains(foot.getString(R.string.NoCallDialogFromToError)));
        foot.findViewById(R.id.mTvFootPrintTo).performClick();
        // An end equal to the 10:00 start is refused like an earlier one.
        pick(10, 0);
        foot.findViewById(R.id.mBtFootPrint).performClick();
        waitForText(foot, R.string.NoCallDialogFromToError);
    }

    @Test
    public void theSafeZoneMessageCentreAndAddFriendPagesOpen() {
        loginWithWatch();
        GdActWatchSafeZone zone = start(GdActWatchSafeZone.class);
        // The safe zone page shows its save button.
        assertTrue(zone.findViewById(R.id.mIvZoneSave).isShown());
        GdActWatchMessageCenter center = start(GdActWatchMessageCenter.class);
        waitForText(center, R.string.GdActMcNone);
        // Opening the message centre stores its swipe-menu flag as true for this user.
        assertTrue(session().getConfigStore().getBoolean(PHONE, "GdActWatchMessageCenter_SwipeMenu"));
        GdActWatchSetting setting = start(GdActWatchSetting.class);
        setting.findViewById(R.id.mLlAddFriend).performClick();
        GdActWatchAddFriend friend = start(GdActWatchAddFriend.class, nextStarted(setting));
        // The add-friend page opens from the setting screen and shows its tip.
        waitForText(friend, R.string.GdActWatchAddFriendTip);
    }
}
