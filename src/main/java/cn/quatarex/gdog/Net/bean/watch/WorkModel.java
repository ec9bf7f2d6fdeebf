package cn.quatarex.gdog.Net.bean.watch;

/**
 * Holds three int mode values for normal, power saving and follow, under one id.
 */
public class WorkModel {
	private String id;
	private int normal;
	private int powerSaving;
	private int follow;
	/**
	 * All modes start at 0 and id at "", so getters never return null before a setter runs.
	 */
	public WorkModel(){
		id = "";
		normal = 0;
		powerSaving = 0;
		follow = 0;
	}
	/**
	 * @return follow
	 */
	public int Follow() {
		return follow;
	}
	/**
	 * @param follow 要设置的 follow
	 */
	public WorkModel Follow(int follow) {
		this.follow = follow;
		return this;
	}
	/**
	 * @return id
	 */
	public String Id() {
		return id;
	}
	/**
	 * @param id 要设置的 id
	 */
	public WorkModel Id(String id) {
		this.id = id;
		return this;
	}
	/**
	 * @return normal
	 */
	public int Normal() {
		return normal;
	}
	/**
	 * @param normal 要设置的 normal
	 */
	public WorkModel Normal(int normal) {
		this.normal = normal;
		return this;
	}
	/**
	 * @return powerSaving
	 */
	public int PowerSaving() {
		return powerSaving;
	}
	/**
	 * @param powerSaving 要设置的 powerSaving
	 */
	public WorkModel PowerSaving(int powerSaving) {
		this.powerSaving = powerSaving;
		return this;
	}
	
}
