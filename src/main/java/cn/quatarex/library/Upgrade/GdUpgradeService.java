/*
 * Runs one upgrade check per start on a new thread, because the network and file calls block. The
 * check fetches the channel's JSON, compares versionCode with the installed one, downloads the
 * APK, matches its md5 and posts the install notification. Any exception ends the check with a log
 * line, and each run stops the service with its own startId.
 */
package cn.quatarex.library.Upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.quatarex.library.Net.RetrofitHelper;
import cn.quatarex.library.Net.api.UpgradeApi;
import cn.quatarex.library.R;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CryptoUtils;
import cn.quatarex.library.Utils.RfApp;
import cn.quatarex.library.Utils.RfCaterApp;
import cn.quatarex.library.Utils.RfTools;
import cn.quatarex.library.notify.UpdateNotifier;

import org.json.JSONObject;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * Looks for a newer version of the app when the splash starts it: reads the upgrade JSON of the
 * app's channel (extra "CaterApp"), downloads a newer APK into the Upgrade dir and posts a
 * notification (icon: extra "DrawableId") that installs it.
 */
public class GdUpgradeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent gives icon id 0 and passes null to RfCaterApp.fromName.
        final int drawableId = intent == null ? 0 : intent.getIntExtra("DrawableId", 0);
        final RfCaterApp app = RfCaterApp.fromName(intent == null ? null : intent.getStringExtra("CaterApp"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkUpgrade(app, drawableId);
                } catch (Exception e) {
                    RfCxt.log("upgrade check failed: " + e);
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so an
                // overlapping check keeps it alive.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: a check that is killed along with the process is not rerun until the next
        // start.
        return START_NOT_STICKY;
    }

    private void checkUpgrade(RfCaterApp app, int drawableId) throws Exception {
        // RfCaterApp's URLs lie under the default download root: the app's setting is used instead
        String jsonUrl = app.getUpgradeJson();
        ResponseBody body = RetrofitHelper.getUpgradeApi(UpgradeApi.class).getUpgradeString(
                RetrofitHelper.URL_DOWNLOAD + jsonUrl.substring(jsonUrl.indexOf("apkdownload/"))).execute().body();
        // Retrofit gives a null body for a non-2xx response, which ends the check without a
        // notification.
        if (body == null) return;
        JSONObject info = new JSONObject(body.string());
        // Only a strictly higher versionCode goes on; an equal one means the app is already
        // current.
        if (info.getInt("versionCode") <= RfTools.getVersionCode(this)) return;
        // getString throws JSONException for a missing field, which ends the check; "notes" alone
        // is optional, through optString.
        String apkPath = info.getString("apk");
        File apk = RetrofitHelper.syncDownloadFile(RetrofitHelper.URL_DOWNLOAD + apkPath,
                RfTools.getDirPath(this, RfApp.GDog, RfTools.SubType.Upgrade) + apkPath.substring(apkPath.lastIndexOf('/') + 1));
        // The md5 is compared ignoring letter case. On a mismatch nothing is posted, and the
        // downloaded file stays where it is.
        if (apk == null || !info.getString("md5").equalsIgnoreCase(CryptoUtils.Md5Utils.getFileMd5(apk))) return;
        String versionName = info.getString("versionName");
        UpdateNotifier.getInstance(getApplicationContext()).notifyUpdate(getString(R.string.GdUpgradeServiceTitle, versionName),
                info.optString("notes"), versionName, drawableId, apk);
    }
}
