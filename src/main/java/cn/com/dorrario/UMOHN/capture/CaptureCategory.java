/*
 * Shows a single-choice list built from seven category strings and returns the chosen text to the
 * caller. The "category" extra holds either a previous choice, matched against the strings to find
 * a row index for the adapter, or "empty" when nothing has been chosen yet. Tapping a row moves
 * the check mark to it and records its text. The menu button and the back key both return the text
 * under "category" with result code 1025, or, when there is no choice, ask the user whether to
 * leave without one.
 */
package cn.com.dorrario.UMOHN.capture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

public class CaptureCategory extends UMOActivity {
	public static final String TAG = "cn.com.dorrario.UMOHN.capture";
	private ListView listView = null;
	private CategoryListAdapter categoryListAdapter;
	private static final int [] categoryArray = new int [] {    R.string.category_05,
																R.string.category_06,
																R.string.category_07,
																R.string.category_08,
																R.string.category_09,
																R.string.category_10,
																R.string.category_11 };
	private String selectedCategory = null;
	private ImageView imageView = null;
	/**
	 * Static, so the last row marked holds over between instances of this activity.
	 */
	static ImageView preImageView = null;
	/**
	 * -1 means no row is preselected; otherwise it is an index into categoryArray.
	 */
	private int selectedNumber = -1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.baseSetContentView(R.layout.capture_category);
		
		// The "category" extra must be present, since equals is called on the value right away.
		this.selectedCategory = getIntent().getStringExtra("category");
		if(!this.selectedCategory.equals("empty")){
			for (int i = 0; i < this.categoryArray.length; i++) {
				// When no string matches, selectedNumber stays -1 but selectedCategory keeps the
				// passed text, so leaving without a tap sends that same text back.
				if(getString(this.categoryArray[i]).equals(selectedCategory)){
					selectedNumber = i;
					break;
				}
			}
		}else {
			selectedCategory = null;
		}
		
		this.mMenuButton.setText(getString(R.string.back));
		this.mDownButton.setVisibility(View.GONE);
		this.mTextView.setText(getString(R.string.category_name));
		this.listView = (ListView) findViewById(R.id.capture_category_list);
		String array [] = new String [this.categoryArray.length];
		for (int i = 0; i < this.categoryArray.length; i++) {
			array[i] = getString(this.categoryArray[i]);
		}
		this.initListView(array);
		if(selectedNumber != -1){
		}
		this.mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToPhoto();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The method returns true for every key, so no key reaches the default handling. Back goes
		// through backToPhoto.
		if(keyCode == event.KEYCODE_BACK){
			backToPhoto();
		}
		return true;
	}
	
	private void initListView(String array []) {
		categoryListAdapter = new CategoryListAdapter(this, selectedNumber, array);
		listView.setAdapter(categoryListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The preselected row's mark is not held in preImageView, so the first tap clears
				// it by index. After that selectedNumber is -1 and later taps rely on
				// preImageView.
				if(selectedNumber != -1){
					clearListView();
				}
				selectedCategory = getString(categoryArray[position]);
				imageView = (ImageView) view.findViewById(R.id.category_selected);
				if(preImageView != null){
					preImageView.setVisibility(View.GONE);
				}
				imageView.setVisibility(View.VISIBLE);
				preImageView = imageView;
			}
		});
	}
	
	private void clearListView() {
		((ImageView) listView.getChildAt(selectedNumber).findViewById(R.id.category_selected)).setVisibility(View.GONE);
		selectedNumber = -1;
	}
	
	private void backToPhoto(){
		if(this.selectedCategory != null){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("category", selectedCategory);
			intent.putExtras(bundle);
			// The caller reads result code 1025 with the text under the "category" key.
			setResult(1025, intent);
			finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_no_category));
			builder.setNegativeButton(getString(R.string.confirm_no), null);
			builder.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No result is set on this path, so the caller gets the default canceled
					// result.
					finish();
				}
			});
			builder.create().show();
		}
	}
}
