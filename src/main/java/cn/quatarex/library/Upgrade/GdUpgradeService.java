package cn.quatarex.library.Upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Looks for a newer version of the app when the splash starts it.
 */
public class GdUpgradeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
