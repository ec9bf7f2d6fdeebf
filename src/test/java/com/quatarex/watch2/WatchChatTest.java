/*
 * Drives the watch screens (voice chat, watch settings and phone book) against the test server
 * held by AppTestBase, checking both what the screens show and what WatchQueryApi and
 * WatchCommandApi read back. Before each test, a user logs in and addWatch registers IMEI and
 * makes it the session's current watch. Chat tests queue voices with server.watchSendsVoice and
 * open GdActWatchChat through a kept controller, which closeChat tears down after the test. New
 * voices arrive by registerPushToken and deliverPushes. Settings tests open MaterialDialogs with
 * dialogOf and confirm them with ok, and phone-book tests seed slots and edit them through
 * GdActAddPhoneBook.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api2.WatchCommandApi;
import cn.quatarex.gdog.Net.api2.WatchQueryApi;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.Net.bean.watch.WatchPhone;
import cn.quatarex.gdog.View.Watch.GdActAddPhoneBook;
import cn.quatarex.gdog.View.Watch.GdActPhoneBook;
import cn.quatarex.gdog.View.Watch.GdActWatchAddFriend;
import cn.quatarex.gdog.View.Watch.GdActWatchChat;
import cn.quatarex.gdog.View.Watch.GdActWatchMessageCenter;
import cn.quatarex.gdog.View.Watch.GdActWatchSetting;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Widget.SwitchButton.SlideSwitch;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch's voice chat, its settings and its phone book, through the screens against the
 * stand-in server.
 */
public class WatchChatTest extends AppTestBase {

