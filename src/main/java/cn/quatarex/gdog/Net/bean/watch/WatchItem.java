/*
 * Describes one watch: its name, ids, registration code, two counters, a default flag, a center
 * phone number and attached ChildData. It is built by Gson from JSON or rebuilt from a Parcel.
 * Only seven fields go through the Parcel, so centerPhoneNum and babyData come back as their
 * defaults after a round trip. Setters return this, and toString lists only the parcelled fields.
 */
package cn.quatarex.gdog.Net.bean.watch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WatchItem implements Parcelable {
	/**
	 * Matches strings made only of 4 to 10 ASCII digits. "1234" and "0123456789" pass, while
	 * "123", "12345678901" and "12a4" fail.
	 */
	public static String LOCK_PASS_WORD_PATTERN = "^[0-9]{4,10}$";

	/**
	 * The JSON key "nickName" fills watchName; the other fields use their own names as keys.
	 */
	@SerializedName("nickName")
	private String watchName;
	private String watchId;
	private String registrationCode;
	private String id;
	private int loveCount;
	private int takeOffPush;
	private String centerPhoneNum;
	private ChildData babyData;
	private boolean isDefault;

	/**
	 * Every field gets a non-null start value. A Gson object missing a key therefore keeps "" for
	 * strings, 0 for counts, false for the flag and an empty ChildData.
	 */
	public WatchItem() {

		watchName = "";
		watchId = "";
		registrationCode = "";
		id = "";
		loveCount = 0;
		takeOffPush = 0;
		isDefault = false;
		centerPhoneNum = "";
		babyData = new ChildData();
	}

	protected WatchItem(Parcel in) {
		// centerPhoneNum and babyData are not parcelled; keep their defaults
		centerPhoneNum = "";
		babyData = new ChildData();
		watchName = in.readString();
		watchId = in.readString();
		registrationCode = in.readString();
		id = in.readString();
		loveCount = in.readInt();
		takeOffPush = in.readInt();
		// A byte of 0 means false and any other value means true, matching the 1 or 0 written by
		// writeToParcel.
		isDefault = in.readByte() != 0;
	}

	/**
	 * Android finds this field by name when unparcelling, so it keeps the name CREATOR and stays
	 * public and static.
	 */
	public static final Creator<WatchItem> CREATOR = new Creator<WatchItem>() {
		@Override
		public WatchItem createFromParcel(Parcel in) {
			return new WatchItem(in);
		}

		@Override
		public WatchItem[] newArray(int size) {
			return new WatchItem[size];
		}
	};

	/**
	 * @return babyData
	 */
	public ChildData BabyData() {
		return babyData;
	}

	/**
	 * @param babyData
	 *            要设置的 babyData
	 */
	public WatchItem BabyData(ChildData babyData) {
		this.babyData = babyData;
		return this;
	}

	/**
	 * @param centerPhoneNum
	 *            要设置的 centerPhoneNum
	 */
	public WatchItem CenterPhoneNum(String centerPhoneNum) {
		this.centerPhoneNum = centerPhoneNum;
		return this;
	}

	/**
	 * @return centerPhoneNum
	 */
	public String CenterPhoneNum() {
		return centerPhoneNum;
	}

	/**
	 * @param isDefault
	 *            要设置的 isDefault
	 */
	public WatchItem Default(boolean isDefault) {
		this.isDefault = isDefault;
		return this;
	}

	/**
	 * @return isDefault
	 */
	public boolean Default() {
		// Overloaded with the setter above: with no argument it reads the flag, and with a boolean
		// argument it sets the flag.
		return isDefault;
	}

	/**
	 * @return id
	 */
	public String Id() {
		return id;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public WatchItem Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return loveCount
	 */
	public int LoveCount() {
		return loveCount;
	}

	/**
	 * @param loveCount
	 *            要设置的 loveCount
	 */
	public WatchItem LoveCount(int loveCount) {
		this.loveCount = loveCount;
		return this;
	}

	/**
	 * @return registrationCode
	 */
	public String RegistrationCode() {
		return registrationCode;
	}

	/**
	 * @param registrationCode
	 *            要设置的 registrationCode
	 */
	public WatchItem RegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
		return this;
	}

	/**
	 * @return takeOffPush
	 */
	public int TakeOffPush() {
		return takeOffPush;
	}

	/**
	 * @param takeOffPush
	 *            要设置的 takeOffPush
	 */
	public WatchItem TakeOffPush(int takeOffPush) {
		this.takeOffPush = takeOffPush;
		return this;
	}

	/**
	 * @return watchId
	 */
	public String WatchId() {
		return watchId;
	}

	/**
	 * @param watchId
	 *            要设置的 watchId
	 */
	public WatchItem WatchId(String watchId) {
		this.watchId = watchId;
		return this;
	}

	/**
	 * @return watchName
	 */
	public String WatchName() {
		return watchName;
	}

	/**
	 * @param watchName
	 *            要设置的 watchName
	 */
	public WatchItem WatchName(String watchName) {
		this.watchName = watchName;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Leaves out centerPhoneNum and babyData, the same two fields the Parcel skips.
	 */
	@Override
	public String toString() {
		return "WatchItem{" +
				"watchName='" + watchName + '\'' +
				", watchId='" + watchId + '\'' +
				", registrationCode='" + registrationCode + '\'' +
				", id='" + id + '\'' +
				", loveCount=" + loveCount +
				", takeOffPush=" + takeOffPush +
				", isDefault=" + isDefault +
				'}';
	}

	/**
	 * Writes seven values in this order: watchName, watchId, registrationCode, id, loveCount,
	 * takeOffPush, isDefault. The Parcel constructor reads them in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(watchName);
		dest.writeString(watchId);
		dest.writeString(registrationCode);
		dest.writeString(id);
		dest.writeInt(loveCount);
		dest.writeInt(takeOffPush);
		dest.writeByte((byte) (isDefault ? 1 : 0));
	}
}
