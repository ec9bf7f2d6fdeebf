/*
 * Holds one lock member's record. Gson fills it from the JSON keys userId, nickName, userPhone and
 * permission. Each setter returns this so calls can be chained, and each getter shares the
 * setter's name. The no-argument constructor sets the id, name and phone to empty strings, marks
 * the member General and gives an empty finger list. The Parcel constructor and writeToParcel move
 * the same seven fields in one fixed order. Equality and hashing both compare toString output,
 * which leaves out the finger list.
 */
package cn.quatarex.gdog.Net.bean.lock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LockMember implements Parcelable {

    /**
     * Has no SerializedName, so Gson matches this field by its own name.
     */
    private String userDoorRelationId;

    @SerializedName("userId")
    private String memberId;

    @SerializedName("nickName")
    private String memberName;

    @SerializedName("userPhone")
    private String memberPhone;

    @SerializedName("permission")
    private MemberPermission m_permission;

    /**
     * Left out of toString, so two members that differ only in their fingers count as equal and
     * hash alike.
     */
    private List<Finger> m_fingerprint;

    /**
     * Holds a Type ordinal: 0 is General and 1 is Administrators.
     */
    private int isAdmin;

    public static enum Type {
        General,
        Administrators;

        /**
         * Looks up the constant whose ordinal equals the argument. Any value outside 0..1 falls
         * back to General, so 5 gives General.
         */
        public static final Type OrdinalOf(int type) {
            Type retVal = General;
            for (Type t: Type.values()) {
                if(t.ordinal() == type) {
                    retVal = t;
                    break;
                }
            }

            return retVal;
        }

    }

    public static enum GestureType {
        AddMember,
        FingerManager;

        /**
         * Same lookup as Type.OrdinalOf; an out-of-range value such as -1 gives AddMember.
         */
        public static final GestureType OrdinalOf(int type) {
            GestureType retVal = AddMember;
            for (GestureType t: GestureType.values()) {
                if(t.ordinal() == type) {
                    retVal = t;
                    break;
                }
            }

            return retVal;
        }
    }

    public LockMember() {
        init();
    }

    private void init() {
        MemberId("");
        MemberName("");
        MemberPhone("");
        // Permission and userDoorRelationId are not set here and stay null until their setters
        // run.
        Admin(Type.General.ordinal());
        Fingerprint(new ArrayList<Finger>());
    }

    public int Admin() {
        return isAdmin;
    }

    /**
     * Stores any int without a range check, unlike OrdinalOf, which clamps unknown values to
     * General.
     */
    public LockMember Admin(int admin) {
        isAdmin = admin;
        return this;
    }

    public LockMember Fingerprint(List<Finger> fingerprint) {
        m_fingerprint = fingerprint;
        return this;
    }

    public List<Finger> Fingerprint() {
        return m_fingerprint;
    }

    public LockMember MemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public String MemberId() {
        return memberId;
    }

    public LockMember MemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }

    public String MemberName() {
        return memberName;
    }

    public LockMember MemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
        return this;
    }

    public String MemberPhone() {
        return memberPhone;
    }

    public LockMember Permission(MemberPermission permission) {
        m_permission = permission;
        return this;
    }

    public MemberPermission Permission() {
        return m_permission;
    }

    public LockMember UserDoorRelationId(String userDoorRelationId) {
        this.userDoorRelationId = userDoorRelationId;
        return this;
    }

    public String UserDoorRelationId() {
        return userDoorRelationId;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (this == o) {
            return true;
        }

        // Compares this member's toString with String.valueOf(o). An object of another class is
        // equal only if its text matches exactly, and the finger lists are never compared.
        return toString().equals(String.valueOf(o));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal members always share a hash code.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "LockMember{" +
                "userDoorRelationId='" + userDoorRelationId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", memberName='" + memberName + '\'' +
                ", memberPhone='" + memberPhone + '\'' +
                ", permission=" + m_permission +
                ", isAdmin=" + isAdmin +
                '}';
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. Reordering either side
     * would load each value into the wrong field.
     */
    protected LockMember(Parcel in) {
        memberId = in.readString();
        memberName = in.readString();
        memberPhone = in.readString();
        m_permission = in.readParcelable(MemberPermission.class.getClassLoader());
        isAdmin = in.readInt();
        userDoorRelationId = in.readString();
        m_fingerprint = in.createTypedArrayList(Finger.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(memberName);
        dest.writeString(memberPhone);
        // The permission is written with its own writeToParcel and read back through
        // MemberPermission's CREATOR via the class loader above.
        dest.writeParcelable(m_permission, flags);
        dest.writeInt(isAdmin);
        dest.writeString(userDoorRelationId);
        dest.writeTypedList(m_fingerprint);
    }

    public static final Creator<LockMember> CREATOR = new Creator<LockMember>() {
        @Override
        public LockMember createFromParcel(Parcel in) {
            return new LockMember(in);
        }

        @Override
        public LockMember[] newArray(int size) {
            return new LockMember[size];
        }
    };
}
