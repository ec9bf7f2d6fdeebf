/*
 * Exercises the lock's voice chat screen against the server. Each test logs in, binds a lock and
 * has the server act for the lock, sending voices or going offline. items reads the list's adapter
 * and serverChats asks the server through getChat, so a check can compare what the screen lists
 * with what the server holds. Recording tests press the record button with touch events and move
 * the looper clock to reach its limits. Playback tests catch every MediaPlayer created and
 * register media info for the downloaded file so the shadow player can play it.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.gdog.View.Lock.GdActChat;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.AudioRecoder.Gui.AudioRecorderButton;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Widget.easyrecyclerview.EasyRecyclerView;
import cn.quatarex.library.Widget.easyrecyclerview.adapter.RecyclerEvents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice chat with the lock: recording and sending, the history, playing a message.
 */
public class ChatTest extends AppTestBase {

    /**
     * Set by each test before serverChats or any lock-side server call, both of which read its
     * ids.
     */
    private LockItem lock;

    /**
     * Without the grant the app lacks the microphone permission and asks for it, as
     * theFirstOpenAsksForTheMicrophone checks.
     */
    private GdActChat openChat(boolean allowRecording) {
        loginAs("13900000001");
        lock = MessageTest.addLock("223456789012345");
        if (allowRecording) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        return start(GdActChat.class);
    }

    private List<VoiceChatItem> serverChats() {
        // Reads with the current session token, so it lists the chats of whoever is logged in.
        String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        return RetrofitHelper.createApi(UserDoorApi.class)
                .getChat(token, lock.LockId(), lock.DoorLockId(), "").blockingFirst().Data();
    }

    private static void press(View button, int action) {
        // (10, 10) is inside the button for any button larger than 10 px each way.
        touch(button, action, 10, 10);
    }

    private static RecyclerEvents<VoiceChatItem> items(GdActChat screen) {
        // Unchecked cast: the list's adapter is taken to hold VoiceChatItem rows.
        return (RecyclerEvents<VoiceChatItem>) MessageTest.list(screen, R.id.actGdChatEasyRecyclerView).getAdapter();
    }

