/*
 * An immutable entry in a user's points history. value and balance are doubles, while time and
 * description are kept as given. isTop always reports false, so no entry is treated as pinned.
 */
package cn.com.dorrario.UMOHN.bonus;

/**
 * 一条积分明细：收支的分值、之后的余额、时间和说明
 */
public class BonusHistoryItem {

	private int id;
	/**
	 * Stored as received. No meaning is assigned to the type id in this class.
	 */
	private int typeid;
	private double value;
	private double balance;
	private String time;
	private String desc;

	public BonusHistoryItem(int id, int typeid, double value, double balance, String time, String desc) {
		this.id = id;
		this.typeid = typeid;
		this.value = value;
		this.balance = balance;
		this.time = time;
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public int getTypeid() {
		return typeid;
	}

	public double getValue() {
		return value;
	}

	public double getBalance() {
		return balance;
	}

	public String getTime() {
		return time;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * 积分明细没有置顶的记录
	 */
	public boolean isTop() {
		return false;
	}
}
