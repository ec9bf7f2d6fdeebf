/*
 * Models one door lock as a user sees it (name, ids, card, admin flag, permissions, expiry and
 * registration code) and passes it between components as a Parcelable. Seven of the twelve fields
 * are marked @Expose for Gson. The Parcel constructor and writeToParcel must list all twelve
 * fields in the same order. The nested enums turn stored ints back into door actions and lock
 * states.
 */
package cn.quatarex.gdog.Net.bean.lock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockItem implements Parcelable
{
    /**
     * Codes follow constant order: OPEN is 0 and CLOSE is 1.
     */
    public enum ActionDoor
    {
        OPEN, // 开门
        CLOSE; // 关门

        /**
         * Any index outside 0..1 falls back to CLOSE, so OrdinalOf(7) yields CLOSE rather than
         * throwing.
         */
        public static ActionDoor OrdinalOf(int index)
        {
            ActionDoor status = CLOSE;
            for (ActionDoor tmp : ActionDoor.values())
            {
                if (tmp.ordinal() == index)
                {
                    status = tmp;
                    break;
                }
            }
            return status;
        }
    }

    public enum LockStatus
    {
        Open,       // 0
        Locked,     // 1
        HalfLock;   // 2

        /**
         * Unknown indexes fall back to Open: OrdinalOf(2) gives HalfLock, while OrdinalOf(3) gives
         * Open.
         */
        public static final LockStatus OrdinalOf(int index)
        {
            LockStatus status = Open;
            for (LockStatus tmp : LockStatus.values())
            {
                if (tmp.ordinal() == index)
                {
                    status = tmp;
                    break;
                }
            }
            return status;
        }
    }

    @Expose
    @SerializedName("nickName")
    private String lockName;
    @Expose
    private String lockId;
    @Expose
    private String doorLockCard;
    @Expose
    private int isAdmin;
    @Expose
    @SerializedName("permission")
    private MemberPermission permission;
    @Expose
    private String expireDate;
    @Expose
    private String registrationCode;
    private String doorLockId;

    private boolean isDefault;
    private boolean isSelected;
    private int updateAdmin;
    private int updateOpenDoor;

    /**
     * Anchored pattern for a lock password of 4 to 10 ASCII digits: "1234" matches, while "123"
     * and "12a4" do not.
     */
    public static String LOCK_PASS_WORD_PATTERN = "^[0-9]{4,10}$";



    /**
     * Sets every string to empty, the int fields to 0 and permission to a fresh object, so getters
     * return non-null values until a setter stores null.
     */
    public LockItem()
    {
        lockName = "";
        lockId = "";
        doorLockCard = "";
        isAdmin = 0;
        permission = new MemberPermission();
        expireDate = "";
        registrationCode = "";
        doorLockId = "";
        updateAdmin = 0;
        updateOpenDoor = 0;
    }

    /**
     * The defaults below are overwritten straight away by the reads. The reads must follow
     * writeToParcel exactly: three strings, an int, the permission, three strings, two bytes, two
     * ints. Any mismatch shifts every later value.
     */
    protected LockItem(Parcel in)
    {
        lockName = "";
        lockId = "";
        doorLockCard = "";
        isAdmin = 0;
        permission = new MemberPermission();
        expireDate = "";
        registrationCode = "";
        doorLockId = "";
        updateAdmin = 0;
        updateOpenDoor = 0;

        lockName = in.readString();
        lockId = in.readString();
        doorLockCard = in.readString();
        isAdmin = in.readInt();
        // Passes MemberPermission's class loader so its class can be found. A null written on the
        // other side reads back as null and replaces the default object.
        permission = in.readParcelable(MemberPermission.class.getClassLoader());
        expireDate = in.readString();
        registrationCode = in.readString();
        doorLockId = in.readString();
        // Each boolean travels as one byte, 1 for true, and any nonzero byte reads back as true.
        isDefault = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        updateAdmin = in.readInt();
        updateOpenDoor = in.readInt();
    }

    public static final Creator<LockItem> CREATOR = new Creator<LockItem>()
    {
        @Override
        public LockItem createFromParcel(Parcel in)
        {
            return new LockItem(in);
        }

        @Override
        public LockItem[] newArray(int size)
        {
            return new LockItem[size];
        }
    };

    public int Admin()
    {
        return isAdmin;
    }

    public LockItem Admin(int isAdmin)
    {
        this.isAdmin = isAdmin;
        return this;
    }

    public LockItem Default(boolean isDefault)
    {
        this.isDefault = isDefault;
        return this;
    }

    public boolean Default()
    {
        return isDefault;
    }

    public LockItem DoorLockCard(String doorLockCard)
    {
        this.doorLockCard = doorLockCard;
        return this;
    }

    public String DoorLockCard()
    {
        return doorLockCard;
    }

    public LockItem DoorLockId(String doorLockId)
    {
        this.doorLockId = doorLockId;
        return this;
    }

    public String DoorLockId()
    {
        return doorLockId;
    }

    public LockItem ExpireDate(String expireDate)
    {
        this.expireDate = expireDate;
        return this;
    }

    public String ExpireDate()
    {
        return expireDate;
    }

    public LockItem LockId(String lockId)
    {
        this.lockId = lockId;
        return this;
    }

    public String LockId()
    {
        return lockId;
    }

    public LockItem LockName(String lockName)
    {
        this.lockName = lockName;
        return this;
    }

    public String LockName()
    {
        return lockName;
    }

    /**
     * Stores the given object itself, so later edits to it show through Permission().
     */
    public LockItem Permission(MemberPermission permission)
    {
        this.permission = permission;
        return this;
    }

    public MemberPermission Permission()
    {
        return permission;
    }

    public LockItem RegistrationCode(String registrationCode)
    {
        this.registrationCode = registrationCode;
        return this;
    }

    public String RegistrationCode()
    {
        return registrationCode;
    }

    public LockItem Selected(boolean isSelected)
    {
        this.isSelected = isSelected;
        return this;
    }

    public boolean Selected()
    {
        return isSelected;
    }

    public int UpdateAdmin()
    {
        return updateAdmin;
    }

    public LockItem UpdateAdmin(int updateAdmin)
    {
        this.updateAdmin = updateAdmin;
        return this;
    }

    public int UpdateOpenDoor()
    {
        return updateOpenDoor;
    }

    public LockItem UpdateOpenDoor(int updateOpenDoor)
    {
        this.updateOpenDoor = updateOpenDoor;
        return this;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back; keep the two in
     * step when adding fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(lockName);
        dest.writeString(lockId);
        dest.writeString(doorLockCard);
        dest.writeInt(isAdmin);
        // Passes flags on, so the nested MemberPermission is written under the same flags.
        dest.writeParcelable(permission, flags);
        dest.writeString(expireDate);
        dest.writeString(registrationCode);
        dest.writeString(doorLockId);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(updateAdmin);
        dest.writeInt(updateOpenDoor);
    }

    

}
