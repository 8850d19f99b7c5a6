/*
 * Holds an option's id and image address, both fixed at construction and read-only after.
 */
package cn.com.dorrario.UMOHN.quiz;

/**
 * 竞答题的一个选项，内容是一张图片的地址
 */
public class Option {

	private String id;
	private String image;

	public Option(String id, String image) {
		this.id = id;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
