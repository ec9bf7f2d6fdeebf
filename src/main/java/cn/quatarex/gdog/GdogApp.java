/*
 * Application class that, once initialized, sets up Joda time and LitePal, then builds a Huawei
 * API client for the push API and connects it. On connection it requests a push token, whose
 * result callback is empty. Connection suspension and connection failure share one retry counter;
 * each event increments it and reconnects unless the count has just reached 3. Crash reporting is
 * started after lifecycle registration, and on termination the session config is saved.
 */
package cn.quatarex.gdog;

import android.content.res.Configuration;

import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.library.Base.RfBaseApp;
import cn.quatarex.library.RfCxt;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.tencent.bugly.crashreport.CrashReport;

import net.danlew.android.joda.JodaTimeAndroid;

import org.litepal.LitePal;

public class GdogApp extends RfBaseApp {
    private HuaweiApiClient client;
    private String tag = GdogApp.class.getName();
    /**
     * Counted across both suspension and failure events, and never reset in this class.
     */
    private int retryCount = 0;

    private HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            RfCxt.log("HuaweiApiClient 连接成功");
            // The token result callback does nothing here.
            HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult tokenResult) {
                }
            });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            RfCxt.log("HuaweiApiClient 连接断开");
            // reconnect until the third attempt
            retryCount++;
            // The reconnect is skipped only when this increment lands exactly on 3. Example: the
            // first two events reconnect and the third does not.
            if (retryCount != 3) client.connect();
        }
    };

    private HuaweiApiClient.OnConnectionFailedListener connectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            RfCxt.log("HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
            retryCount++;
            if (retryCount != 3) client.connect();
        }
    };

    @Override
    protected void beforeCreate() {

    }

    @Override
    protected void onTrimMemoryLevel(int level) {

    }

    @Override
    protected void onAppConfigChanged(Configuration newConfig) {

    }

    @Override
    protected void onInitialized() {
        RfCxt.log("runCreate");
        JodaTimeAndroid.init(this);
        LitePal.initialize(this);
        // Both callbacks read the client field, so it is assigned before connect is called.
        client = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        client.connect();
    }

    @Override
    protected void afterLifecycleRegistered() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void onAppTerminate() {
        // Writes the session's INI config back to its file when the app terminates.
        SessionManager.getInstance(getApplicationContext()).saveConfig();
    }

    @Override
    protected void onLowMemoryWarning() {

    }

}
