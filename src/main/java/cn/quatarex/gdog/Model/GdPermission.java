/*
 * Keeps one process-wide map from permission Code to a PermissionItem holding a manifest
 * permission name and a granted flag. The map is built lazily on first access with a fixed set of
 * entries, all ungranted. The battery-optimization entry is added only on API 23 and later.
 * Callers update flags with setPermissionGranted, drop entries with removePermission and check
 * areAllGranted. Code maps numeric request codes to enum constants.
 */
package cn.quatarex.gdog.Model;

import android.Manifest;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class GdPermission {

    /**
     * Each constant carries its own numeric code, 99 for SETTING and 100 to 128 for the rest, with
     * no duplicates.
     */
    public enum Code {
        SETTING(99),
        INTERNET(100),//联网
        CALL_PHONE(101),//拨号
        READ_SMS(102),//读取短信
        SEND_SMS(103),//发送短信
        READ_CONTACTS(104),//读取联络人
        WRITE_CONTACTS(105),//写入联络人
        READ_EXTERNAL_STORAGE(106),//读取存储
        RECORD_AUDIO(107),// 录制音频
        WRITE_EXTERNAL_STORAGE(108),//写入存储
        MOUNT_UNMOUNT_FILESYSTEMS(109),
        READ_CALENDAR(110),//读取日历
        WRITE_CALENDAR(111),//写入日历
        ACCESS_FINE_LOCATION(112),//精确定位
        ACCESS_COARSE_LOCATION(113),//粗略定位
        ACCESS_NETWORK_STATE(114),//查看网络状态
        ACCESS_WIFI_STATE(115),//查看Wi-Fi状态
        CHANGE_WIFI_STATE(116),//更改Wi-Fi连接状态
        WAKE_LOCK(117),
        DISABLE_KEYGUARD(118),
        CAMERA(119),//使用硬件设备照相
        VIBRATE(120),//振动
        READ_PHONE_STATE(121),//读取手机状态
        CHANGE_NETWORK_STATE(122),//改变网络状态
        CHANGE_WIFI_MULTICAST_STATE(123),//改变Wi-Fi多播状态
        READ_SYNC_SETTINGS(124),//读取同步状态
        BLUETOOTH(125),//使用蓝牙设置
        BLUETOOTH_ADMIN(126),//蓝牙配对
        SYSTEM_ALERT_WINDOW(127),//SYSTEM_ALERT_WINDOW
        IGNORE_BATTERY_OPTIMIZATIONS(128),
        ;

        private final int m_code;

        Code(int code) {
            this.m_code = code;
        }

        public int getCode() {
            return m_code;
        }

        /**
         * Linear scan over all constants. An unknown code returns INTERNET rather than null.
         * Example: fromCode(99) gives SETTING, fromCode(200) gives INTERNET.
         */
        public static Code fromCode(int code) {
            for (Code it : Code.values()) if (it.getCode() == code) return it;
            return INTERNET;
        }
    }

    /**
     * Inner, not static, so each item needs an enclosing GdPermission; getPermissions supplies it.
     */
    public class PermissionItem {
        private String name;
        private boolean granted;

        public PermissionItem(String name, boolean granted) {
            setName(name);
            setGranted(granted);
        }

        public PermissionItem setName(String name) {
            this.name = name;
            return this;
        }

        public PermissionItem setGranted(boolean granted) {
            this.granted = granted;
            return this;
        }

        public String getName() {
            return name;
        }

        public boolean isGranted() {
            return granted;
        }

        @Override
        public String toString() {
            return "Item: {" +
                    "name='" + name + '\'' +
                    ", grant=" + granted +
                    '}';
        }
    }

    private static volatile GdPermission instance;

    private GdPermission() {
    }

    public static GdPermission getInstance() {
        // Created on first call with a plain null check and no locking.
        if (instance == null) instance = new GdPermission();
        return instance;
    }

    /**
     * Returns how many entries remain. Removing a code that is absent leaves the size unchanged.
     */
    public int removePermission(Code permission) {
        getPermissions().remove(permission);
        return getPermissions().size();
    }

    /**
     * Returns the stored item, changed or not, or null when code is null or has no entry. Only a
     * differing flag triggers the update, removal and re-insert under the same code.
     */
    public PermissionItem setPermissionGranted(Code code, boolean granted) {
        PermissionItem item = null;
        if (code != null) {
            item = getPermissions().get(code);
            if (item != null && granted != item.isGranted()) {
                item.setGranted(granted);
                removePermission(code);
                getPermissions().put(code, item);
            }
        }
        return item;
    }

    /**
     * Built on first call and then reused: 9 entries, or 10 on API 23 and later. Removed entries
     * are not recreated while the map exists.
     */
    public Map<Code, PermissionItem> getPermissions() {
        if (permissions == null) {
            permissions = new HashMap<>();
            permissions.put(Code.ACCESS_FINE_LOCATION, //精确定位
                    new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, false));
            permissions.put(Code.READ_PHONE_STATE,//读取手机状态
                    new PermissionItem(Manifest.permission.READ_PHONE_STATE, false));
            permissions.put(Code.WRITE_EXTERNAL_STORAGE,//写入存储
                    new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, false));
            permissions.put(Code.READ_EXTERNAL_STORAGE,//读取存储
                    new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, false));
            permissions.put(Code.ACCESS_WIFI_STATE,//查看Wi-Fi状态
                    new PermissionItem(Manifest.permission.ACCESS_WIFI_STATE, false));
            permissions.put(Code.CHANGE_WIFI_STATE,//更改Wi-Fi连接状态
                    new PermissionItem(Manifest.permission.CHANGE_WIFI_STATE, false));
            permissions.put(Code.READ_CONTACTS,//读取联络人
                    new PermissionItem(Manifest.permission.READ_CONTACTS, false));
            permissions.put(Code.RECORD_AUDIO,// 录制音频
                    new PermissionItem(Manifest.permission.RECORD_AUDIO, false));
            permissions.put(Code.CAMERA,//使用硬件设备照相
                    new PermissionItem(Manifest.permission.CAMERA, false));
            // The REQUEST_IGNORE_BATTERY_OPTIMIZATIONS constant exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions.put(Code.IGNORE_BATTERY_OPTIMIZATIONS,
                        new PermissionItem(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, false));
            }
        }
        return permissions;
    }

    /**
     * An empty map counts as all granted. Otherwise the loop returns false at the first ungranted
     * entry; e.g. one false among ten stops there.
     */
    public boolean areAllGranted() {
        boolean granted = true;
        if (getPermissions().size() != 0) {
            for (Map.Entry<Code, PermissionItem> item : getPermissions().entrySet()) {
                granted = granted & item.getValue().isGranted();
                if (!granted) return granted;
            }
        }
        return granted;
    }

    /**
     * Null until the first getPermissions call; the other members reach it only through that
     * method.
     */
    private Map<Code, PermissionItem> permissions;
}
