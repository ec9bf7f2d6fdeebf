/*
 * Stand-in for Huawei Mobile Services push (not served by any registry; a device service that is
 * not rebuilt): the members this app calls. Connecting succeeds at once and the push token is a
 * made-up one, handed to the app's PushReceiver as a broadcast.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

import java.util.UUID;

public final class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    private static String token;

    private HuaweiPush() {
    }

    public static final class HuaweiPushApi {
        /**
         * Asks for the push token: it reaches the app's PushReceiver (onToken) as a broadcast,
         * and the callback.
         */
        public PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                    Context context = client.getContext();
                    Intent intent = new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName());
                    intent.putExtra(PushReceiver.EXTRA_TOKEN, token());
                    intent.putExtra("belongId", "1");
                    context.sendBroadcast(intent);
                    callback.onResult(new TokenResult(token()));
                }
            };
        }
    }

    private static synchronized String token() {
        // A random token made once per process and reused, while HMS gets its token from the push
        // service.
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
