/*
 * A single announcement or message received from the server, with all fields kept as strings. Only
 * the read flag can change after construction, and isTop always reports false.
 */
package cn.com.dorrario.UMOHN.announcement;

/**
 * @ClassName: AnnouncementItem
 * @Description: 一条公告或消息
 */
public class AnnouncementItem {

	private String mId;
	private String mTitle;
	private String mAuthor;
	private String mDetail;
	private String mCreateTime;
	private String mNewsImage;
	private String mType;
	/**
	 * Always starts false for a new item. Only setStatus changes it.
	 */
	private boolean mStatus = false;// 已读标记

	/**
	 * Values are stored as given. Creation time and image are not parsed or checked.
	 */
	public AnnouncementItem(String id, String title, String author, String detail, String createTime,
			String newsImage, String type) {
		mId = id;
		mTitle = title;
		mAuthor = author;
		mDetail = detail;
		mCreateTime = createTime;
		mNewsImage = newsImage;
		mType = type;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getDetail() {
		return mDetail;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public String getNewsImage() {
		return mNewsImage;
	}

	public String getType() {
		return mType;
	}

	/**
	 * 置顶公告：服务器不下发置顶标记，都是普通条目
	 */
	public boolean isTop() {
		return false;
	}

	public void setStatus(boolean status) {
		mStatus = status;
	}
}
