/*
 * Holds one photo's time, bitmap and file path. An item built with the empty constructor has all
 * three null, and PhotoGridAdapter treats a null imageName as the add-photo tile.
 */
package cn.com.dorrario.UMOHN.capture;

import android.graphics.Bitmap;

/**
 * 一张照片：处理时间、圆角缩略图、照片文件路径。无参构造的是"添加照片"占位项。
 */
public class ImageItem {
	private String time = null;
	private Bitmap source = null;
	private String imageName = null;

	public ImageItem() {
	}

	public ImageItem(String time, Bitmap source, String imageName) {
		this.time = time;
		this.source = source;
		this.imageName = imageName;
	}

	public String getTime() {
		return time;
	}

	public Bitmap getSource() {
		return source;
	}

	public String getImageName() {
		return imageName;
	}
}
