/*
 * Parses a raw push payload into a LitePal row. The alert text comes from the payload's android
 * object, and the remaining fields come from android.extras. HuaweiPushReceiver builds one of
 * these from each pass-through message and reads devType and wType to route it. It saves the row
 * only for children-watch pushes, after tagging it with the user id. fromJson resets fields
 * through init first, and toJson returns null.
 */
package cn.quatarex.gdog.Model.Push;

import cn.quatarex.library.json.JsonConvertible;

import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class PushMsg extends DataSupport implements JsonConvertible {
    private String message;
    private int ctype;
    /**
     * wType number, compared with PushType ordinals, so 3 means Voice_Message.
     */
    private int wtype;
    private int tone;
    /**
     * Filled from the extras key AdminId.
     */
    private String who;
    private boolean isReaded;
    private String time;
    /**
     * devType number, compared with Device.DevType ordinals: 1 is Lock and 3 is ChildrenWatch.
     */
    private int devtype;
    private String devId;
    /**
     * Not a column, so selection is not kept by a save.
     */
    @Column(ignore = true)
    private boolean isSelected;
    /** The UsrId of the user the push came for, in the column that UsrCfg.PushMessages() reads. */
    private String usrcfg_id;

    public PushMsg() {
        // fromJson(null) only runs init, which gives an empty message.
        fromJson(null);
    }

    public PushMsg(JSONObject json) {
        fromJson(json);
    }

    /**
     * usrcfg_id is not touched here, so it stays null until UsrCfgId is called.
     */
    private void init() {
        Message("");
        Ctype(0);
        Wtype(0);
        Tone(0);
        Who("");
        Devtype(0);
        DevId("");
        Readed(false);
        Time("");
        Selected(false);
    }

    public int Ctype() {
        return ctype;
    }

    public PushMsg Ctype(int ctype) {
        this.ctype = ctype;
        return this;
    }

    public PushMsg DevId(String devId) {
        this.devId = devId;
        return this;
    }

    public String DevId() {
        return devId;
    }

    public int Devtype() {
        return devtype;
    }

    public PushMsg Devtype(int devtype) {
        this.devtype = devtype;
        return this;
    }

    public PushMsg Message(String message) {
        this.message = message;
        return this;
    }

    public String Message() {
        return message;
    }

    public PushMsg Readed(boolean readed) {
        isReaded = readed;
        return this;
    }

    public boolean Readed() {
        return isReaded;
    }

    public PushMsg Selected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean Selected() {
        return isSelected;
    }

    /**
     * Sets the user link column; call it before save so the row belongs to that user.
     */
    public PushMsg UsrCfgId(String usrId) {
        this.usrcfg_id = usrId;
        return this;
    }

    public PushMsg Time(String time) {
        this.time = time;
        return this;
    }

    public String Time() {
        return time;
    }

    public int Tone() {
        return tone;
    }

    public PushMsg Tone(int tone) {
        this.tone = tone;
        return this;
    }

    public PushMsg Who(String who) {
        this.who = who;
        return this;
    }

    public String Who() {
        return who;
    }

    public int Wtype() {
        return wtype;
    }

    public PushMsg Wtype(int wtype) {
        this.wtype = wtype;
        return this;
    }

    @Override
    public PushMsg fromJson(JSONObject json) {
        init();
        if(null != json) {
            // Every field is nested under android: the alert is the displayed text, and the rest
            // sits in android.extras.
            JSONObject android = json.optJSONObject(JsonKeys.android);
            Message(android.optString(JsonKeys.alert));
            JSONObject extras = android.optJSONObject(JsonKeys.extras);
            // optInt and optString give 0 and an empty string for missing keys, so extras holding
            // only devType 3 parse as a children-watch push with wType 0.
            Tone(extras.optInt(JsonKeys.tone));
            Ctype(extras.optInt(JsonKeys.cType));
            Wtype(extras.optInt(JsonKeys.wType));
            Who(extras.optString(JsonKeys.adminId));
            Devtype(extras.optInt(JsonKeys.devType));
            DevId(extras.optString(JsonKeys.devId));
            Time(extras.optString(JsonKeys.time));
        }

        return this;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public String toString() {
        // devId and usrcfg_id are left out of this text.
        return "PushMsg{" +
                "message='" + message + '\'' +
                ", tone=" + tone +
                ", ctype=" + ctype +
                ", wtype=" + wtype +
                ", who='" + who + '\'' +
                ", isReaded=" + isReaded +
                ", time='" + time + '\'' +
                ", devtype='" + devtype + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Key names inside the payload; AdminId is the only capitalized one, and it fills who.
     */
    private static class JsonKeys {
        public static String alert = "alert";
        public static String cType = "cType";
        public static String tone = "tone";
        public static String wType = "wType";
        public static String android = "android";
        public static String extras = "extras";
        public static String time = "time";
        public static String adminId = "AdminId";
        public static String devType = "devType";
        public static String devId = "devId";
    }
}
