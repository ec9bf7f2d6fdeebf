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

    private String Svr() {
        return getSvrHost() + ":" + getSvrPort() + "/";
    }

    public enum Action {
        None(""),
        Images("images");

        private final String m_sub;

        Action(String sub) {
            m_sub = sub;
        }

        final public static Action actionOf(String action) {
            for (Action a1 : values()) {
                if (TextUtils.equals(a1.action(), action)) {
                    return a1;
                }
            }
            return Action.None;
        }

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

    public String url(Action a, String... args) {
        String url = Svr() + a.action();
        String easy = "";
        if (null != args && 0 < args.length) {
            for (String s : args) easy += s + "/";
            easy = easy.substring(0, easy.lastIndexOf("/"));
        }
        if (!TextUtils.isEmpty(easy)) url += ("/" + easy);
        return url;
    }
}
