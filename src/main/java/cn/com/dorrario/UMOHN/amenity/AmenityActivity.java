/*
 * A map screen of service points. The constructor sets the list and detail activity names, a
 * search radius range of 500 to 1000 and the sample rows. onCreate builds a dialog with a grid of
 * category labels. A tap in the grid maps the position to a category code, filters the map
 * listener, hides the dialog and triggers the down button.
 */
package cn.com.dorrario.UMOHN.amenity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class AmenityActivity extends UMOMapActivity implements LineGridAdapter.GridInterface {

	private GridView gridView = null;
	private Dialog dialog = null;
	private List<String> list = new ArrayList<String>();
	/**
	 * Eleven labels with "all" at index 0, while amenity4Icons has ten entries. They are offset by
	 * one: icon i goes with label i + 1.
	 */
	private int[] amenity4Array = new int[] { R.string.amenity_all,
			R.string.bicycle_repair, R.string.shoe_repair,
			R.string.watch_repair, R.string.lock_repair,
			R.string.appliance_repair, R.string.cloth_repair,
			R.string.vegetable, R.string.breakfast, R.string.fruit,
			R.string.discount };

	private int[] amenity4Icons = new int[] { R.drawable.bicycle_repair,
			R.drawable.shoe_repair, R.drawable.watch_repair,
			R.drawable.lock_repair, R.drawable.appliance_repair,
			R.drawable.cloth_repair, R.drawable.vegetable,
			R.drawable.breakfast, R.drawable.fruit, R.drawable.discount };

	/**
	 * The constructor runs before a Context is attached, so initExampleList reads strings through
	 * UMOApplication.getInstance() rather than this.getString.
	 */
	public AmenityActivity() {
		mListActivityName = "cn.com.dorrario.UMOHN.amenity.AmenityListActivity";
		mDetailName = "cn.com.dorrario.UMOHN.amenity.AmenityDetailActivity";
		maxRadius = 1000;
		minRadius = 500;
		initExampleList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialogView();
		mTextView.setText(R.string.amenity_title);
		mMenuButton.setVisibility(View.VISIBLE);
		mDownButton.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();

			}
		});
	}

	@Override
	protected UMOMapListener initMapListener() {
		AmenityMapListener lis = new AmenityMapListener(this, aMap,
				mAMapLocManager, mSeekBar);
		lis.setDetailName(mDetailName);
		// Radius grows linearly with the progress rate, e.g. a rate of 0.5 gives (1000 - 500) *
		// 0.5 + 500 = 750.
		lis.radius = (maxRadius - minRadius)
				* UMOApplication.progressRate + minRadius;
		return lis;
	}

	/**
	 * Labels are added in amenity4Array order, so grid positions match the cases in itemClick.
	 */
	private void initDialogView() {
		// 将数据添加到数据集合中
		for (int i = 0; i < amenity4Array.length; i++) {
			list.add(this.getString(amenity4Array[i]));

		}
		View contentView = getLayoutInflater().inflate(
				R.layout.amenity_search_view, null);
		gridView = (LineGridView) contentView.findViewById(R.id.grid_view);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside the grid dismisses the dialog without choosing a category.
		dialog.setCanceledOnTouchOutside(true);
		gridView.setVerticalScrollBarEnabled(false);

		LineGridAdapter adapter = new LineGridAdapter(list, this);

		adapter.setGridInterface(this);
		gridView.setAdapter(adapter);
		dialog.addContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Each code matches Amenity's icon table (code minus 1001). For example, position 3 (watch
	 * repair) gives 1005, which is index 4, watch_repair. Unknown positions fall back to the
	 * default category.
	 */
	@Override
	public void itemClick(String item, int position) {

		// The grid position is kept as well as the category code.
		mNumber = position;
		int itemcategory = AmenityMapListener.DefaultCategory;
		switch (position) {
			case 0 :
				itemcategory = AmenityMapListener.DefaultCategory;
				break;
			case 1 :
				itemcategory = 1002;
				break;
			case 2 :
				itemcategory = 1003;
				break;
			case 3 :
				itemcategory = 1005;
				break;
			case 4 :
				itemcategory = 1006;
				break;
			case 5 :
				itemcategory = 1009;
				break;
			case 6 :
				itemcategory = 1011;
				break;
			case 7 :
				itemcategory = 1012;
				break;
			case 8 :
				itemcategory = 1013;
				break;
			case 9 :
				itemcategory = 1014;
				break;
			case 10 :
				itemcategory = 1015;
				break;
			default :
				itemcategory = AmenityMapListener.DefaultCategory;

		}

		mCategory = itemcategory;
		boolean isAll = false;
		if (mCategory == AmenityMapListener.DefaultCategory) {
			isAll = true;
		}
		((AmenityMapListener) mapListener).showListByCategory(itemcategory,
				isAll);

		dialog.hide();
		// callOnClick runs the down button's listener as if tapped; it needs API level 15, which
		// the NewApi suppression covers.
		mDownButton.callOnClick();
	}

	private void initExampleList() {
		// Runs amenity4Array.length - 1 = 10 times, skipping "all" so every icon pairs with label
		// i + 1.
		for (int i = 0; i < amenity4Array.length - 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", amenity4Icons[i]);
			map.put(
					"text",
					UMOApplication.getInstance().getString(
							amenity4Array[i + 1]));
			exampleList.add(map);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel dismisses the dialog so its window is not left attached to the destroyed
		// activity.
		if (dialog.isShowing()) {
			dialog.hide();
		}
		dialog.cancel();
	}

}
