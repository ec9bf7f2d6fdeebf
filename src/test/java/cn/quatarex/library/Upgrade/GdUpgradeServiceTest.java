package cn.quatarex.library.Upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Utils.RfApp;
import cn.quatarex.library.Utils.RfCaterApp;
import cn.quatarex.library.Utils.RfTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/**
 * The upgrade check the splash starts, against the version the stand-in server publishes; the
 * app's own version code is 1 (manifest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdUpgradeServiceTest {

    /**
     * The bytes the server serves as the APK; the first test compares the downloaded file with
     * them byte for byte.
     */
    private static final byte[] APK = "apk of version 2".getBytes(StandardCharsets.UTF_8);
    private final StandInServer server = new StandInServer();

    @Before
    public void startServer() throws Exception {
        // Set before any directory is resolved, so apk() and the service both work under the same
        // storage type.
        RfTools.setStorageType(RfTools.StorageType.SD_CARD_PRIVATE);
        server.start(0);
        RetrofitHelper.URL = server.apiUrl();
        RetrofitHelper.URL_DOWNLOAD = server.downloadUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndNotified() throws Exception {
        // Version code 2 is above the app's 1, so a download is expected; the file is named after
        // the channel, gdog_huawei.apk.
        server.publishUpgrade("gdog_huawei", 2, "2.0.0", "Faster unlocking", APK);

        List<Notification> notifications = check(RfCaterApp.HuaWei);

        // The download went through the service's own path, since the file holds exactly the bytes
        // that were published.
        assertArrayEquals(APK, Files.readAllBytes(apk("gdog_huawei.apk").toPath()));
        assertEquals(1, notifications.size());
        assertEquals("New version 2.0.0", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's PendingIntent is unwrapped through its shadow to reach the intent it
        // would fire.
        Intent install = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionLeadsToNothing() throws Exception {
        // Version code 1 equals the app's own, so the service is expected to stop without
        // downloading or notifying.
        server.publishUpgrade("gdog", 1, "1.0.0", "", APK);

        assertTrue(check(RfCaterApp.Public).isEmpty());
        assertFalse(apk("gdog.apk").exists());
    }

    /** Runs the service as the splash starts it, until it stops itself; the notifications posted. */
    private List<Notification> check(RfCaterApp app) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GdUpgradeService.class)
                .putExtra("DrawableId", android.R.drawable.stat_sys_download_done).putExtra("CaterApp", app.name());
        GdUpgradeService service = Robolectric.buildService(GdUpgradeService.class, intent).create().startCommand(0, 1).get();
        // The check finishes off the main thread. The loop polls every 50 ms for up to 200 tries,
        // about 10 seconds, then the assertion below fails if the service is still running.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private File apk(String name) {
        // The file name is appended directly to getDirPath's result, so that path must already end
        // with a separator.
        return new File(RfTools.getDirPath(RuntimeEnvironment.getApplication(), RfApp.GDog, RfTools.SubType.Upgrade) + name);
    }
}
