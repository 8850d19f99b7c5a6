/*
 * A mutable holder for one record of approval data, with one field per column of the approve_info
 * table. Some field names differ from the column names (itemName for name, itemImg_http_path for
 * http_img, itemImg_local_path for local_img). Any code that copies between a cursor and this bean
 * must pair them by hand.
 */
package cn.com.dorrario.UMOHN.approve.db;

/**
 * 行政审批事项：approve_info 表的一行。
 */
public class ApproveBean {

	/**
	 * Matches the table's integer primary key.
	 */
	private int id;
	private String itemName;
	private String govs;
	private String conditions;
	private String materials;
	private String address;
	private String phone;
	private String itemImg_http_path;
	private String itemImg_local_path;
	/**
	 * Kept as text, as in the table, and never parsed here.
	 */
	private String create_time;
	/**
	 * Stored as an int to match the status integer column. The meaning of each value is not
	 * defined in this class.
	 */
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getGovs() {
		return govs;
	}

	public void setGovs(String govs) {
		this.govs = govs;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getMaterials() {
		return materials;
	}

	public void setMaterials(String materials) {
		this.materials = materials;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getItemImg_http_path() {
		return itemImg_http_path;
	}

	public void setItemImg_http_path(String itemImg_http_path) {
		this.itemImg_http_path = itemImg_http_path;
	}

	public String getItemImg_local_path() {
		return itemImg_local_path;
	}

	public void setItemImg_local_path(String itemImg_local_path) {
		this.itemImg_local_path = itemImg_local_path;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
