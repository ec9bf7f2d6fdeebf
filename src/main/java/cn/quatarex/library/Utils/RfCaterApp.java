/*
 * Fixes, for each constant, a full APK download address, a short address left empty in all three,
 * and an upgrade JSON address. fromName turns a stored name back into a constant, and toString
 * renders one constant as JSON.
 */
package cn.quatarex.library.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public enum RfCaterApp {
    Public("https://203.0.113.10:8080/Data/apkdownload/gdog.apk", "", "https://203.0.113.10:8080/Data/apkdownload/gdog.json"),
    HuaWei("https://203.0.113.10:8080/Data/apkdownload/gdog_huawei.apk", "", "https://203.0.113.10:8080/Data/apkdownload/gdog_huawei.json"),
    XiaoMi("https://203.0.113.10:8080/Data/apkdownload/gdog_xiaomi.apk", "", "https://203.0.113.10:8080/Data/apkdownload/gdog_xiaomi.json"),
    ;

    private final String szFullUrl;
    private final String szShortUrl;
    private final String szUpgradeJson;

    private RfCaterApp(final String szFullUrl, final String szShortUrl, final String szUpgradeJson) {
        this.szFullUrl = szFullUrl;
        this.szShortUrl = szShortUrl;
        this.szUpgradeJson = szUpgradeJson;
    }

    /**
     * Compares with each constant's exact, case-sensitive name, so fromName("HuaWei") gives HuaWei
     * while fromName("huawei") or null keeps the Public default.
     */
    public static RfCaterApp fromName(final String name) {
        RfCaterApp objApp = Public;
        for (RfCaterApp app : RfCaterApp.values()) {
            if (app.name().equals(name)) {
                objApp = app;
            }
        }
        return objApp;
    }

    public String getFullUrl() {
        return szFullUrl;
    }

    public String getShortUrl() {
        return szShortUrl;
    }

    public String getUpgradeJson() {
        return szUpgradeJson;
    }

    /**
     * Replaces the enum's plain name form with a JSON object keyed by the constant's name and
     * holding FullUrl, ShortUrl and UpgradeJson; a JSONException is only printed.
     */
    @Override
    public String toString() {
        final JSONObject objJSONObject = new JSONObject();
        final JSONObject szStatObject = new JSONObject();
        try {
            szStatObject.put("FullUrl", getFullUrl());
            szStatObject.put("ShortUrl", getShortUrl());
            szStatObject.put("UpgradeJson", getUpgradeJson());

            objJSONObject.put(name(), szStatObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objJSONObject.toString();
    }
}
