/*
 * Holds the three answer strings given to the constructor and exposes them only through getters,
 * so an answer never changes once built.
 */
package cn.com.dorrario.UMOHN.quiz;

/**
 * 竞答题的答案：正确选项的id、解说文字和答案图片地址
 */
public class Answer {

	private String id;
	private String content;
	private String image;

	public Answer(String id, String content, String image) {
		this.id = id;
		this.content = content;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}
}
