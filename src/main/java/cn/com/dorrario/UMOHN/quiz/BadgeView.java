/*
 * Attaches the library badge to its target in the constructor. show and hide switch between
 * VISIBLE and GONE, so a hidden badge takes no space. The position and margin setters edit the
 * badge's frame layout params in place and reapply them, so they only work after the badge has
 * params.
 */
package cn.com.dorrario.UMOHN.quiz;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A badge put over a target at construction, hidden until show(). Text is optional (without it
 * the badge is a dot).
 */
public class BadgeView extends com.jauker.widget.BadgeView {

	public BadgeView(Context context, View target) {
		super(context);
		setTargetView(target);
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case 1:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 3:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		// Position 2 and every unlisted value, say 0 or 7, land here at top right.
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// The cast needs the badge to sit in a FrameLayout: other params throw ClassCastException,
		// and no params at all gives a NullPointerException on the next line.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/**
	 * Margins in px: horizontal on the left and right, vertical on the top and bottom.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(horizontal, vertical, horizontal, vertical);
		setLayoutParams(params);
	}
}
