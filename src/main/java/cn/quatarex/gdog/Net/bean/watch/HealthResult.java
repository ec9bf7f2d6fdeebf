/*
 * Wraps a server reply for health queries. Gson fills a return code, a list of HealthData records
 * and a HealthSettingData object from the JSON keys named in the annotations.
 */
package cn.quatarex.gdog.Net.bean.watch;

import cn.quatarex.library.Net.ReturnCode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HealthResult {
	/**
	 * Keys are matched exactly, including case, so "Code" and "Data" must keep their capital
	 * letters while "settingData" does not.
	 */
	@SerializedName("Code")
	private ReturnCode code;
	@SerializedName("Data")
	private ArrayList<HealthData> data;
	@SerializedName("settingData")
	private HealthSettingData m_healthSettingData;

	/**
	 * Gson calls this no-arg constructor, so a reply without a "Code" key keeps UNKNOWN_ERROR.
	 * When their keys are absent, data and the settings object stay null.
	 */
	public HealthResult() {
		code = ReturnCode.UNKNOWN_ERROR;
	}

	/**
	 * @return code
	 */
	public ReturnCode Code() {
		return code;
	}

	/**
	 * @param code
	 *            要设置的 code
	 */
	public HealthResult Code(ReturnCode code) {
		this.code = code;
		return this;
	}

	/**
	 * @return Data
	 */
	public ArrayList<HealthData> Data() {
		return data;
	}

	/**
	 * @param data
	 *            要设置的 data
	 */
	public HealthResult Data(ArrayList<HealthData> data) {
		this.data = data;
		return this;
	}

	/**
	 * @return settingData
	 */
	public HealthSettingData HealthSettingData() {
		return m_healthSettingData;
	}

	/**
	 * @param healthSettingData
	 *            要设置的 settingData
	 */
	public HealthResult HealthSettingData(
			HealthSettingData healthSettingData) {
		this.m_healthSettingData = healthSettingData;
		return this;
	}
}
