package cn.quatarex.gdog.Net.bean.watch;

/**
 * Holds up to three phone numbers under one id.
 */
public class SosBean {
	private String id;
	private String phoneNum1;
	private String phoneNum2;
	private String phoneNum3;

	/**
	 * Unused slots stay "", not null, so callers can test emptiness without a null check.
	 */
	public SosBean() {
		id = "";
		phoneNum1 = "";
		phoneNum2 = "";
		phoneNum3 = "";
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
	public SosBean Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return phoneNum1
	 */
	public String PhoneNum1() {
		return phoneNum1;
	}

	/**
	 * @param phoneNum1
	 *            要设置的 phoneNum1
	 */
	public SosBean PhoneNum1(String phoneNum1) {
		this.phoneNum1 = phoneNum1;
		return this;
	}

	/**
	 * @return phoneNum2
	 */
	public String PhoneNum2() {
		return phoneNum2;
	}

	/**
	 * @param phoneNum2
	 *            要设置的 phoneNum2
	 */
	public SosBean PhoneNum2(String phoneNum2) {
		this.phoneNum2 = phoneNum2;
		return this;
	}

	/**
	 * @return phoneNum3
	 */
	public String PhoneNum3() {
		return phoneNum3;
	}

	/**
	 * @param phoneNum3
	 *            要设置的 phoneNum3
	 */
	public SosBean PhoneNum3(String phoneNum3) {
		this.phoneNum3 = phoneNum3;
		return this;
	}
}
