package cn.quatarex.gdog.Net.bean.watch;

/**
 * Holds one time window by id, with a status flag.
 */
public class NoCallBean {
	private String id;
	private String beginTime;
	private String endTime;
	private int status;

	/**
	 * Defaults are empty strings and status 0, so no getter returns null unless a setter is given
	 * null.
	 */
	public NoCallBean() {
		id = "";
		beginTime = "";
		endTime = "";
		status = 0;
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
	public NoCallBean BeginTime(String beginTime) {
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
	public NoCallBean EndTime(String endTime) {
		this.endTime = endTime;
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
	public NoCallBean Id(String id) {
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
	public NoCallBean Status(int status) {
		this.status = status;
		return this;
	}

	/**
	 * Prints all four fields, with strings quoted.
	 */
	@Override
	public String toString() {
		return "NoCallBean{" + "id='" + id + '\'' + ", beginTime='"
				+ beginTime + '\'' + ", endTime='" + endTime + '\''
				+ ", status=" + status + '}';
	}
}
