/*
 * Shows a single-choice list of either five category strings or three status strings, chosen by
 * the "type" extra matching CaptureHistoryOption.DOSSIER_CATEGORY or DOSSIER_STATUS. Unlike
 * CaptureCategory it returns the chosen row index, not its text. The "selected" extra gives the
 * preselected index, with -2 meaning none. backToOption returns "data" and "type" with result code
 * 1094 whenever an index is known, and otherwise asks the user whether to leave without a choice.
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

public class CaptureChoose extends UMOActivity {
	
	private ListView listView = null;
	private CategoryListAdapter categoryListAdapter;
	private static final int [] categoryArray = new int [] { R.string.category_01,
															 R.string.category_02,
															 R.string.category_03,
															 R.string.category_04,
															 R.string.category_05};
	
	private static final int [] statusArray = new int [] {   R.string.status_01,
															 R.string.status_02,
															 R.string.status_03};
	
	private ImageView imageView = null;
	/**
	 * Static, so the last row marked holds over between instances of this activity.
	 */
	static ImageView preImageView = null;
	private int selectedNumber = -1; 
	private int type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.baseSetContentView(R.layout.capture_choose_layout);
		
		Intent intent = getIntent();
		this.type = intent.getIntExtra("type", -1);
		// -2 means the caller gave no selection, -1 appears only for a moment inside a tap, and
		// values of 0 or more are row indexes.
		this.selectedNumber = intent.getIntExtra("selected", -2);
		
		String array [] = null;
		// If type matches neither constant, array stays null, no adapter is set and the list stays
		// empty.
		if(this.type != -1){
			if(this.type == CaptureHistoryOption.DOSSIER_CATEGORY){
				array = new String [this.categoryArray.length];
				for (int i = 0; i < this.categoryArray.length; i++) {
					array[i] = getString(this.categoryArray[i]);
				}
				this.mTextView.setText(getString(R.string.category_name));
			}
			if(this.type == CaptureHistoryOption.DOSSIER_STATUS){
				array = new String [this.statusArray.length];
				for (int i = 0; i < this.statusArray.length; i++) {
					array[i] = getString(this.statusArray[i]);
				}
				this.mTextView.setText(getString(R.string.status_name));
			}
		}else if(this.type == -1){
			/*Reserve for add quick option */
		}
		
		this.mMenuButton.setText(getString(R.string.back));
		this.mDownButton.setVisibility(View.GONE);
		this.listView = (ListView) findViewById(R.id.capture_choose_list);
		this.mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToOption();
			}
		});
		if(array != null){
			initListView(array);
		}
	}
	
	private void backToOption(){
		// Any value other than -2 is returned, including a caller's preselected index left
		// unchanged. For example, "selected" 1 with no tap returns data 1.
		if(selectedNumber != -2){
			Intent intent = new Intent();
			intent.putExtra("data", selectedNumber);
			intent.putExtra("type", type);
			setResult(1094, intent);
			finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert_no_category));
			builder.setNegativeButton(getString(R.string.confirm_no), null);
			builder.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so leaving goes through backToOption's result or confirmation.
		if(keyCode == event.KEYCODE_BACK){
			backToOption();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initListView(String items[]) {
		this.categoryListAdapter = new CategoryListAdapter(this, selectedNumber, items);
		this.listView.setAdapter(this.categoryListAdapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check is >= 0 rather than != -1 because -2 can also arrive here: with -2, no
				// row is cleared by index.
				if(selectedNumber >= 0){
					clearListView();
				}
				imageView = (ImageView) view.findViewById(R.id.category_selected);
				if(preImageView != null){
					preImageView.setVisibility(View.GONE);
				}
				imageView.setVisibility(View.VISIBLE);
				preImageView = imageView;
				// Set after clearListView has reset it to -1, so the tapped index is what
				// backToOption returns. For example, a preselected 2 followed by a tap on row 0
				// gives 0.
				selectedNumber = position;
			}
		});
	}
	
	private void clearListView() {
		((ImageView) this.listView.getChildAt(selectedNumber).findViewById(R.id.category_selected)).setVisibility(View.GONE);
		this.selectedNumber = -1;
	}
}
