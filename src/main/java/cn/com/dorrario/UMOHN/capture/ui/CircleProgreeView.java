/*
 * Draws a ring whose arc grows clockwise from the top in proportion to progress over max. Each
 * setter triggers a redraw.
 */
package cn.com.dorrario.UMOHN.capture.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dorrario.UMOHN.R;

/**
 * 圆环进度：从顶部顺时针填满，进度从0到max
 */
public class CircleProgreeView extends View {

	private int mMax = 100;
	private int mProgress = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public CircleProgreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.voice_red));
		mPaint.setStyle(Paint.Style.STROKE);
		// Only the outline is drawn, 4 dp wide, scaled by screen density.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		// Inset by half the stroke width, so the stroke is not clipped at the view's edges.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		// Starts at -90 degrees, which is the top, and caps progress at max. Example: 25 of 100
		// sweeps 90 degrees, and 150 of 100 sweeps a full circle.
		canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
	}
}