    @Test
    public void theFirstOpenAsksForTheMicrophone() {
        GdActChat screen = openChat(false);
        // The first screen started is the permission request, whose extra lists the permissions
        // asked for.
        Intent asked = nextStarted(screen);
        assertTrue(List.of(asked.getStringArrayExtra("KEY_INPUT_PERMISSIONS")).contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void holdingTheButtonRecordsUntilTheLimitThenSendsTheRecording() throws Exception {
        GdActChat screen = openChat(true);
        AudioRecorderButton button = screen.findViewById(R.id.actGdChatBtnRecode);
        press(button, MotionEvent.ACTION_DOWN);
        // The recording dialog goes up on the press itself, before any time passes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1100); // the user holds the button
        // idleFor moves the main looper's clock by 13 s and runs the tasks due in that span
        // without real waiting; Thread.sleep above moved only real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13)); // the 13 s limit ends it
        // The upload answer comes on another thread, hence the wait for the row.
        waitFor(() -> items(screen).getCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        VoiceChatItem sent = items(screen).getItem(0);
        assertEquals(VoiceChatItem.ChatType.OutGoing.ordinal(), sent.ChatType());
        assertTrue(texts(screen).contains(screen.getString(cn.quatarex.library.R.string.str_global_me)));

        // Exactly one chat on the server for the one recording.
        List<VoiceChatItem> held = serverChats();
        assertEquals(1, held.size());
        byte[] recorded = Files.readAllBytes(new File(sent.Audio()).toPath());
        // The server's copy is fetched from the download address plus the item's Url and must
        // match the local recording byte for byte.
        byte[] stored = RetrofitHelper.downloadFile(RetrofitHelper.URL_DOWNLOAD + held.get(0).Url()).blockingFirst().bytes();
        assertArrayEquals(recorded, stored);
    }

    @Test
    public void aRecordingForALockOffLineIsNotSent() throws Exception {
        GdActChat screen = openChat(true);
        // Set after the screen opened, so the chat loaded while the lock was still online.
        server.setLockOnline(lock.DoorLockId(), false);
        AudioRecorderButton button = screen.findViewById(R.id.actGdChatBtnRecode);
        press(button, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100); // the user holds the button, then lets go
        press(button, MotionEvent.ACTION_UP);
        // The timeout text is the only visible result: no row is added and the server stores
        // nothing.
        waitForText(screen, screen.getString(cn.quatarex.library.R.string.str_device_timeout));
        assertEquals(0, items(screen).getCount());
        assertTrue(serverChats().isEmpty());
    }

    @Test
    public void aTooShortOrCancelledRecordingIsDropped() throws Exception {
        GdActChat screen = openChat(true);
        AudioRecorderButton button = screen.findViewById(R.id.actGdChatBtnRecode);
        press(button, MotionEvent.ACTION_DOWN); // slid off the button: cancelled
        // y = -500 lies far above the button, so both the move and the release fall outside it.
        touch(button, MotionEvent.ACTION_MOVE, 10, -500);
        touch(button, MotionEvent.ACTION_UP, 10, -500);
        // One looper second lets the dialog's close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        press(button, MotionEvent.ACTION_DOWN); // let go at once: too short
        press(button, MotionEvent.ACTION_UP);
        // The dialog is still up right after the quick release and closes within one looper
        // second.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        press(button, MotionEvent.ACTION_DOWN); // held a second, then a parent takes the gesture
        Thread.sleep(1100);
        press(button, MotionEvent.ACTION_CANCEL);
        // The cancel closes the dialog at once, with no looper time needed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, items(screen).getCount());
        assertTrue(serverChats().isEmpty());
        // Not one of the three attempts may leave a file in the voice folder; if the folder did
        // not exist, list() would return null and the check would fail with a
        // NullPointerException.
        File folder = new File(ChatVoiceUtils.getVoiceFilePath(screen, ""));
        assertEquals(0, folder.list().length);
    }

    @Test
    public void theHistoryLoadsOlderPagesOnPull() throws Exception {
        loginAs("13900000002");
        lock = MessageTest.addLock("223456789012346");
        // One older voice holding {1}, then twenty newer ones holding {2}; the first page holds
        // twenty rows, so only the older voice is left for the pull.
        server.lockSendsVoice(lock.DoorLockId(), new byte[]{1}, 2000);
        MessageTest.nextSecond();
        for (int i = 0; i < 20; i++) server.lockSendsVoice(lock.DoorLockId(), new byte[]{2}, 1000);
        MessageTest.nextSecond();
        GdActChat screen = start(GdActChat.class);
        waitFor(() -> items(screen).getCount() == 20);
        // Waiting for item 19's one-byte file lets that download finish before the pull starts.
        waitFor(() -> new File(items(screen).getItem(19).Audio()).length() == 1);
        ((EasyRecyclerView) screen.findViewById(R.id.actGdChatEasyRecyclerView)).setRefreshing(true, true);
        // The older page goes in front, so index 0 is now the oldest voice and the list has 21
        // rows.
        waitFor(() -> items(screen).getCount() == 21);
        VoiceChatItem oldest = items(screen).getItem(0);
        assertEquals(VoiceChatItem.ChatType.Incoming.ordinal(), oldest.ChatType());
        waitFor(() -> new File(oldest.Audio()).length() == 1);
        // Its file holds {1}, so it is the voice the lock sent first.
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(oldest.Audio()).toPath()));
    }

    /**
     * Every MediaPlayer the app creates after the listener is set, in creation order; the checks
     * read the last one.
     */
    private List<MediaPlayer> players;

    /** Opens the chat of a new lock that has sent one voice, and taps its bubble. */
    private GdActChat playTheLocksVoice(String phone, String registrationCode) throws Exception {
        loginAs(phone);
        lock = MessageTest.addLock(registrationCode);
        server.lockSendsVoice(lock.DoorLockId(), new byte[]{3}, 3000);
        MessageTest.nextSecond();
        players = new ArrayList<>();
        // Set before the screen opens, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GdActChat screen = start(GdActChat.class);
        waitFor(() -> items(screen).getCount() == 1);
        String audio = items(screen).getItem(0).Audio();
        waitFor(() -> new File(audio).length() == 1);
        // ShadowMediaPlayer needs media info for a data source before it can prepare and play it;
        // here it is 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Row 0's incoming-audio image is the bubble, and performClick runs its handler directly.
        MessageTest.list(screen, R.id.actGdChatEasyRecyclerView).getChildAt(0).findViewById(R.id.listItemForVoiceChatIncomingAudioImg).performClick();
        idle();
        return screen;
    }

    @Test
    public void tappingABubblePlaysItAndTappingAgainStops() throws Exception {
        GdActChat screen = playTheLocksVoice("13900000003", "223456789012347");
        RecyclerView rows = MessageTest.list(screen, R.id.actGdChatEasyRecyclerView);
        // After the first tap the item's flag and the player's state agree.
        assertTrue(items(screen).getItem(0).Playing());
        assertTrue(players.get(players.size() - 1).isPlaying());
        // A second tap on the same row stops both.
        rows.getChildAt(0).findViewById(R.id.listItemForVoiceChatIncomingAudioImg).performClick();
        idle();
        assertFalse(items(screen).getItem(0).Playing());
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void aNewMessageWhilePlayingLeavesTheBubblesTrue() throws Exception {
        GdActChat screen = playTheLocksVoice("13900000004", "223456789012348");
        // Registered after the first voice is playing, so only the new voice arrives as a push.
        registerPushToken("13900000004");
        server.lockSendsVoice(lock.DoorLockId(), new byte[]{5}, 1000);
        MessageTest.nextSecond();
        deliverPushes();
        // The flag is then compared with the player, not with a fixed value, so the check holds
        // whether or not the reload kept the sound going.
        waitFor(() -> items(screen).getCount() == 2);
        // the reloaded list marks as playing what plays
        assertEquals(players.get(players.size() - 1).isPlaying(), items(screen).getItem(0).Playing());
    }

    @Test
    public void theVoicePlayingKeepsToItsRowWhenAnOlderPageComes() {
        loginAs("13900000006");
        lock = MessageTest.addLock("223456789012340");
        // Twenty-one voices at minutes 0 to 20; the first page holds the twenty newest, with
        // minute 20 at index 19.
        for (int m = 0; m <= 20; m++) {
            server.lockSendsVoice(lock.DoorLockId(), new byte[]{8}, 3000, WatchChatTest.minute(m));
        }
        GdActChat screen = start(GdActChat.class);
        waitFor(() -> items(screen).getCount() == 20);
        VoiceChatItem newest = items(screen).getItem(19);
        waitFor(() -> new File(newest.Audio()).length() == 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.Audio()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        EasyRecyclerView list = screen.findViewById(R.id.actGdChatEasyRecyclerView);
        WatchChatTest.tapVoice(list, 19);
        // newest is the list's own item object, so its flag shows the tap's effect.
        assertTrue(newest.Playing());
        // The older page adds one row in front and moves newest from index 19 to 20. The tap on
        // row 20 stopping it shows that the playing state follows the item, not the row number.
        list.setRefreshing(true, true);
        waitFor(() -> items(screen).getCount() == 21);
        WatchChatTest.tapVoice(list, 20); // its row after the older page: the tap stops it
        assertFalse(newest.Playing());
    }

    @Test
    public void twoVoicesArrivingTogetherAreListedOnce() throws Exception {
        loginAs("13900000005");
        // Registered before the lock sends, so both voices arrive as pushes.
        registerPushToken("13900000005");
        lock = MessageTest.addLock("223456789012349");
        GdActChat screen = start(GdActChat.class);
        server.lockSendsVoice(lock.DoorLockId(), new byte[]{6}, 1000);
        server.lockSendsVoice(lock.DoorLockId(), new byte[]{7}, 1000);
        MessageTest.nextSecond();
        deliverPushes();
        // >= 2 rather than == 2, so a list that grows past two still ends the wait and is caught
        // by the check below.
        waitFor(() -> items(screen).getCount() >= 2);
        Thread.sleep(1000); // the second reload's answer
        idle();
        // Two voices give two rows, even after both reloads have answered.
        assertEquals(2, items(screen).getCount());
    }
}
