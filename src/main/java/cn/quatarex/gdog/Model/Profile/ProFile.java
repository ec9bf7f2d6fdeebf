/*
 * Holds one delivery address and carries it between Android components as a Parcel. writeToParcel
 * flattens the eight strings and the default flag, and CREATOR rebuilds an instance through the
 * protected constructor, which reads them back in the same order.
 */
package cn.quatarex.gdog.Model.Profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address of the user (user/getProfiles); its JSON keys are the form fields of
 * user/editProfile. defaultUse is 1 for the default address.
 */
public class ProFile implements Parcelable {

    private String id;
    private String consigneeName;
    private String phoneNum;
    private String postcode;
    private String province;
    private String city;
    private String area;
    private String shippingAddress;
    private int defaultUse;

    /**
     * The getters expose the fields under other names, for example getDistrict returns area and
     * getPostalCode returns postcode; there are no setters.
     */
    public String getProfileId() {
        return id;
    }

    public String getName() {
        return consigneeName;
    }

    public String getPhone() {
        return phoneNum;
    }

    public String getPostalCode() {
        return postcode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return area;
    }

    public String getDetailAddress() {
        return shippingAddress;
    }

    public int getDefaultFlag() {
        return defaultUse;
    }

    /**
     * A Parcel keeps no field names, so this read order must match writeToParcel exactly; moving
     * one line shifts every later value into the wrong field.
     */
    protected ProFile(Parcel in) {
        id = in.readString();
        consigneeName = in.readString();
        phoneNum = in.readString();
        postcode = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        shippingAddress = in.readString();
        defaultUse = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(consigneeName);
        dest.writeString(phoneNum);
        dest.writeString(postcode);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(shippingAddress);
        dest.writeInt(defaultUse);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<ProFile> CREATOR = new Creator<ProFile>() {
        @Override
        public ProFile createFromParcel(Parcel in) {
            return new ProFile(in);
        }

        @Override
        public ProFile[] newArray(int size) {
            // Lets Android size arrays of this type when they are read from a parcel.
            return new ProFile[size];
        }
    };
}
