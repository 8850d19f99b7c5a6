/*
 * Immutable record of one handling step of a dossier. HistoryListAdapter places it left or right
 * by operator, and makes it clickable only when it has at least one image address.
 */
package cn.com.dorrario.UMOHN.capture;

import java.util.ArrayList;

/**
 * 案卷的一条处理记录：内容、处理人、时间，可带图片地址
 */
public class HistoryItem {
	private String details;
	private String operator;
	private String time;
	/**
	 * Stays null when the three-argument constructor is used, so readers check for null as well as
	 * for an empty list.
	 */
	private ArrayList<String> images = null;

	public HistoryItem(String details, String operator, String time) {
		this.details = details;
		this.operator = operator;
		this.time = time;
	}

	public HistoryItem(String details, String operator, String time, ArrayList<String> images) {
		this(details, operator, time);
		this.images = images;
	}

	public String getDetails() {
		return details;
	}

	public String getOperator() {
		return operator;
	}

	public String getTime() {
		return time;
	}

	public ArrayList<String> getImages() {
		return images;
	}
}
