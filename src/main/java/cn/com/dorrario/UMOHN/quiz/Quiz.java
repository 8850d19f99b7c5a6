/*
 * Holds one quiz question for the page. Everything is fixed at construction except status, the one
 * field with a setter, which the page can flip once the question is answered.
 */
package cn.com.dorrario.UMOHN.quiz;

import java.util.List;

/**
 * 一道竞答题：题目、题图（两个选项时才有，否则为 "noImage"）、选项、答案和是否已答
 */
public class Quiz {

	private String id;
	private String content;
	private String content_image;
	private boolean status;
	private List<Option> options;
	private Answer answer;
	private int position;

	/**
	 * point 与 remark 页面不用，只为与服务器字段对应
	 */
	public Quiz(String id, String content, String content_image, String point, boolean status,
			List<Option> options, Answer answer, String remark, int position) {
		this.id = id;
		this.content = content;
		this.content_image = content_image;
		this.status = status;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getOptions.
		this.options = options;
		this.answer = answer;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getContent_image() {
		return content_image;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public List<Option> getOptions() {
		return options;
	}

	public Answer getAnswer() {
		return answer;
	}

	public int getPosition() {
		return position;
	}
}
