/*
 * Draws separators over the grid's cells after the children are drawn: a vertical line on each
 * cell's right edge unless it ends a row, and a horizontal line under each cell that is not in the
 * last row. Only visible children are walked; first visible position plus child index gives each
 * cell's adapter position.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.com.dorrario.UMOHN.R;

/**
 * A grid with thin lines between its cells (none on the outer edge).
 */
public class LineGridView extends GridView {

	private Paint mPaint = new Paint();

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.grid_line));
		mPaint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		// Before the column count is resolved it can be non-positive. Drawing stops here, which
		// also avoids dividing by zero.
		if (columns <= 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		// Gives the position that starts the last row. With 7 items and 3 columns, 6/3*3 = 6, so
		// positions 0–5 get bottom lines and 6 does not.
		int lastRowStart = (getCount() - 1) / columns * columns;
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			int position = first + i;
			// With 3 columns, position 2 gives 3 % 3 == 0, so the last cell of a row has no right
			// line. A lone cell at position 6 in a short last row still gets one.
			if ((position + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mPaint);
			}
			if (position < lastRowStart) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mPaint);
			}
		}
	}
}
