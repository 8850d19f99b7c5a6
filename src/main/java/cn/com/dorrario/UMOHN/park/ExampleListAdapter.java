/*
 * Supplies a fixed 16-row parking legend. Header rows at positions 0, 2, 6, 10 and 14 show only a
 * title, and the other rows pair an icon with a text. The icons and texts arrays are read by the
 * same position, so both must keep 16 entries in matching order.
 */
package cn.com.dorrario.UMOHN.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

public class ExampleListAdapter extends BaseAdapter {
	private Context mContext;

	// 图标
	private int[] icons = new int[] { 0, R.drawable.me, 0,
			R.drawable.private_nervous, R.drawable.private_less,
			R.drawable.private_filling, 0, R.drawable.business_nervous,
			R.drawable.business_less, R.drawable.business_filling, 0,
			R.drawable.public_nervous, R.drawable.public_less,
			R.drawable.public_filling, 0, R.drawable.park_unknown };

	// 文字
	private int[] texts = new int[] { R.string.me_title, R.string.me,
			R.string.private_title, R.string.private_nervous,
			R.string.private_less, R.string.private_filling,
			R.string.business_title, R.string.business_nervous,
			R.string.business_less, R.string.business_filling,
			R.string.public_title, R.string.public_nervous,
			R.string.public_less, R.string.public_filling,
			R.string.park_unknown_title, R.string.park_unknown };

	public ExampleListAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		// Must match the length of icons and texts, which both hold 16 entries.
		return 16;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = null;
		// Header positions hold 0 in icons, so they use the title-only layout; each call inflates
		// a new row and does not reuse the passed-in view.
		if (position == 0 || position == 2 || position == 6 || position == 10
				|| position == 14){
			row = LayoutInflater.from(mContext).inflate(
					R.layout.park_empty_layout, null);
			TextView titleTextView = (TextView)row.findViewById(R.id.empty_title);
			titleTextView.setText(texts[position]);
		}
		else {
			row = LayoutInflater.from(mContext).inflate(
					R.layout.park_exampleitem_layout, null);

			ImageView exampleIcon = (ImageView) row
					.findViewById(R.id.example_icon);
			TextView exampleText = (TextView) row
					.findViewById(R.id.example_text);
			exampleIcon.setImageResource(icons[position]);
			exampleText.setText(texts[position]);
		}
		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes all rows, headers included, unselectable and
		// unclickable.
		return false;
	}
}
