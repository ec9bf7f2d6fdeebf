/*
 * Checks that the push token held in the session after a first login is sent to the server by a
 * second login made through GdActLogin. The first login fills the session, and the test reads the
 * token back. It then types the same phone and PASSWORD into the login screen, clicks commit, and
 * polls until the server's push id recorded for that phone equals the token.
 */
package com.quatarex.watch2;

import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.View.Lock.GdActLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The push token the push service hands the app is sent to the server after login.
 */
public class PushTokenTest extends AppTestBase {

    @Test
    public void tokenArrivingIsSentAfterLogin() {
        final String phone = "13800000021";
        // loginAs and idle must leave a non-empty push token in the session; the assertion below
        // stops the test here if they do not.
        loginAs(phone);
        idle();
        final String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getPushToken();
        assertFalse(token.isEmpty());

        // Set before the screen is started, so the login it sends carries TEST_DEVICE as its
        // device code.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setDeviceCode(TEST_DEVICE);
        GdActLogin login = start(GdActLogin.class);
        ((TextView) login.findViewById(R.id.actLoginMedAcount)).setText(phone);
        ((TextView) login.findViewById(R.id.actLoginMedPassw)).setText(PASSWORD);
        login.findViewById(R.id.actLoginBtnCommit).performClick();

        // The click only starts an asynchronous login, so the comparison is polled through waitFor
        // rather than asserted once after the click.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(server.pushIdOf(phone));
            }
        });
    }
}
