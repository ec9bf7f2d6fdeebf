package cn.quatarex.gdog.Net.bean.watch;

/**
 * Per-item push flags for low power, SOS and take-off, plus a guardianship phone number.
 */
public class SmsPushSetting {
	private String id;
	private int lowPower;
	private int SOS;
	private int takeOff;
	private String guardianshipPhoneNum;

	/**
	 * Flags default to 0 and strings to "", so a fresh object never returns null.
	 */
	public SmsPushSetting() {
		id = "";
		lowPower = 0;
		SOS = 0;
		takeOff = 0;
		guardianshipPhoneNum = "";
	}

	/**
	 * @return guardianshipPhoneNum
	 */
	public String GuardianshipPhoneNum() {
		return guardianshipPhoneNum;
	}

	/**
	 * @param guardianshipPhoneNum
	 *            要设置的 guardianshipPhoneNum
	 */
	public SmsPushSetting GuardianshipPhoneNum(String guardianshipPhoneNum) {
		this.guardianshipPhoneNum = guardianshipPhoneNum;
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
	public SmsPushSetting Id(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @return lowPower
	 */
	public int LowPower() {
		return lowPower;
	}

	/**
	 * @param lowPower
	 *            要设置的 lowPower
	 */
	public SmsPushSetting LowPower(int lowPower) {
		this.lowPower = lowPower;
		return this;
	}

	/**
	 * @return SOS
	 */
	public int SOS() {
		return SOS;
	}

	/**
	 * @param sos
	 *            要设置的 SOS
	 */
	public SmsPushSetting SOS(int sos) {
		// No this. is needed because the parameter name differs from the field by case.
		SOS = sos;
		return this;
	}

	/**
	 * @return takeOff
	 */
	public int TakeOff() {
		return takeOff;
	}

	/**
	 * @param takeOff
	 *            要设置的 takeOff
	 */
	public SmsPushSetting TakeOff(int takeOff) {
		this.takeOff = takeOff;
		return this;
	}
}
