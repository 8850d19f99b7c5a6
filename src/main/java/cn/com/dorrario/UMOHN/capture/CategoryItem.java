/*
 * Immutable pair of a category's display name and its number: CategoryGridAdapter shows the name
 * and reports the number on click.
 */
package cn.com.dorrario.UMOHN.capture;

/**
 * 事件分类：名称及编号
 */
public class CategoryItem {
	private String name;
	private String number;

	public CategoryItem(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
