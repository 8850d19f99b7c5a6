/*
 * An immutable phone book entry: the constructor fixes all six values and only getters follow, so
 * an entry never changes after it is built. create_time stays the string it was given and is never
 * parsed.
 */
package cn.com.dorrario.UMOHN.phone;

/**
 * 电话簿条目：名称、图片地址（无图时为"noImage"）、号码、时间与类型。
 */
public class Phone {

	private int id;
	private String content;
	private String image;
	private String phoneNum;
	private String create_time;
	private int typeID;

	public Phone(int id, String content, String image, String phoneNum, String create_time, int typeID) {
		this.id = id;
		this.content = content;
		this.image = image;
		this.phoneNum = phoneNum;
		this.create_time = create_time;
		this.typeID = typeID;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getTypeID() {
		return typeID;
	}
}
