/*
 * Push notification switches for one setting record. Each switch is an int mapped to a JSON key by
 * SerializedName, and each setter returns this for chaining. Every field except isPush also
 * carries @Expose. The constructor takes the six switches, while the id is supplied separately
 * through Id(String).
 */
package cn.quatarex.gdog.Net.bean.lock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushSetting {
    @Expose
    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private int isPush;

    @Expose
    @SerializedName("openDoor")
    private int isOpenDoor;

    @Expose
    @SerializedName("closeDoor")
    private int isCloseDoor;

    @Expose
    @SerializedName("remoteCall")
    private int isRemoteCall;

    @Expose
    @SerializedName("exceptionPhoto")
    private int isErrorPhone;

    @Expose
    @SerializedName("alarm")
    private int isCallPolice;

    /**
     * Leaves id null until Id(String) is called. The parameter order is positional and unchecked,
     * matching the field order above.
     */
    public PushSetting(int isPush, int isOpenDoor, int isCloseDoor, int isRemoteCall, int isErrorPhone, int isCallPolice) {
        this.isPush = isPush;
        this.isOpenDoor = isOpenDoor;
        this.isCloseDoor = isCloseDoor;
        this.isRemoteCall = isRemoteCall;
        this.isErrorPhone = isErrorPhone;
        this.isCallPolice = isCallPolice;
    }

    public PushSetting Id(String id) {
        this.id = id;
        return this;
    }

    public String Id() {
        return id;
    }

    public int IsCallPolice() {
        return isCallPolice;
    }

    public PushSetting IsCallPolice(int callPolice) {
        isCallPolice = callPolice;
        return this;
    }

    public int IsCloseDoor() {
        return isCloseDoor;
    }

    public PushSetting IsCloseDoor(int closeDoor) {
        isCloseDoor = closeDoor;
        return this;
    }

    public int IsErrorPhone() {
        return isErrorPhone;
    }

    public PushSetting IsErrorPhone(int errorPhone) {
        isErrorPhone = errorPhone;
        return this;
    }

    public int IsOpenDoor() {
        return isOpenDoor;
    }

    public PushSetting IsOpenDoor(int openDoor) {
        isOpenDoor = openDoor;
        return this;
    }

    public int IsRemoteCall() {
        return isRemoteCall;
    }

    public PushSetting IsRemoteCall(int remoteCall) {
        isRemoteCall = remoteCall;
        return this;
    }

    public int Push() {
        return isPush;
    }

    public PushSetting Push(int push) {
        isPush = push;
        return this;
    }
}
