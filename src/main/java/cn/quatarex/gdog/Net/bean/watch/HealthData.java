/*
 * Holds one health record of four counts and two strings, and moves it between Android components
 * as a Parcelable. The protected Parcel constructor and writeToParcel must agree on field order,
 * and CREATOR is the public entry point that rebuilds instances from a Parcel. Setters return
 * this, so several values can be set in one chained expression.
 */
package cn.quatarex.gdog.Net.bean.watch;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthData implements Parcelable {
	private String id;
	private int stepCount;
	private int amountOfExercise;
	private int sportsJourney;
	private int rollCount;
	private String insertDate;

	/**
	 * Reads values in the same order writeToParcel writes them: a string, four ints, then a
	 * string. Reading them in another order would put each value in the wrong field without any
	 * error.
	 */
	protected HealthData(Parcel in) {
		id = in.readString();
		stepCount = in.readInt();
		amountOfExercise = in.readInt();
		sportsJourney = in.readInt();
		rollCount = in.readInt();
		insertDate = in.readString();
	}

	/**
	 * Android looks up this static field by name when unparcelling, so it must stay public, static
	 * and named CREATOR.
	 */
	public static final Creator<HealthData> CREATOR = new Creator<HealthData>() {
		@Override
		public HealthData createFromParcel(Parcel in) {
			return new HealthData(in);
		}

		@Override
		public HealthData[] newArray(int size) {
			return new HealthData[size];
		}
	};

	/**
	 * @return amountOfExercise
	 */
	public int AmountOfExercise() {
		return amountOfExercise;
	}

	/**
	 * @param amountOfExercise
	 *            要设置的 amountOfExercise
	 */
	public HealthData AmountOfExercise(int amountOfExercise) {
		this.amountOfExercise = amountOfExercise;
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
	public HealthData Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return insertDate
	 */
	public String InsertDate() {
		return insertDate;
	}

	/**
	 * @param insertDate
	 *            要设置的 insertDate
	 */
	public HealthData InsertDate(String insertDate) {
		this.insertDate = insertDate;
		return this;
	}

	/**
	 * @return rollCount
	 */
	public int RollCount() {
		return rollCount;
	}

	/**
	 * @param rollCount
	 *            要设置的 rollCount
	 */
	public HealthData RollCount(int rollCount) {
		this.rollCount = rollCount;
		return this;
	}

	/**
	 * @return sportsJourney
	 */
	public int SportsJourney() {
		return sportsJourney;
	}

	/**
	 * @param sportsJourney
	 *            要设置的 sportsJourney
	 */
	public HealthData SportsJourney(int sportsJourney) {
		this.sportsJourney = sportsJourney;
		return this;
	}

	/**
	 * @return stepCount
	 */
	public int StepCount() {
		return stepCount;
	}

	/**
	 * @param stepCount
	 *            要设置的 stepCount
	 */
	public HealthData StepCount(int stepCount) {
		this.stepCount = stepCount;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes defines the Parcel layout. A new field must be appended at the
	 * same position here and in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(stepCount);
		dest.writeInt(amountOfExercise);
		dest.writeInt(sportsJourney);
		dest.writeInt(rollCount);
		dest.writeString(insertDate);
	}
}
