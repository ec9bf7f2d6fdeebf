/*
 * Stores a push notification as a LitePal row and converts it to and from JSON. Device type and
 * push type sit in int fields as enum ordinals, so the table holds numbers; the getters turn them
 * back into enums, and the JSON carries enum names. fromJson resets each field through init before
 * reading, so a key absent from the JSON gets the default rather than an earlier value. Both
 * constructors go through fromJson. isSelected is a UI flag that stays out of the table but is
 * still written to JSON.
 */
package cn.quatarex.gdog.Model.Push;

import cn.quatarex.library.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class PushMessage extends DataSupport implements PushItem, JsonConvertible {
    private int pushId;
    /**
     * Ordinal of Device.DevType; DevType() turns an out-of-range number into Undefined.
     */
    private int devType;
    /**
     * Ordinal of PushType; PushType() turns an out-of-range number into General.
     */
    private int pushType;
    private String who;
    private String forWhat;
    private String usrId;
    private String devId;
    private String devName;
    private String time;
    private boolean isReaded;
    /**
     * Ignored by LitePal, so selection lives only in memory and in JSON.
     */
    @Column(ignore = true)
    private boolean isSelected;

    public PushMessage() {
        // Passing null makes fromJson apply only the init defaults.
        this(null);
    }

    public PushMessage(JSONObject json) {
        fromJson(json);
    }

    /**
     * Gives the defaults for a blank message and the fallback for each missing JSON key; the
     * database id is left alone.
     */
    private void init() {
        setPushId(0);
        setDevType(cn.quatarex.gdog.Model.Device.DevType.Undefined);
        setPushType(PushType.General);
        setWho("");
        setForWhat("");
        setUsrId("");
        setDevId("");
        setDevName("");
        setTime("");
        setReaded(false);
        setSelected(false);
    }

    public String DevId() {
        return devId;
    }

    public String DevName() {
        return devName;
    }

    public cn.quatarex.gdog.Model.Device.DevType DevType() {
        return cn.quatarex.gdog.Model.Device.DevType.fromOrdinal(devType);
    }

    public String ForWhat() {
        return forWhat;
    }

    public int PushId() {
        return pushId;
    }

    public PushType PushType() {
        return PushType.fromOrdinal(pushType);
    }

    public boolean Readed() {
        return isReaded;
    }

    public boolean Selected() {
        return isSelected;
    }

    public String Time() {
        return time;
    }

    public String UsrId() {
        return usrId;
    }

    public String Who() {
        return who;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public PushMessage fromJson(JSONObject json) {
        init();
        if(null != json) {
            super.fromJson(json);
            // Each opt call falls back to the value init just set, so {"PushId":5} yields pushId
            // 5, devType Undefined, pushType General and empty strings.
            setPushId(json.optInt("PushId" , PushId()));
            // The JSON holds enum names, as toJson writes them, and they are stored back as
            // ordinals: "Lock" becomes 1.
            setDevType(cn.quatarex.gdog.Model.Device.DevType.valueOf(json.optString("DevType" , DevType().name())));
            setPushType(PushType.valueOf(json.optString("PushType" , PushType().name())));
            setWho(json.optString("Who" , Who()));
            setForWhat(json.optString("ForWhat" , ForWhat()));
            setUsrId(json.optString("UsrId" , UsrId()));
            setDevId(json.optString("DevId" , DevId()));
            setDevName(json.optString("DevName" , DevName()));
            setTime(json.optString("Time" , Time()));
            setReaded(json.optBoolean("Readed" , Readed()));
            // Selected is read back from JSON even though the table does not keep it.
            setSelected(json.optBoolean("Selected" , Selected()));
            // Take the database id from the JSON only while no id is assigned yet
            if(0L == getBaseObjId()) {
                // DbIndex is the key toJson writes, so a round trip onto an object with no id yet
                // carries the row id across.
                assignBaseObjId(json.optLong("DbIndex", getBaseObjId()));
            }
        }

        return this;
    }

    public PushMessage setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public PushMessage setDevName(String devName) {
        this.devName = devName;
        return this;
    }

    public PushMessage setDevType(cn.quatarex.gdog.Model.Device.DevType devType) {
        // Kept as the ordinal so that the column is an int.
        this.devType = devType.ordinal();
        return this;
    }

    public PushMessage setForWhat(String forWhat) {
        this.forWhat = forWhat;
        return this;
    }

    public PushMessage setPushId(int pushId) {
        this.pushId = pushId;
        return this;
    }

    public PushMessage setPushType(PushType pushType) {
        this.pushType = pushType.ordinal();
        return this;
    }

    public PushMessage setReaded(boolean readed) {
        isReaded = readed;
        return this;
    }

    public PushMessage setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public PushMessage setTime(String time) {
        this.time = time;
        return this;
    }

    public PushMessage setUsrId(String usrId) {
        this.usrId = usrId;
        return this;
    }

    public PushMessage setWho(String who) {
        this.who = who;
        return this;
    }

    @Override
    public JSONObject toJson() {
        // Builds on whatever the superclass emits, and starts a new object when that is null.
        JSONObject json = super.toJson();
        if(null == json) {
            json = new JSONObject();
        }
        try {
            json.put("DbIndex" , getBaseObjId());
            json.put("PushId", PushId());
            json.put("DevType", DevType().name());
            json.put("PushType", PushType().name());
            json.put("Who", Who());
            json.put("ForWhat", ForWhat());
            json.put("UsrId", UsrId());
            json.put("DevId", DevId());
            json.put("DevName", DevName());
            json.put("Time", Time());
            json.put("Readed", Readed());
            json.put("Selected", Selected());
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
