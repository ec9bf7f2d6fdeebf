/*
 * Carries health settings made of three numbered pairs of step begin/end strings, one pair of
 * sleep begin/end strings, two status ints, weight, step and an id. An object can be built empty,
 * from all thirteen values at once, or from a Parcel. It is written back with writeToParcel in the
 * same thirteen-value order the Parcel constructor reads. Setters return this so calls can be
 * chained, e.g. new HealthSettingData().Weight(60).Step(8000).
 */
package cn.quatarex.gdog.Net.bean.watch;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthSettingData implements Parcelable {
	/**
	 * Begin and end strings come in pairs numbered 1 to 3, and each pair has its own getter and
	 * setter.
	 */
	private String stepBeginTime1;
	private String stepEndTime1;
	private String stepBeginTime2;
	private String stepEndTime2;
	private String stepBeginTime3;
	private String stepEndTime3;
	private String sleepBeginTime;
	private String sleepEndTime;
	private int stepCountStatus;
	private int sleepStatus;

	/**
	 * Only weight, step and id have initializers. An object from the no-arg constructor therefore
	 * has 0, 0 and "" for these, but null for all eight time strings and 0 for both status ints.
	 */
	private int weight = 0;
	private int step = 0;

	private String id = "";

	public HealthSettingData() {
	}

	/**
	 * The six step-time arguments alternate begin and end for pairs 1, 2 and 3. They are followed
	 * by sleep begin and end, then the two statuses, weight, step and id. Values are stored as
	 * given, with no validation.
	 */
	public HealthSettingData(String stepBeginTime1, String stepEndTime1,
			String stepBeginTime2, String stepEndTime2, String stepBeginTime3,
			String stepEndTime3, String sleepBeginTime, String sleepEndTime,
			int stepCountStatus, int sleepStatus, int weight, int step,
			String id) {
		this.stepBeginTime1 = stepBeginTime1;
		this.stepEndTime1 = stepEndTime1;
		this.stepBeginTime2 = stepBeginTime2;
		this.stepEndTime2 = stepEndTime2;
		this.stepBeginTime3 = stepBeginTime3;
		this.stepEndTime3 = stepEndTime3;
		this.sleepBeginTime = sleepBeginTime;
		this.sleepEndTime = sleepEndTime;
		this.stepCountStatus = stepCountStatus;
		this.sleepStatus = sleepStatus;
		this.weight = weight;
		this.step = step;
		this.id = id;
	}

	/**
	 * Reads eight strings, four ints and one string, matching writeToParcel position by position.
	 * A null time string written there comes back as null here.
	 */
	protected HealthSettingData(Parcel in) {
		stepBeginTime1 = in.readString();
		stepEndTime1 = in.readString();
		stepBeginTime2 = in.readString();
		stepEndTime2 = in.readString();
		stepBeginTime3 = in.readString();
		stepEndTime3 = in.readString();
		sleepBeginTime = in.readString();
		sleepEndTime = in.readString();
		stepCountStatus = in.readInt();
		sleepStatus = in.readInt();
		weight = in.readInt();
		step = in.readInt();
		id = in.readString();
	}

	/**
	 * Android finds this field by its name during unparcelling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Creator<HealthSettingData> CREATOR = new Creator<HealthSettingData>() {
		@Override
		public HealthSettingData createFromParcel(Parcel in) {
			return new HealthSettingData(in);
		}

		@Override
		public HealthSettingData[] newArray(int size) {
			return new HealthSettingData[size];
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
	public HealthSettingData Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return sleepBeginTime
	 */
	public String SleepBeginTime() {
		return sleepBeginTime;
	}

	/**
	 * @param sleepBeginTime
	 *            要设置的 sleepBeginTime
	 */
	public HealthSettingData SleepBeginTime(String sleepBeginTime) {
		this.sleepBeginTime = sleepBeginTime;
		return this;
	}

	/**
	 * @return sleepEndTime
	 */
	public String SleepEndTime() {
		return sleepEndTime;
	}

	/**
	 * @param sleepEndTime
	 *            要设置的 sleepEndTime
	 */
	public HealthSettingData SleepEndTime(String sleepEndTime) {
		this.sleepEndTime = sleepEndTime;
		return this;
	}

	/**
	 * @return sleepStatus
	 */
	public int SleepStatus() {
		return sleepStatus;
	}

	/**
	 * @param sleepStatus
	 *            要设置的 sleepStatus
	 */
	public HealthSettingData SleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
		return this;
	}

	/**
	 * Getter for step, which is 0 unless set and travels as the twelfth value in the Parcel.
	 */
	public int Step() {
		return step;
	}

	public HealthSettingData Step(int step) {
		this.step = step;
		return this;
	}

	public HealthSettingData StepBeginTime1(String stepBeginTime1) {
		this.stepBeginTime1 = stepBeginTime1;
		return this;
	}

	/**
	 * @return stepBeginTime1
	 */
	public String StepBeginTime1() {
		return stepBeginTime1;
	}

	/**
	 * @param stepBeginTime2
	 *            要设置的 stepBeginTime2
	 */
	public HealthSettingData StepBeginTime2(String stepBeginTime2) {
		this.stepBeginTime2 = stepBeginTime2;
		return this;
	}

	/**
	 * @return stepBeginTime2
	 */
	public String StepBeginTime2() {
		return stepBeginTime2;
	}

	/**
	 * @param stepBeginTime3
	 *            要设置的 stepBeginTime3
	 */
	public HealthSettingData StepBeginTime3(String stepBeginTime3) {
		this.stepBeginTime3 = stepBeginTime3;
		return this;
	}

	/**
	 * @return stepBeginTime3
	 */
	public String StepBeginTime3() {
		return stepBeginTime3;
	}

	/**
	 * @return stepCountStatus
	 */
	public int StepCountStatus() {
		return stepCountStatus;
	}

	/**
	 * @param stepCountStatus
	 *            要设置的 stepCountStatus
	 */
	public HealthSettingData StepCountStatus(int stepCountStatus) {
		this.stepCountStatus = stepCountStatus;
		return this;
	}

	/**
	 * @param stepEndTime1
	 *            要设置的 stepEndTime1
	 */
	public HealthSettingData StepEndTime1(String stepEndTime1) {
		this.stepEndTime1 = stepEndTime1;
		return this;
	}

	/**
	 * @return stepEndTime1
	 */
	public String StepEndTime1() {
		return stepEndTime1;
	}

	/**
	 * @param stepEndTime2
	 *            要设置的 stepEndTime2
	 */
	public HealthSettingData StepEndTime2(String stepEndTime2) {
		this.stepEndTime2 = stepEndTime2;
		return this;
	}

	/**
	 * @return stepEndTime2
	 */
	public String StepEndTime2() {
		return stepEndTime2;
	}

	/**
	 * @param stepEndTime3
	 *            要设置的 stepEndTime3
	 */
	public HealthSettingData StepEndTime3(String stepEndTime3) {
		this.stepEndTime3 = stepEndTime3;
		return this;
	}

	/**
	 * @return stepEndTime3
	 */
	public String StepEndTime3() {
		return stepEndTime3;
	}

	/**
	 * @return weight
	 */
	public int Weight() {
		return weight;
	}

	/**
	 * @param weight
	 *            要设置的 weight
	 */
	public HealthSettingData Weight(int weight) {
		this.weight = weight;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A new field must be added at the same position here and in the Parcel constructor. The
	 * thirteen-value constructor would also need a matching parameter.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stepBeginTime1);
		dest.writeString(stepEndTime1);
		dest.writeString(stepBeginTime2);
		dest.writeString(stepEndTime2);
		dest.writeString(stepBeginTime3);
		dest.writeString(stepEndTime3);
		dest.writeString(sleepBeginTime);
		dest.writeString(sleepEndTime);
		dest.writeInt(stepCountStatus);
		dest.writeInt(sleepStatus);
		dest.writeInt(weight);
		dest.writeInt(step);
		dest.writeString(id);
	}
}
