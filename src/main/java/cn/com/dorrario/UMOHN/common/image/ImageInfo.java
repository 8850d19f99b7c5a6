/*
 * Pairs an image URL with the view that should show it.
 */
package cn.com.dorrario.UMOHN.common.image;

import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 要加载的图片地址和显示它的控件
 */
public class ImageInfo {

	private String url;
	private ImageView imageView;

	public ImageInfo(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Casts the stored view, so it throws ClassCastException when the view is not an ImageButton.
	 */
	public ImageButton getImageButton() {
		return (ImageButton) imageView;
	}
}
