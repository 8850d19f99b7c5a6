/*
 * Collects photos and a category name for a capture form.
 */
package cn.com.dorrario.UMOHN.capture;

import java.util.ArrayList;

/**
 * 旧版拍照表单的照片档案：照片列表及所选分类名称
 */
public class PhotoDossier {
	/**
	 * Static, so every PhotoDossier shares this one list and it outlives any single instance. Only
	 * category belongs to each instance.
	 */
	static ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	private String category = null;

	public int getListSize() {
		return imageItems.size();
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setImageItems(ImageItem item) {
		imageItems.add(item);
	}

	public void deleteImageItem(int index) {
		imageItems.remove(index);
	}

	public ArrayList<ImageItem> getList() {
		return imageItems;
	}
}
