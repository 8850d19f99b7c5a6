/*
 * An immutable item that can be bought with points. Point cost, price and validity times are plain
 * strings, and getActiveDate joins the start and end times with "至" for display.
 */
package cn.com.dorrario.UMOHN.bonus;

/**
 * 可用积分兑换的物品
 */
public class BonusExchangeGoodsItem {

	private String id;
	private String name;
	/**
	 * Point cost and price are both text. Any arithmetic must parse them first.
	 */
	private String point;
	private String price;
	private String imgSrc;
	private String startTime;
	private String endTime;
	private String content;

	public BonusExchangeGoodsItem(String id, String name, String point, String price, String imgSrc,
			String startTime, String endTime, String content) {
		this.id = id;
		this.name = name;
		this.point = point;
		this.price = price;
		this.imgSrc = imgSrc;
		this.startTime = startTime;
		this.endTime = endTime;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPoint() {
		return point;
	}

	public String getPrice() {
		return price;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 有效期限，如 2024-01-01至2024-12-31
	 */
	public String getActiveDate() {
		// Plain concatenation, so a missing start time gives "null至" followed by the end time.
		return startTime + "至" + endTime;
	}
}