    /**
     * The only watch's IMEI, used in every device call.
     */
    static final String IMEI = "861234567890123";
    /**
     * Voice payload the server hands out; downloads are judged complete when the local file's
     * length equals its 19 bytes.
     */
    static final byte[] AMR = {'#', '!', 'A', 'M', 'R', '\n', 0x3c, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Adds a watch as the watch-edit screen does and makes it the current one as
     * GdActWatchMain.open does.
     */
    static WatchItem addWatch() {
        WatchQueryApi api = query();
        // New mode with an empty id adds the watch under the name "Kid".
        assertEquals(ReturnCode.SUCCESS, api.editDevice(token(), "", RfCxt.EditModel.New.ordinal(), "Kid", IMEI)
                .blockingFirst().Code());
        List<WatchItem> items = api.getDevice(token()).blockingFirst().Data();
        // The first listed watch becomes current, which holds because each test adds exactly one.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setWatchItems(items).setWatchItem(items.get(0));
        return items.get(0);
    }

    @Before
    public void watch() {
        loginAs("13800000001");
        addWatch();
    }

    static WatchQueryApi query() {
        return RetrofitHelper.createApi(WatchQueryApi.class);
    }

    static WatchCommandApi command() {
        return RetrofitHelper.createApi(WatchCommandApi.class);
    }

    /** Clicks the view and waits for the dialog it opens. */
    MaterialDialog dialogOf(View view) {
        // The dialog shown before the click is remembered, so the wait passes only for a new one.
        final Object before = ShadowDialog.getLatestDialog();
        view.performClick();
        // The new dialog must also be a MaterialDialog and already showing before it is returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs the click's posted work, such as the dismissal and the request it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- chat ----

    static String minute(int m) {
        // Send time for minute m with a fixed day and hour, zero-padded so text order follows time
        // order: minute(5) ends in "10:05:00".
        return String.format("2026-03-07 10:%02d:00", m);
    }

    private RecyclerEvents<VoiceChatItem> chatAdapter(Activity screen) {
        // The unchecked cast relies on the chat list's adapter holding VoiceChatItem rows.
        return (RecyclerEvents<VoiceChatItem>) ((EasyRecyclerView) screen.findViewById(R.id.actGdChatEasyRecyclerView)).getRecyclerView().getAdapter();
    }

    /**
     * Set only by openChat, so closeChat leaves tests that never opened the chat alone.
     */
    private ActivityController<GdActWatchChat> chat;

    private GdActWatchChat openChat() {
        // The audio permission is granted before the screen is built, so the chat can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat = Robolectric.buildActivity(GdActWatchChat.class).setup();
        idle();
        return chat.get();
    }

    /** The watch sends 21 voices of 3 s, one a minute; the chat opens on the newest 20. */
    private GdActWatchChat openChatOf21Voices() {
        // Minutes 0 to 20 make 21 voices, one more than the first page, so minute 0 is left for
        // the older page.
        for (int m = 0; m <= 20; m++) {
            server.watchSendsVoice(IMEI, AMR, 3000, minute(m));
        }
        final GdActWatchChat screen = openChat();
        waitFor(() -> chatAdapter(screen).getCount() == 20);
        return screen;
    }

    /** A chat screen left open would take the bus messages and the player of the next test. */
    @After
    public void closeChat() {
        if (chat != null) chat.pause().stop().destroy();
    }

    @Test
    public void chatReadsTheVoiceMessagesPageByPageAndPlaysOne() {
        final GdActWatchChat screen = openChatOf21Voices();
        // The first page starts at minute 1 because minute 0 falls outside the newest 20.
        assertEquals(minute(1), chatAdapter(screen).getItem(0).SendTime());
        // the user pulls the list down for the older page (the widget's pull ends in this call:
        // the spinner's own animation does not run without drawing)
        EasyRecyclerView list = screen.findViewById(R.id.actGdChatEasyRecyclerView);
        // Starts the refresh and notifies its listener, which loads the older page.
        list.setRefreshing(true, true);
        waitFor(() -> chatAdapter(screen).getCount() == 21);
        final VoiceChatItem oldest = chatAdapter(screen).getItem(0);
        assertEquals(minute(0), oldest.SendTime());
        // Waits until the voice file is fully downloaded before playing it.
        waitFor(() -> new File(oldest.Audio()).length() == AMR.length);
        // a tap on its voice plays it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oldest.Audio()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecyclerView rows = list.getRecyclerView();
        View voice = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listItemForVoiceChatIncomingAudioImg);
        voice.performClick();
        // 100 ms lets the player's posted callbacks run before the row's state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(oldest.Playing());
        // a second tap stops it, a third plays it again
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(oldest.Playing());
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(oldest.Playing());
        // the player ends the 3 s voice and the row stops playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(oldest.Playing());
    }

    @Test
    public void theVoicePlayingKeepsToItsRowWhenOlderOrNewerMessagesCome() {
        final GdActWatchChat screen = openChatOf21Voices();
        // Index 19 is the newest of the first page, minute 20.
        final VoiceChatItem newest = chatAdapter(screen).getItem(19);
        waitFor(() -> new File(newest.Audio()).length() == AMR.length);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.Audio()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        EasyRecyclerView list = screen.findViewById(R.id.actGdChatEasyRecyclerView);
        tapVoice(list, 19);
        assertTrue(newest.Playing());
        // an older page goes before it: a tap on its row still stops it
        list.setRefreshing(true, true);
        waitFor(() -> chatAdapter(screen).getCount() == 21);
        // With the older page put in front, the newest voice moves from 19 to 20, and tapping that
        // row still stops it.
        tapVoice(list, 20);
        assertFalse(newest.Playing());
        // A further tap plays it again, so playback is running when the next reload arrives.
        tapVoice(list, 20);
        // a new voice reloads the newest page alone; the voice's end finds no row of the old list
        registerPushToken("13800000001");
        server.watchSendsVoice(IMEI, AMR, 2000, minute(21));
        deliverPushes();
        // The push reloads only the newest 20, dropping the older page.
        waitFor(() -> chatAdapter(screen).getCount() == 20);
        // The playing voice ends after its row is gone; the test only needs this to pass without
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The new minute-21 voice is now the last row.
        assertEquals(minute(21), chatAdapter(screen).getItem(19).SendTime());
    }

    static void tapVoice(EasyRecyclerView list, int position) {
        // Scrolling and idling make the row's holder exist before it is looked up.
        list.getRecyclerView().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.listItemForVoiceChatIncomingAudioImg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void chatRecordsAndSendsAVoiceMessage() {
        final GdActWatchChat screen = openChat();
        View record = screen.findViewById(R.id.actGdChatBtnRecode);
        touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        // the user holds the button a second: it times the hold by the wall clock
        try {
            // A real one-second sleep, because the button measures the hold with the wall clock,
            // which the looper's clock does not move.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        touch(record, MotionEvent.ACTION_UP, 10, 10);
        waitFor(() -> chatAdapter(screen).getCount() == 1);
        assertEquals(VoiceChatItem.ChatType.OutGoing.ordinal(), chatAdapter(screen).getItem(0).ChatType());
        // Reads the chat for today's date, formatted by the app's own helper.
        List<VoiceChatItem> held = query().getChat(token(), "", IMEI, RfCxt.DateUtil.format(new java.util.Date())).blockingFirst().Data();
        assertEquals(1, held.size());
        // The server records a user id on the sent voice.
        assertFalse(held.get(0).UserId().isEmpty());
    }

    @Test
    public void chatDropsATooShortRecording() {
        final GdActWatchChat screen = openChat();
        View record = screen.findViewById(R.id.actGdChatBtnRecode);
        touch(record, MotionEvent.ACTION_DOWN, 10, 10);
        // Pressing and releasing at once gives a recording too short to send.
        touch(record, MotionEvent.ACTION_UP, 10, 10);
        // Two seconds let any send complete before checking that nothing was listed or stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, chatAdapter(screen).getCount());
        assertEquals(0, query().getChat(token(), "", IMEI, RfCxt.DateUtil.format(new java.util.Date())).blockingFirst().Data().size());
    }

    @Test
    public void aPushedWatchVoiceReloadsTheChatAndIsListedInTheMessageCentre() throws Exception {
        server.watchSendsVoice(IMEI, AMR, 3000, minute(0));
        final GdActWatchChat screen = openChat();
        waitFor(() -> chatAdapter(screen).getCount() == 1);
        registerPushToken("13800000001");
        server.watchSendsVoice(IMEI, AMR, 2000, minute(1));
        // Two pushes start reloads that overlap; the checks below need exactly three rows, with no
        // duplicates.
        server.watchSendsVoice(IMEI, AMR, 2000, minute(2)); // two pushes: the reloads overlap
        deliverPushes();
        waitFor(() -> chatAdapter(screen).getCount() >= 3);
        // The second reload's answer arrives on another thread in real time; idle then applies it.
        Thread.sleep(1000); // the second reload's answer
        idle();
        assertEquals(3, chatAdapter(screen).getCount());
        // Rows run oldest first, so index 1 is minute 1.
        assertEquals(minute(1), chatAdapter(screen).getItem(1).SendTime());
        GdActWatchMessageCenter centre = start(GdActWatchMessageCenter.class);
        // The message centre lists the watch-message label with that voice's send time.
        assertTrue(texts(centre).containsAll(Arrays.asList("手表留言", minute(1))));
    }

    // ---- settings ----

    @Test
    public void settingSetsTheSosNumbers() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlSosSetting));
        type(dialog.getCustomView(), R.id.mSosEtPhone1, "13912345678");
        // Slot 2 is left empty, and a "+"-prefixed number is accepted in slot 3.
        type(dialog.getCustomView(), R.id.mSosEtPhone3, "+8615012345678");
        ok(dialog);
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        assertEquals("13912345678", query().getSOS(token(), IMEI).blockingFirst().Data().PhoneNum1());
        assertEquals("+8615012345678", query().getSOS(token(), IMEI).blockingFirst().Data().PhoneNum3());
        // the dialog opens again with what the watch holds
        dialog = dialogOf(screen.findViewById(R.id.mLlSosSetting));
        // Reopening the dialog fills it with the numbers read back from the watch.
        assertEquals("13912345678", ((EditText) dialog.getCustomView().findViewById(R.id.mSosEtPhone1)).getText().toString());
    }

