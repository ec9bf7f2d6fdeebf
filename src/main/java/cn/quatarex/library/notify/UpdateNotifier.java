/*
 * Posts notifications that, when tapped, open an APK file through an ACTION_VIEW intent. A single
 * lazily created instance keeps the Context and NotificationManager and registers the "upgrade"
 * channel on Android O and later. notifyUpdate builds the intent for the file, wraps it in a
 * PendingIntent and posts it under an id from a static counter.
 */
package cn.quatarex.library.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import cn.quatarex.library.R;

import java.io.File;

public class UpdateNotifier {

    /**
     * Static counter behind nextNotificationId. It starts at 0 and is shared by every call.
     */
    private static int notificationId;
    private static final String CHANNEL_ID = "upgrade";
    private static UpdateNotifier instance = null;
    private Context context;
    private NotificationManager notificationManager;

    /**
     * On API 26+ a notification sent to an unregistered channel is not shown, so the channel is
     * created here before notifyUpdate can use CHANNEL_ID.
     */
    private UpdateNotifier(Context context) {
        this.context = context;

        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.UpdateNotifierChannel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public synchronized static UpdateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateNotifier(context);
        }
        return instance;
    }

    /**
     * Returns the current value, then increments it, so ids run 0, 1, 2. Each update therefore
     * gets its own notification instead of replacing the last one.
     */
    public int nextNotificationId() {
        return notificationId++;
    }

    public void notifyUpdate(String contentTitle, String contentText, String contentInfo,
                             int iconId, File file) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below N a file Uri is passed directly. From N on, a content Uri comes from a
        // FileProvider whose authority is the package name plus ".updatefileprovider", and read
        // access is granted to the receiving app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        } else {
            //版本在7.0以上是不能直接通过uri访问的
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".updatefileprovider", file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Needed because the activity is launched from the notification, outside any existing
        // activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and no update flag, an existing PendingIntent for an equal intent (same
        // action, data and type) is reused as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // DEFAULT_ALL requests the default sound, vibration and lights. On API 26+ the channel's
        // importance applies rather than setPriority.
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)//内容
                .setContentInfo(contentInfo)//信息
                .setWhen(System.currentTimeMillis())//毫秒
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(iconId)
                .setContentIntent(pendingIntent);
        /**
         * 第一个参数:标识通知的ID.需要保证它在你的应用程序中是唯一的.
         * 第二个参数:即Notification对象,它包含了通知消息的详细配置
         */
        notificationManager.notify(nextNotificationId(), builder.build());
    }
}
