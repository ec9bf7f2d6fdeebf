/*
 * Holds one alert entry of a clock time, an id, a type string and a status int, passed between
 * Android components as a Parcelable. Its only constructor reads from a Parcel, so code outside
 * its package and subclasses gets instances through CREATOR.
 */
package cn.quatarex.gdog.Net.bean.watch;

import android.os.Parcel;
import android.os.Parcelable;

public class WatchAlert implements Parcelable {

	private String clockTime;
	private String id;
	private String type;
	private int status;

	/**
	 * The order here must mirror writeToParcel: three strings, then the status int.
	 */
	protected WatchAlert(Parcel in) {
		clockTime = in.readString();
		id = in.readString();
		type = in.readString();
		status = in.readInt();
	}

	public static final Creator<WatchAlert> CREATOR = new Creator<WatchAlert>() {
		@Override
		public WatchAlert createFromParcel(Parcel in) {
			return new WatchAlert(in);
		}

		@Override
		public WatchAlert[] newArray(int size) {
			return new WatchAlert[size];
		}
	};

	/**
	 * @return clockTime
	 */
	public String ClockTime() {
		return clockTime;
	}

	/**
	 * @param clockTime
	 *            要设置的 clockTime
	 */
	public WatchAlert ClockTime(String clockTime) {
		this.clockTime = clockTime;
		return this;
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
	public WatchAlert Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return status
	 */
	public int Status() {
		return status;
	}

	/**
	 * @param status
	 *            要设置的 status
	 */
	public WatchAlert Status(int status) {
		this.status = status;
		return this;
	}

	/**
	 * @param type
	 *            要设置的 type
	 */
	public WatchAlert Type(String type) {
		this.type = type;
		return this;
	}

	/**
	 * @return type
	 */
	public String Type() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * These writes define the Parcel layout read back by the protected constructor. Changing their
	 * order without changing the reads would swap clockTime, id and type, since all three are
	 * strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clockTime);
		dest.writeString(id);
		dest.writeString(type);
		dest.writeInt(status);
	}
}
