package com.quatarex.watch2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.quatarex.gdog.Model.GdPermission;
import cn.quatarex.gdog.View.Lock.GdActLockRemote;
import cn.quatarex.gdog.View.Lock.GdActMain;
import cn.quatarex.gdog.View.Lock.GdActRegister;
import cn.quatarex.gdog.View.Lock.GdActSplash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the app as its host would: the application, then the launcher screen; lets the logo
 * fade end and follows each screen the app starts until the first real one (the tutorial on a
 * fresh install, swiped through to login); then registers an account against the stand-in server
 * and logs in to the main screen, opens its side menu, and opens the lock tile with a lock
 * added; a push of that lock then badges the main screen. Each screen's texts are printed and its picture written to
 * target/screens/. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // the user allows what the app asks for
        for (GdPermission.PermissionItem item : GdPermission.getInstance().getPermissions().values()) {
            // Granted before the splash is built, so the app finds every permission already
            // allowed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(item.getName());
        }
        Activity screen = Robolectric.buildActivity(GdActSplash.class).setup().get();
        show(screen);
        // Follows at most 10 screens; each step lets three seconds of delays and animations run
        // before looking for a started activity.
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No new intent while a tutorial pager is on screen means the tutorial is waiting for
            // a swipe.
            if (next == null && screen.findViewById(R.id.actTutorialVp) != null) {
                swipeToTheEnd((ViewPager) screen.findViewById(R.id.actTutorialVp));
                next = shadowOf(screen).getNextStartedActivity();
            }
            // Stops at a screen that started nothing, or whose intent names no component, so there
            // is no class to build.
            if (next == null || next.getComponent() == null) break;
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            idle();
            show(screen);
        }
        Activity main = registerAndLogIn(screen, "13800000001");
        show(main);
        // the side menu
        main.findViewById(R.id.actGdMainTopViewButton).performClick();
        // One second of looper time lets the menu finish opening before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main, "GdActMain-menu");
        // A second click closes the menu again before the lock tile is clicked.
        main.findViewById(R.id.actGdMainTopViewButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a lock bound to the account (as adding it in the lock list does), opened from the lock tile
        addLock("Front door", "860111111111110");
        main.findViewById(R.id.actGdMainModuleLockLl).performClick();
        Activity remote = Robolectric.buildActivity(GdActLockRemote.class, nextStarted(main)).setup().get();
        idle();
        show(remote);
        // the lock reports the door opened: its push reaches the app and badges the main screen's menu
        server.lockPushesMessage("860111111111110", 0, "Front door opened");
        // The push is only queued on the server; deliverPushes hands it to the app before the
        // badge is drawn.
        deliverPushes();
        show(main, "GdActMain-push");
    }

    /**
     * On the login screen: registers an account (the check code comes from the stand-in server,
     * as an SMS would), then logs in with it. Returns the main screen.
     */
    private Activity registerAndLogIn(Activity login, String phone) throws Exception {
        login.findViewById(R.id.actLoginTvRegister).performClick();
        Intent registerIntent = nextStarted(login);
        final Activity register = Robolectric.buildActivity(GdActRegister.class, registerIntent).setup().get();
        show(register);
        type(register, R.id.actRegisterMetAcount, phone);
        register.findViewById(R.id.actRegisterBtnCheckCode).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !register.findViewById(R.id.actRegisterBtnCheckCode).isEnabled();
            }
        });
        type(register, R.id.actRegisterMetNickName, "Li Lei");
        type(register, R.id.actRegisterMetPasswNew, PASSWORD);
        type(register, R.id.actRegisterMetPasswCnf, PASSWORD);
        type(register, R.id.actRegisterMetCheckCode, server.smsCodeSentTo(phone));
        register.findViewById(R.id.actRegisterBtnCommit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        // The result is passed back by hand; this is how the phone reaches the login screen before
        // the password is typed.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        type(login, R.id.actLoginMedPassw, PASSWORD);
        show(login);
        login.findViewById(R.id.actLoginBtnCommit).performClick();
        Activity main = Robolectric.buildActivity(GdActMain.class, nextStarted(login)).setup().get();
        idle();
        return main;
    }

    /**
     * Turns page after page, then swipes once more past the last one.
     */
    static void swipeToTheEnd(ViewPager pager) {
        // Jumps to the last page without animation. Then a fake drag left by half the pager's
        // width makes the pager see a swipe past the end, which is what ends the tutorial.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        // The looper runs what the drag posted, so the activity started by the swipe is recorded
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity screen) throws Exception {
        show(screen, screen.getClass().getSimpleName());
    }

    private static void show(Activity screen, String name) throws Exception {
        // pictures load on other threads
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + name + ": " + texts(screen));
        View root = screen.getWindow().getDecorView();
        // Measures and lays out at exactly 1080 by 1920, so every picture has the same size as the
        // bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the screen or the given name, so a later show with the same name
        // overwrites it.
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
