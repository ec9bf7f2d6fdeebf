/*
 * Checks how RfHttp builds an image address. The server is given through the rf.native.svrHost and
 * rf.native.svrPort system properties. The result is host, a colon, the port, then
 * /Images/images/, then each part joined by a slash.
 */
package cn.quatarex.library.Net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Image addresses are formed from the server the native library is given (rf.native.svrHost /
 * rf.native.svrPort); the native stand-in really runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RfHttpTest {

    @Test
    public void imageUrlJoinsServerActionAndParts() {
        System.setProperty("rf.native.svrHost", "http://127.0.0.1");
        System.setProperty("rf.native.svrPort", "8123");

        assertEquals("http://127.0.0.1:8123/Images/images/13800000001/head.png",
                RfHttp.getInstance().url(RfHttp.Action.Images, "13800000001", "head.png"));
    }
}
