package cn.quatarex.gdog.Net.bean.watch;

/**
 * Chainable holder for a child's details; every setter returns this so calls can be strung
 * together.
 */
public class ChildData {
	private String name;
	private int sex;
	private String school;
	private String height;
	private String bornDate;
	private String address;

	public ChildData() {
		// Text fields start as empty strings rather than null, so callers may read them before any
		// setter runs.
		name = "";
		// Starts at -1, not 0, so a record whose sex was never set can be told apart from one set
		// to 0.
		sex = -1;

		school = "";
		height = "";
		bornDate = "";
		address = "";
	}

	/**
	 * @return address
	 */
	public String Address() {
		return address;
	}

	/**
	 * @param address
	 *            要设置的 address
	 */
	public ChildData Address(String address) {
		this.address = address;
		return this;
	}

	/**
	 * @return bornDate
	 */
	public String BornDate() {
		return bornDate;
	}

	/**
	 * @param bornDate
	 *            要设置的 bornDate
	 */
	public ChildData BornDate(String bornDate) {
		this.bornDate = bornDate;
		return this;
	}

	/**
	 * @return height
	 */
	public String Height() {
		return height;
	}

	/**
	 * @param height
	 *            要设置的 height
	 */
	public ChildData Height(String height) {
		this.height = height;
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
	public ChildData Name(String name) {
		this.name = name;
		return this;
	}

	/**
	 * @return school
	 */
	public String School() {
		return school;
	}

	/**
	 * @param school
	 *            要设置的 school
	 */
	public ChildData School(String school) {
		this.school = school;
		return this;
	}

	/**
	 * @return sex
	 */
	public int Sex() {
		return sex;
	}

	/**
	 * @param sex
	 *            要设置的 sex
	 */
	public ChildData Sex(int sex) {
		this.sex = sex;
		return this;
	}
}
