/*
 * Groups two enums, push channels and target platforms. Channel.fromName matches names
 * case-insensitively and returns JPush when nothing matches, so "huawei" gives HUAWEI and null
 * gives JPush.
 */
package cn.quatarex.gdog.Model.Push;

public class PushPlatform {

    public enum Channel {
        JPush,
        HUAWEI,
        Xiaomi,
        Meizu;

        public static Channel fromName(String name) {
            Channel result = JPush;
            for(Channel val : values()) {
                if(val.name().equalsIgnoreCase(name)) {
                    result = val;
                    break;
                }
            }
            return result;
        }
    }

    public enum Platform {
        both,
        android,
        ios
    }
}
