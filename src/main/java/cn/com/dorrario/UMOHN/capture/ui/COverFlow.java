/*
 * Gallery that turns each child around its vertical axis according to how far the child's center
 * lies from the gallery's center. The turn is 0 degrees at the center and grows to at most 60
 * degrees on either side.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：居中的照片正对，两侧的照片按离中心的距离转向
 */
@SuppressWarnings("deprecation")
public class COverFlow extends Gallery {
	private static final int MAX_ROTATION = 60;
	private Camera camera = new Camera();

	public COverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, the gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int width = Math.max(child.getWidth(), 1);
		// Example: for a gallery 720 wide and a child 200 wide at left 460, the result is (360 -
		// 560) * 60 / 200 = -60. A child centered at 360 gets 0.
		int rotation = (center - childCenter) * MAX_ROTATION / width;
		rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// save and restore keep one child's rotation from adding onto the next child's.
		camera.save();
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		// The translations move the rotation pivot to the child's center instead of its top-left
		// corner.
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		return true;
	}
}
