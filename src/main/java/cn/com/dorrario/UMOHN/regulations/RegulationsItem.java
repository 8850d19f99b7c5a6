/*
 * A mutable bean whose constructors fill a growing prefix of id, title and create_time.
 * create_time has no setter, so only the three-argument constructor sets it, and detail comes only
 * through setDetail.
 */
package cn.com.dorrario.UMOHN.regulations;

/**
 * 法规条目：列表中的标题与时间，搜索结果中的摘要。标题为空的条目是搜索列表的表头行。
 */
public class RegulationsItem {

	private int id;
	private String title;
	private String create_time;
	private String detail;

	public RegulationsItem() {
	}

	public RegulationsItem(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public RegulationsItem(int id, String title, String create_time) {
		this.id = id;
		this.title = title;
		this.create_time = create_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
