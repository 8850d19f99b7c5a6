/*
 * Shows bus stops on a map screen inherited from UMOMapActivity and offers a dialog for searching
 * bus lines by name. The constructor sets the detail screen name, the 500 to 1000 radius range and
 * the single example entry before any lifecycle call. onCreate then sets the title, builds the
 * dialog once and registers the listener from initMapListener for the map-loaded event. Tapping
 * the search control shows that dialog and raises the keyboard, and submitting non-empty text
 * opens BusLineResultActivity.
 */
package cn.com.dorrario.UMOHN.busstop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.amenity.LineGridView;
import cn.com.dorrario.UMOHN.common.UMOImageButton;
import cn.com.dorrario.UMOHN.common.map.UMOMapActivity;
import cn.com.dorrario.UMOHN.common.map.UMOMapListener;

import java.util.HashMap;

public class BusstopActivity extends UMOMapActivity {
	private GridView gridView = null;
	EditText searchText = null;
	private Button searchButton = null;
	private Dialog dialog = null;

	public BusstopActivity() {
		mDetailName = "cn.com.dorrario.UMOHN.busstop.BuslineActivity";
		maxRadius = 1000;
		minRadius = 500;
		// Runs inside the constructor, so UMOApplication.getInstance() must already exist when the
		// activity is created.
		initExampleList();
	}

	private void initExampleList() {
		HashMap<String, Object> map = null;
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.bus_busstop);
		map.put("text",
				UMOApplication.getInstance()
						.getString(R.string.busstop_type_bus));
		exampleList.add(map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextView.setText(getString(R.string.busstop_title));
		mMenuButton.setVisibility(View.VISIBLE);
		initDialogView();
		mDownButton.setVisibility(View.GONE);
		// The cast holds only because initMapListener below returns a BusstopMapListener.
		aMap.setOnMapLoadedListener((BusstopMapListener) mapListener);
	}

	@SuppressLint("NewApi")
	private void initDialogView() {
		View view = getLayoutInflater().inflate(R.layout.bicycling_search_view,
				null);
		gridView = (LineGridView) view.findViewById(R.id.grid_view);
		gridView.setVisibility(View.GONE);
		searchText = (EditText) view.findViewById(R.id.search_edittext);
		searchButton = (UMOImageButton) view.findViewById(R.id.search_button);
		searchText.setHint(R.string.hit_bus_line_name);
		// Starts with an empty field, so a tap on the button before typing does nothing.
		searchText.setText(null);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = searchText.getText().toString();
                // Empty input leaves the dialog open and starts nothing; otherwise the text goes
                // to BusLineResultActivity under the extra "key".
                if(!str.isEmpty()) {
					dialog.dismiss();
					Intent intent = new Intent(BusstopActivity.this,
							BusLineResultActivity.class);
					intent.putExtra("key", str);
					startActivity(intent);
				}
			}
		});
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected UMOMapListener initMapListener() {
		BusstopMapListener listener = new BusstopMapListener(this, aMap,
				mAMapLocManager, mSeekBar);
		listener.setDetailName(mDetailName);
		// Maps the progress rate onto the 500 to 1000 range; with a rate of 0.5 the radius is
		// (1000 - 500) * 0.5 + 500 = 750.
		listener.radius = (maxRadius - minRadius)
				* UMOApplication.progressRate + minRadius;
		return listener;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == search) {
			dialog.show();
			searchText.setFocusable(true);
			searchText.setFocusableInTouchMode(true);
			searchText.requestFocus();
			searchText.setHint(R.string.hit_bus_line_name);
			// Show the soft keyboard once the dialog has been laid out
			// Runs on the main thread, 200 ms after the dialog is shown.
			searchText.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) searchText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(searchText, 0);
				}
			}, 200);
		}
	}
}
