package cn.com.dorrario.UMOHN.news;

/**
 * @ClassName: NewsItem
 * @Description: 一条新闻
 */
public class NewsItem {

	private String mTitle;
	private String mCreate_time;
	private String mNews_image;
	private String mContent;

	public NewsItem(String title, String create_time, String news_image, String content) {
		mTitle = title;
		mCreate_time = create_time;
		mNews_image = news_image;
		mContent = content;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCreate_time() {
		return mCreate_time;
	}

	/**
	 * 图片地址，无图为"noImage"
	 */
	public String getNews_image() {
		return mNews_image;
	}

	public String getContent() {
		return mContent;
	}
}