    @Test
    public void settingSetsTheMonitorNumber() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlCallSetting));
        type(dialog.getCustomView(), R.id.mCallEtPhone, "13712345678");
        ok(dialog);
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        assertEquals("13712345678", query().getDevice(token()).blockingFirst().Data().get(0).CenterPhoneNum());
        dialog = dialogOf(screen.findViewById(R.id.mLlCallSetting));
        assertEquals("13712345678", ((EditText) dialog.getCustomView().findViewById(R.id.mCallEtPhone)).getText().toString());
    }

    @Test
    public void settingChoosesTheWorkMode() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlWorkStatus));
        // The dialog opens on index 0; choosing position 2 sets Follow to 1 and Normal to 0.
        assertEquals(0, dialog.getSelectedIndex());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        assertEquals(1, query().getWorkModel(token(), IMEI).blockingFirst().Data().Follow());
        assertEquals(0, query().getWorkModel(token(), IMEI).blockingFirst().Data().Normal());
    }

    @Test
    public void settingSetsTheSmsAlerts() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlMessageAlert));
        type(dialog.getCustomView(), R.id.mEtListenerPhone1, "13612345678");
        // Only the SOS switch is turned on, so LowPower stays 0.
        dialog.getCustomView().findViewById(R.id.mSsSos).performClick();
        ok(dialog);
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        assertEquals("13612345678", query().getSmsPushSetting(token(), IMEI).blockingFirst().Data().GuardianshipPhoneNum());
        assertEquals(1, query().getSmsPushSetting(token(), IMEI).blockingFirst().Data().SOS());
        assertEquals(0, query().getSmsPushSetting(token(), IMEI).blockingFirst().Data().LowPower());
    }

    @Test
    public void settingSwitchesTheTakeOffPushAndFlipsBackWhenTheWatchIsAway() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        final SlideSwitch push = screen.findViewById(R.id.mSsWatchPush);
        // A click on the row turns the switch on, and the server then holds 1.
        screen.findViewById(R.id.mLlWatchPushSetting).performClick();
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        assertEquals(1, query().getDevice(token()).blockingFirst().Data().get(0).TakeOffPush());
        // With the watch offline, switching off times out, and the switch flips back while the
        // server keeps 1.
        server.setWatchOnline(IMEI, false);
        push.performClick();
        waitForText(screen, cn.quatarex.library.R.string.str_device_timeout);
        assertTrue(push.isOpen());
        assertEquals(1, query().getDevice(token()).blockingFirst().Data().get(0).TakeOffPush());
    }

    @Test
    public void settingPowersTheWatchOffAfterConfirming() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        ok(dialogOf(screen.findViewById(R.id.mLlRemoteClose)));
        waitForText(screen, cn.quatarex.library.R.string.str_setting_success);
        // an off watch no longer answers
        assertEquals(ReturnCode.DEVICE_TIMEOUT, command().findWatch(token(), IMEI).blockingFirst().Code());
    }

    @Test
    public void settingOpensThePhoneBookAndTheAddFriendPage() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        screen.findViewById(R.id.mLlPhoneBook).performClick();
        assertEquals(GdActPhoneBook.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.mLlAddFriend).performClick();
        Intent friend = nextStarted(screen);
        assertEquals(GdActWatchAddFriend.class.getName(), friend.getComponent().getClassName());
        // Starting the page with the intent shows it opens with the extras it was given.
        start(GdActWatchAddFriend.class, friend);
    }

    @Test
    public void settingChecksTheNumbersBeforeSending() {
        GdActWatchSetting screen = start(GdActWatchSetting.class);
        String wrong = screen.getString(R.string.GdActAddPhoneBookPhoneNumEmpty);
        MaterialDialog dialog = dialogOf(screen.findViewById(R.id.mLlSosSetting));
        type(dialog.getCustomView(), R.id.mSosEtPhone1, "13912345678");
        // An invalid second number rejects the whole SOS dialog, so even the valid first number is
        // not stored.
        type(dialog.getCustomView(), R.id.mSosEtPhone2, "12912345678");
        ok(dialog);
        waitForText(screen, wrong);
        dialog = dialogOf(screen.findViewById(R.id.mLlCallSetting));
        // Ten digits, one short, is refused.
        type(dialog.getCustomView(), R.id.mCallEtPhone, "1371234567");
        ok(dialog);
        dialog = dialogOf(screen.findViewById(R.id.mLlMessageAlert));
        // The SMS dialog confirmed with an empty number stores nothing either.
        ok(dialog);
        // The second lets any request that was sent reach the server before the values are read
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", query().getSOS(token(), IMEI).blockingFirst().Data().PhoneNum1());
        assertEquals("", query().getDevice(token()).blockingFirst().Data().get(0).CenterPhoneNum());
        assertEquals("", query().getSmsPushSetting(token(), IMEI).blockingFirst().Data().GuardianshipPhoneNum());
    }

    // ---- phone book ----

    /** Puts entries in the first slots of the watch's phone book, as the app's save does. */
    static void seedPhoneBook(String... nameNumber) {
        ArrayList<WatchPhone> phones = query().getPhoneBook(token(), IMEI).blockingFirst().Data();
        // Arguments come in name, number pairs filling slots from 0; an odd last argument is
        // ignored.
        for (int i = 0; i < nameNumber.length / 2; i++) {
            phones.get(i).Name(nameNumber[2 * i]).PhoneNum(nameNumber[2 * i + 1]);
        }
        // The whole slot list is sent as JSON in one edit.
        assertEquals(ReturnCode.SUCCESS, command().editPhoneBook(token(), IMEI, new Gson().toJson(phones)).blockingFirst().Code());
    }

    static WatchPhone slot(int index) {
        return query().getPhoneBook(token(), IMEI).blockingFirst().Data().get(index);
    }

    /** Swipes the row to the left and taps the entry of the menu it uncovers. */
    void swipeMenu(RecyclerView list, int position, int entry) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The finger starts at the row's vertical centre, 5 px inside its right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = row.getRight() - 5;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        // A short move, then a 400 px drag left, uncovers the row's menu.
        touch(list, MotionEvent.ACTION_MOVE, right - 30, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(list, MotionEvent.ACTION_UP, right - 400, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menu is taken as 160 dp wide with two equal entries: at density 3 it is 480 px, so
        // entry 0 is tapped at right - 360 and entry 1 at right - 120.
        float menuWidth = 160 * list.getResources().getDisplayMetrics().density;
        float x = row.getRight() - menuWidth + (entry + 0.5f) * menuWidth / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private GdActAddPhoneBook save(Intent edit, String name, String number) {
        GdActAddPhoneBook page = start(GdActAddPhoneBook.class, edit);
        type(page.getWindow().getDecorView(), R.id.mPhoneBookName, name);
        type(page.getWindow().getDecorView(), R.id.mPhoneBookNum, number);
        page.findViewById(R.id.mBtPhoneBookSave).performClick();
        return page;
    }

    @Test
    public void phoneBookAddsIntoTheFirstFreeSlot() {
        // Slot 1 has a number but no name; it is hidden from the list yet counts as taken, so the
        // new entry goes to slot 2.
        seedPhoneBook("Mum", "13911112222", "", "13933334444");
        final GdActPhoneBook book = start(GdActPhoneBook.class);
        waitForText(book, "Mum");
        assertFalse(texts(book).contains("13933334444"));
        shadowOf(book).clickMenuItem(R.id.actLockListAdd);
        Intent add = nextStarted(book);
        // A WatchPosition of -1 marks an add rather than an edit.
        assertEquals(-1, add.getIntExtra("WatchPosition", 0));
        final GdActAddPhoneBook page = save(add, "Gran", "13955556666");
        waitForText(page, cn.quatarex.library.R.string.str_add_success);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
        assertEquals("Gran", slot(2).Name());
        assertEquals("13933334444", slot(1).PhoneNum());
        // back on the list, which reloads
        shadowOf(book).receiveResult(add, Activity.RESULT_CANCELED, null);
        waitForText(book, "Gran");
    }

    @Test
    public void phoneBookEditsAndDeletesAnEntry() {
        seedPhoneBook("Mum", "13911112222", "Dad", "13922223333");
        final GdActPhoneBook book = start(GdActPhoneBook.class);
        waitForText(book, "Dad");
        RecyclerView list = ((EasyRecyclerView) book.findViewById(R.id.mPhoneBookList)).getRecyclerView();
        // Entry 0 of row 1's menu opens the edit page for slot 1.
        swipeMenu(list, 1, 0);
        Intent edit = nextStarted(book);
        assertEquals(1, edit.getIntExtra("WatchPosition", -1));
        GdActAddPhoneBook page = start(GdActAddPhoneBook.class, edit);
        assertTrue(texts(page).contains("Dad"));
        // The preview page is closed; save() starts a fresh page from the same intent.
        page.finish();
        waitForText(save(edit, "Papa", "13922223333"), cn.quatarex.library.R.string.str_add_success);
        assertEquals("Papa", slot(1).Name());
        shadowOf(book).receiveResult(edit, Activity.RESULT_CANCELED, null);
        waitForText(book, "Papa");
        // Entry 1 of row 0 deletes it, which empties slot 0's name and leaves slot 1 as it was.
        swipeMenu(list, 0, 1);
        waitForText(book, cn.quatarex.library.R.string.str_delete_success);
        assertEquals("", slot(0).Name());
        assertEquals("Papa", slot(1).Name());
    }

    @Test
    public void addPhoneBookChecksTheNameAndTheNumber() {
        // Built by hand with the watch's current slot list, as an add at position -1.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), GdActAddPhoneBook.class)
                .putParcelableArrayListExtra("WatchList", query().getPhoneBook(token(), IMEI).blockingFirst().Data())
                .putExtra("WatchPosition", -1);
        GdActAddPhoneBook page = save(add, "", "13955556666");
        waitForText(page, R.string.GdActAddPhoneBookPhoneNameEmpty);
        // A nine-digit number is refused with the number message.
        page = save(add, "Gran", "139555566");
        waitForText(page, R.string.GdActAddPhoneBookPhoneNumEmpty);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither attempt saved anything into the first slot.
        assertEquals("", slot(0).Name());
    }
}
