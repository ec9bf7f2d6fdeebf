/*
 * Static state shared by the daemon classes: whether keep-alive is enabled, the context and work
 * service class to use, and which watched services are currently connected. bindWatchService
 * starts a service and binds it only once. When the connection drops, onServiceDisconnected starts
 * and rebinds it, and every connection object is kept in connections. All methods return early
 * while enabled is false.
 */
package cn.quatarex.library.Daemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DaemonEnv {
    
    static Class<? extends AbsWorkService> serviceClass;
    static boolean enabled;
    static Context context;

    final static Map<Class<? extends Service>, Boolean> serviceStates = new HashMap<Class<? extends Service>, Boolean>();
    // every binding made here, so that DaemonHelper.stop can undo them
    final static List<ServiceConnection> connections = new ArrayList<ServiceConnection>();

    /**
     * Defaults to 6 minutes, that is 360000 ms.
     */
    private static int interval = 60 * 1000 * 6;

    static int getInterval() {
        // Clamped to at least 3 minutes. With the default 360000 ms the result is 360000; an
        // interval of 60000 would yield 180000.
        return Math.max(interval, 60 * 1000 * 3);
    }
    
    public static void startServiceSafely(Intent intent) {
        if (!enabled) return;
        // Any exception from startService is swallowed, so callers never fail here.
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 启动并绑定服务, 连接断开时重新启动并绑定
     */
    public static void bindWatchService(final Class<? extends Service> cls) {
        if (!enabled) return;
        final Intent intent = new Intent(context, cls);
        startServiceSafely(intent);
        final Boolean on = serviceStates.get(cls);
        // A class already marked connected is only started again, not bound a second time. A class
        // marked false, or never seen, gets a new connection.
        if (on != null && on) return;
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceStates.put(cls, true);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceStates.put(cls, false);
                startServiceSafely(intent);
                // Rebinds the same connection object, so its callbacks keep updating
                // serviceStates, unless keep-alive was disabled meanwhile.
                if (!enabled) return;
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }

        };
        connections.add(connection);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
        
    

}
