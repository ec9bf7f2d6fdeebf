/*
 * Reads identity and version facts about the device and the app from Android system services. The
 * device ID and MAC lookups never throw: they return an empty string on null, empty or failed
 * reads. The version name is null when the package lookup fails.
 */
package cn.quatarex.library.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Any exception, such as a SecurityException when phone-state permission is missing, is
     * printed and becomes an empty string.
     */
    public static final String getDeviceId(final Context context) {
        String szDeviceId = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            szDeviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(szDeviceId)) {
                szDeviceId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            szDeviceId = "";
        }
        return szDeviceId;
    }

    /**
     * 获取属于手机的唯一标示
     */
    public static String getMacAddress(final Context context) {
        // Starting empty means a missing WiFi service or a null MAC still gives a non-null result.
        String szMac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            szMac = info.getMacAddress();
            if (TextUtils.isEmpty(szMac)) {
                szMac = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            szMac = "";
        }
        return szMac;
    }

    /**
     * Looks up this app's own package, so the not-found branch, which leaves null in place, is
     * only a fallback.
     */
    public static String getAppVersionName(final Context context) {
        String versionName = null;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The user-visible release string, not the numeric SDK level.
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
