/*
 * Serializable holder for a URL and one keyword name and value pair, so it can travel in an Intent
 * or Bundle; every field can be read and changed.
 */
package cn.com.dorrario.UMOHN.message;

import java.io.Serializable;

public class QueryCondition implements Serializable {

	/**
	 * Kept fixed, so saved instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String url;

	private String keyWordName;

	private String keyWordValue;

	public QueryCondition(String url, String keyWordName, String keyWordValue) {
		this.url = url;
		this.keyWordName = keyWordName;
		this.keyWordValue = keyWordValue;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKeyWordName() {
		return keyWordName;
	}

	public void setKeyWordName(String keyWordName) {
		this.keyWordName = keyWordName;
	}

	public String getKeyWordValue() {
		return keyWordValue;
	}

	public void setKeyWordValue(String keyWordValue) {
		this.keyWordValue = keyWordValue;
	}
}
