/*
 * Builds server URLs from a host and port read from native code, plus an Action path and optional
 * segments. The class loads the same native library as RfNativeApi when it is initialized.
 * getInstance lazily creates one shared instance.
 */
package cn.quatarex.library.Net;

import android.text.TextUtils;

public class RfHttp {

    static {
        System.loadLibrary("RfNativeApi");
    }

    private RfHttp() {
    }

    private volatile static RfHttp m_instance = null;

    public static RfHttp getInstance() {
        if (null == m_instance) {
            m_instance = new RfHttp();
        }
        //新建 RfHttp 实例对象
        return m_instance;
    }

    private String serverUrl() {
        // The host is used exactly as returned, so it must carry any scheme itself. The result
        // always ends in a slash; for example host H and port 80 give "H:80/".
        return getSvrHost() + ":" + getSvrPort() + "/";
    }

    public enum Action {
        None(""),
        Images("images");

        private final String m_sub;

        Action(String sub) {
            m_sub = sub;
        }

        /**
         * Matches against action(), not name(), so "Images" alone returns None. Null or unknown
         * input also returns None.
         */
        final public static Action actionOf(String action) {
            for (Action value : values()) {
                if (TextUtils.equals(value.action(), action)) {
                    return value;
                }
            }
            return Action.None;
        }

        /**
         * Gives the constant name plus an optional sub-path: None yields "None" and Images yields
         * "Images/images".
         */
        public String action() {
            String action = this.name();
            if (!TextUtils.isEmpty(m_sub)) {
                action += ("/" + m_sub);
            }
            return action;
        }

    }

    private static native String getSvrHost();

    private static native int getSvrPort();

    public String url(Action action, String... args) {
        String url = serverUrl() + action.action();
        String path = "";
        // Segments are joined with slashes and the trailing slash is removed. For example, args
        // "a" and "b" give "a/b", so url(Action.Images, "a", "b") yields the server URL followed
        // by "Images/images/a/b". A null segment is added as the text "null", and no args leave
        // the URL unchanged.
        if (null != args && 0 < args.length) {
            for (String s : args) path += s + "/";
            path = path.substring(0, path.lastIndexOf("/"));
        }
        if (!TextUtils.isEmpty(path)) url += ("/" + path);
        return url;
    }
}
