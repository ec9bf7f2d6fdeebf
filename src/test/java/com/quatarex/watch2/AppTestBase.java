/*
 * Gives each Robolectric test a fresh app state and its own HTTP server, plus helpers that act
 * through the app's real API clients and views. Before each test, one setup clears the static
 * singletons and the default EventBus. The other marks storage mounted, waives the battery prompt,
 * starts the server and points the Retrofit URLs and the native settings (system properties) at
 * it. loginAs must come before addLock, token or any screen that needs a session, and
 * registerPushToken must come before deliverPushes. Server answers arrive on other threads, so
 * waitFor keeps running the main looper until the screen catches up.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quatarex.gdog.Model.GdPermission;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.Model.UsrCfg;
import cn.quatarex.gdog.Net.api.LockMemberApi;
import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.api.UserDoorApi;
import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.ReturnCode;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.ActivityStack;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Utils.SoundPlayer;
import cn.quatarex.library.notify.UpdateNotifier;

import com.huawei.hms.support.api.push.PushReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server: the app's server address and
 * the native library's settings point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One password for every account; loginAs sends only its MD5, so registration and every later
     * login send the same digest.
     */
    protected static final String PASSWORD = "abc12345";
    protected static final String TEST_DEVICE = "test-device";
    /**
     * A new server per test, made in startServer and stopped in stopServer; subclasses use it to
     * set lock state and to read the SMS codes and pushes it holds.
     */
    protected StandInServer server;

    /**
     * A new process: the app's singletons start empty, as they would after the app starts anew.
     */
    @Before
    public void newProcess() throws Exception {
        // Each class here keeps its singleton in a static field named instance, and static fields
        // outlive a single test in the same JVM. Nulling them makes the next getInstance build a
        // new object, so a token or activity stack left by one test does not reach the next. A
        // class without such a field makes getDeclaredField throw, and every test then fails in
        // setup.
        for (Class<?> type : new Class<?>[]{SessionManager.class, ActivityStack.class, GdPermission.class,
                SoundPlayer.class, UpdateNotifier.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // EventBus.getDefault keeps its bus in defaultInstance; clearing it drops the subscribers
        // that earlier tests' activities registered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        // public storage under Robolectric's own external folder, not the machine's root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user has already let the app run in the background (the keep-alive asks once)
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        server = new StandInServer();
        // Port 0 lets the system pick a free port; port() then reports the one chosen, which the
        // native port setting below needs.
        server.start(0);
        // These URLs are static, so each test overwrites the previous server's addresses before
        // any API call is made.
        RetrofitHelper.URL = server.apiUrl();
        RetrofitHelper.URL_DOWNLOAD = server.downloadUrl();
        // The native side gets host and port separately, so the host carries no port; the home
        // page URL hangs off the download address.
        System.setProperty("rf.native.svrHost", "http://127.0.0.1");
        System.setProperty("rf.native.svrPort", String.valueOf(server.port()));
        System.setProperty("rf.native.cryptKey", "test-secret");
        System.setProperty("rf.native.homePageUrl", server.downloadUrl() + "home.html");
    }

    @After
    public void stopServer() {
        // @After runs even when the test failed, so no server outlives its test.
        server.stop();
    }

    /**
     * Registers the phone on the server (unless it is already) and logs in as the login screen
     * does, from the device TEST_DEVICE: the session holds the token, the login result and the
     * user's config, and no locks yet.
     */
    protected LoginResult loginAs(String phone) {
        UserApi api = RetrofitHelper.createApi(UserApi.class);
        String md5 = CryptoUtils.Md5Utils.getStringMd5(PASSWORD);
        // A non-success answer to the check-code request is taken to mean the phone is already
        // registered. This is how a second loginAs for the same phone, as when LockTest logs GUEST
        // and ADMIN in turn, skips registration.
        BaseResult<CheckCodeResult> code = api.getCheckCode(phone, "").blockingFirst();
        if (code.Code() == ReturnCode.SUCCESS) {
            // The nickname takes the phone from its eighth character, so "13900000001" gives
            // "Nick0001"; a phone shorter than eight characters makes substring throw. The SMS
            // code is read back from the server, which holds the one it just sent.
            assertEquals(ReturnCode.SUCCESS, api.register(phone, "Nick" + phone.substring(7), md5, server.smsCodeSentTo(phone), "").blockingFirst().Code());
        }
        BaseResult<LoginResult> login = api.login(phone, md5, TEST_DEVICE, "", "Android", "15").blockingFirst();
        assertEquals(ReturnCode.SUCCESS, login.Code());
        // The config carries the phone as user id and the server's user id. The lock list and
        // current lock start null, so the screens load them from the server.
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        UsrCfg cfg = new UsrCfg().UsrId(phone).ServiceId(login.Data().UserId());
        session.setUserConfig(cfg).setToken(login.Data().Token()).setLoginResult(login.Data()).setLocked(true)
                .setLockItems(null).setLockItem(null).setLoggedIn(false);
        // Callers use the returned UserId, for example to edit a membership.
        return login.Data();
    }

    /**
     * Binds a new lock (its 15-digit registration code) to the logged-in user on the server, as
     * GdActLockEdit adds one; the user is its admin.
     */
    protected static void addLock(String name, String registrationCode) {
        // Uses token(), so a user must be logged in; the lock goes to whoever logged in last.
        assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(UserDoorApi.class)
                .editLock(token(), name, "", registrationCode, RfCxt.EditModel.New.ordinal()).blockingFirst().Code());
    }

    /** Sends the push token the app got to the server (updatePushId), as the login screen does. */
    protected void registerPushToken(String phone) {
        // Runs the work queued on the main looper first, so the session holds whatever push token
        // the app has set before getPushToken is read.
        idle();
        assertEquals(ReturnCode.SUCCESS, RetrofitHelper.createApi(LockMemberApi.class)
                .updatePushId(token(), phone, session().getPushToken(), 0, 0).blockingFirst().Code());
    }

    /**
     * The push service's part (not rebuilt): each push the server keeps for the app's push token
     * reaches the app as the push stand-in's pass-through broadcast.
     */
    protected void deliverPushes() {
        Context app = RuntimeEnvironment.getApplication();
        // Each push string goes out as UTF-8 bytes in the receiver's message extra; setPackage
        // limits the broadcast to this app's own receivers.
        for (String push : server.takePushes(session().getPushToken())) {
            app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                    .putExtra(PushReceiver.EXTRA_MESSAGE, push.getBytes(StandardCharsets.UTF_8)));
        }
        // Broadcast receivers run on the main looper, so nothing reacts until it idles.
        idle();
    }

    protected static SessionManager session() {
        // Looked up on every call, because newProcess nulls the singleton between tests and a kept
        // reference would point at the old one.
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The logged-in user's token. */
    protected static String token() {
        return session().getToken();
    }

    /**
     * Casts the found view; a missing id gives a NullPointerException rather than an assertion
     * failure.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types into the field under the root, e.g. a dialog's view. */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The text of the screen's text view; null when the screen has no such view. */
    protected static String text(Activity screen, int id) {
        TextView found = screen.findViewById(id);
        return found == null ? null : found.getText().toString();
    }

    /** A touch event at (x, y) of the view. */
    protected static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, so the event starts a fresh gesture; metaState 0
        // means no modifier keys.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // dispatchTouchEvent has already run synchronously, so the event can go back to the pool
        // that MotionEvent.obtain draws from.
        event.recycle();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; idling
        // then runs what it posted during those steps.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs only the tasks already due on the main looper without moving its clock, so delayed
        // tasks still need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on other threads).
     */
    protected void waitFor(Callable<Boolean> condition) {
        // A 30 000 ms wall-clock deadline, since server answers take real time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        try {
            // Each pass idles the looper to deliver the answers posted back to it, then sleeps 10
            // ms so the network threads get time.
            while (!condition.call()) {
                // fail throws an AssertionError, which is an Error and not an Exception, so the
                // catch below does not wrap it and the timeout reaches JUnit as it is.
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition itself, or an interrupted sleep, becomes a test
            // failure that keeps its cause.
            throw new AssertionError(e);
        }
        // A last idle runs whatever the same answer queued after the condition turned true.
        idle();
    }

    /**
     * Waits until some text on the screen contains the given text.
     */
    protected void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Substring match: waiting for "door" is met by a view showing "Front door".
                for (String shown : texts(activity)) if (shown.contains(text)) return true;
                return false;
            }
        });
    }

    protected void waitForText(Activity activity, int textId) {
        waitForText(activity, activity.getString(textId));
    }

    /**
     * The screen started after this one, waiting for it when a server answer comes first.
     */
    protected Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns from the shadow's queue, so
                // a later call yields the next start or null; the one-element array carries the
                // value out of the anonymous class.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * The texts of the visible text views of the screen, in layout order.
     */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Clicks the view showing exactly this text (or, when it takes no clicks, its nearest clickable
     * parent) under the root,
     * e.g. a screen's or a dialog's decor view.
     */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("no view shows " + text);
        // Climbs while the view has neither a click listener nor the clickable flag. It stops at
        // the root, whose parent is not a View, and clicks that even if it takes no clicks.
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the click's posted work before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The visible text view showing exactly this text under the root, the topmost (drawn last)
     * first; null when there is none.
     */
    protected static View find(View view, String text) {
        // Only this view's own flag is checked, but an INVISIBLE or GONE view cuts off its whole
        // subtree, so text inside a hidden container is never found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Exact match, unlike waitForText; buttons count, being TextViews.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from the last index down, so among siblings the one added
            // later, drawn on top, wins over an earlier one showing the same text.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // Same visibility rule as find, but children are walked in index order and every match is
        // kept, so the list follows layout order and may hold a text twice.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank fields add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
