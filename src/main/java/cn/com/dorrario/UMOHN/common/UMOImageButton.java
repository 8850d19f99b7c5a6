/*
 * Makes a Button that takes its look from its background and drops to 60% opacity while pressed,
 * by re-reading the pressed state on every drawable state change.
 */
package cn.com.dorrario.UMOHN.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button drawn by its background image; it dims while pressed. Clicks go to the normal
 * OnClickListener.
 */
public class UMOImageButton extends Button {

	public UMOImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
