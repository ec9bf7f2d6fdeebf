/*
 * Pairs a begin and an end time string. Both are set together by the constructor and can then be
 * changed one at a time through chained setters.
 */
package cn.quatarex.gdog.Net.bean.watch;

public class HealthTime {

	private String beginTime;
	private String endTime;

	public HealthTime(String beginTime, String endTime) {
		this.beginTime = beginTime;
		this.endTime = endTime;

	}

	/**
	 * @return BeginTime
	 */
	public String BeginTime() {
		return beginTime;
	}

	/**
	 * @param beginTime
	 *            要设置的 beginTime
	 */
	public HealthTime BeginTime(String beginTime) {
		this.beginTime = beginTime;
		return this;
	}

	/**
	 * @return endTime
	 */
	public String EndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            要设置的 endTime
	 */
	public HealthTime EndTime(String endTime) {
		this.endTime = endTime;
		return this;
	}

	/**
	 * Renders both values in single quotes, e.g. HealthTime{beginTime='08:00', endTime='09:00'}. A
	 * null value appears as 'null'.
	 */
	@Override
	public String toString() {
		return "HealthTime{"
				+ "beginTime='" + beginTime + '\'' + ", endTime='" + endTime
				+ '\'' + '}';
	}
}
