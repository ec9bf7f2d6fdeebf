/*
 * Holds one phone entry of an id, a name, a number string and an int num, moved between Android
 * components as a Parcelable. The only constructor is the Parcel one, so code outside its package
 * and subclasses obtains instances via CREATOR.
 */
package cn.quatarex.gdog.Net.bean.watch;

import android.os.Parcel;
import android.os.Parcelable;

public class WatchPhone implements Parcelable {
	private String id;
	private String name;
	private String phoneNum;
	private int num;

	/**
	 * Reads three strings and then num, matching writeToParcel. A mismatch in order puts values in
	 * the wrong fields.
	 */
	protected WatchPhone(Parcel in) {
		id = in.readString();
		name = in.readString();
		phoneNum = in.readString();
		num = in.readInt();
	}

	public static final Creator<WatchPhone> CREATOR = new Creator<WatchPhone>() {
		@Override
		public WatchPhone createFromParcel(Parcel in) {
			return new WatchPhone(in);
		}

		@Override
		public WatchPhone[] newArray(int size) {
			return new WatchPhone[size];
		}
	};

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
	public WatchPhone Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return name
	 */
	public String Name() {
		return name;
	}

	/**
	 * @param name
	 *            要设置的 name
	 */
	public WatchPhone Name(String name) {
		this.name = name;
		return this;
	}

	/**
	 * @return num
	 */
	public int Num() {
		return num;
	}

	/**
	 * @param num
	 *            要设置的 num
	 */
	public WatchPhone Num(int num) {
		this.num = num;
		return this;
	}

	/**
	 * @param phoneNum
	 *            要设置的 phoneNum
	 */
	public WatchPhone PhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		return this;
	}

	/**
	 * @return phoneNum
	 */
	public String PhoneNum() {
		return phoneNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes is the Parcel layout. Name and phoneNum are both strings, so
	 * swapping them would go unnoticed at runtime.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phoneNum);
		dest.writeInt(num);
	}
}
