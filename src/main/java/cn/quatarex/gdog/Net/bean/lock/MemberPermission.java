/*
 * Five int permission flags for a member, with chaining setters and getters of the same name. It
 * travels inside LockMember's Parcel, and its toString text becomes part of LockMember's equality
 * key.
 */
package cn.quatarex.gdog.Net.bean.lock;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberPermission implements Parcelable  {
    /**
     * All flags default to 0 when built with the empty constructor.
     */
    private int openDoor = 0;
    private int remoteCall = 0;
    private int messageCenter = 0;
    private int exceptionPhoto = 0;
    private int lockStatus = 0;

    public MemberPermission() { }
    /**
     * Arguments are positional in the order openDoor, remoteCall, messageCenter, exceptionPhoto,
     * lockStatus. Swapping two ints compiles silently.
     */
    public MemberPermission(int openDoor, int remoteCall, int messageCenter, int exceptionPhoto, int lockStatus) {
        this.openDoor = openDoor;
        this.remoteCall = remoteCall;
        this.messageCenter = messageCenter;
        this.exceptionPhoto = exceptionPhoto;
        this.lockStatus = lockStatus;
    }

    public int ExceptionPhoto() {
        return exceptionPhoto;
    }

    public MemberPermission ExceptionPhoto(int exceptionPhoto) {
        this.exceptionPhoto = exceptionPhoto;
        return this;
    }

    public int LockStatus() {
        return lockStatus;
    }

    public MemberPermission LockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
        return this;
    }

    public int MessageCenter() {
        return messageCenter;
    }

    public MemberPermission MessageCenter(int messageCenter) {
        this.messageCenter = messageCenter;
        return this;
    }

    public int OpenDoor() {
        return openDoor;
    }

    public MemberPermission OpenDoor(int openDoor) {
        this.openDoor = openDoor;
        return this;
    }

    public int RemoteCall() {
        return remoteCall;
    }

    public MemberPermission RemoteCall(int remoteCall) {
        this.remoteCall = remoteCall;
        return this;
    }

    /**
     * Reads the five ints in the same order writeToParcel writes them. Changing one side without
     * the other shifts every later flag into the wrong field.
     */
    protected MemberPermission(Parcel in) {
        openDoor = in.readInt();
        remoteCall = in.readInt();
        messageCenter = in.readInt();
        exceptionPhoto = in.readInt();
        lockStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(openDoor);
        dest.writeInt(remoteCall);
        dest.writeInt(messageCenter);
        dest.writeInt(exceptionPhoto);
        dest.writeInt(lockStatus);
    }

    /**
     * LockMember.toString embeds this text, so changing its format changes how LockMember equals
     * and hashCode behave.
     */
    @Override
    public String toString() {
        return "MemberPermission{" +
                "openDoor=" + openDoor +
                ", remoteCall=" + remoteCall +
                ", messageCenter=" + messageCenter +
                ", exceptionPhoto=" + exceptionPhoto +
                ", lockStatus=" + lockStatus +
                '}';
    }

    /**
     * LockMember's Parcel constructor reaches this CREATOR through readParcelable with this
     * class's loader.
     */
    public static final Creator<MemberPermission> CREATOR = new Creator<MemberPermission>() {
        @Override
        public MemberPermission createFromParcel(Parcel in) {
            return new MemberPermission(in);
        }

        @Override
        public MemberPermission[] newArray(int size) {
            return new MemberPermission[size];
        }
    };
}
