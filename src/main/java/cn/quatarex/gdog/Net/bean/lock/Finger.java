/*
 * Carries one fingerprint entry (number, name, id and an int status) between Android components
 * through Parcel; its setters return this so calls can be chained. The only constructor is the
 * protected Parcel one, so code outside the package or its subclasses gets instances from CREATOR.
 */
package cn.quatarex.gdog.Net.bean.lock;

import android.os.Parcel;
import android.os.Parcelable;

public class Finger implements Parcelable
{
    private String fingerprinNum;//   指纹编号
    private String fingerprinName;//   指纹名称
    private String fingeId;//     指纹id
    private int status;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: number, name, id, then
     * status. Adding or reordering a field in one place but not the other shifts every later
     * value.
     */
    protected Finger(Parcel in)
    {
        fingerprinNum = in.readString();
        fingerprinName = in.readString();
        fingeId = in.readString();
        status = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild Finger objects and arrays on the
     * receiving side.
     */
    public static final Creator<Finger> CREATOR = new Creator<Finger>()
    {
        @Override
        public Finger createFromParcel(Parcel in)
        {
            return new Finger(in);
        }

        @Override
        public Finger[] newArray(int size)
        {
            return new Finger[size];
        }
    };

    public Finger FingeId(String fingeId)
    {
        this.fingeId = fingeId;
        return this;
    }

    public String FingeId()
    {
        return fingeId;
    }

    public Finger FingerprinName(String fingerprinName)
    {
        this.fingerprinName = fingerprinName;
        return this;
    }

    public String FingerprinName()
    {
        return fingerprinName;
    }

    public Finger FingerprinNum(String fingerprinNum)
    {
        this.fingerprinNum = fingerprinNum;
        return this;
    }

    public String FingerprinNum()
    {
        return fingerprinNum;
    }

    public int Status()
    {
        return status;
    }

    public Finger Status(int status)
    {
        this.status = status;
        return this;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(fingerprinNum);
        dest.writeString(fingerprinName);
        dest.writeString(fingeId);
        dest.writeInt(status);
    }
}
