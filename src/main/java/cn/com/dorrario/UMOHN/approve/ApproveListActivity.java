/*
 * Shows the details of one approval item, chosen by the "id" extra that the grid screen puts in
 * the intent. The item is read from ApproveManager, its name becomes the heading, and five rows
 * are built for ApproveListAdapter: offices, address, phone, conditions and materials. Each row is
 * a map holding a string-resource title, the item's text and a drawable id. A missing id or an
 * unknown item leaves the screen without heading text or rows.
 */
package cn.com.dorrario.UMOHN.approve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.approve.db.ApproveBean;
import cn.com.dorrario.UMOHN.approve.db.ApproveManager;
import cn.com.dorrario.UMOHN.common.UMOActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ApproveListActivity extends UMOActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		baseSetContentView(R.layout.approve_list);
		
		showDetail(getIntent());
		
		mTextView.setText(R.string.approve_list_title);
		
		mDownButton.setVisibility(View.GONE);
		
		mMenuButton.setVisibility(View.VISIBLE);
		
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	private void showDetail(Intent intent){
		if (intent != null) {
			// Zero doubles as the value for a missing extra, so an item stored with id 0 can never
			// be shown here.
			int id = intent.getIntExtra("id", 0);
			
			if (id != 0) {
				
				//显示详细
				ApproveBean bean = ApproveManager.getDetailInfo(ApproveListActivity.this, id);
				
				// An id that is no longer in the store leaves the list view without an adapter.
				if (bean != null) {
					ListView lView = (ListView) findViewById(R.id.approve_list_view);
					TextView tv = (TextView) findViewById(R.id.approve_list_title);
					
					tv.setText(bean.getItemName());
					
					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
					
					make(listItem,bean);
					
					ApproveListAdapter adapter = new ApproveListAdapter(ApproveListActivity.this, listItem);
					
					lView.setAdapter(adapter);
				}
				
			}
		}
	}
	
	
	
	/**
	 * Appends rows in a fixed order: offices, address, phone, conditions, materials. Every row
	 * uses the same three keys, "title" for the label text, "content" for the item's value and
	 * "img" for the icon resource.
	 */
	private void make(ArrayList<HashMap<String, Object>> listItem, ApproveBean bean){
		HashMap<String, Object> govsMap = new HashMap<String, Object>();  
		
		govsMap.put("title", getString(R.string.xzsp_list_1));
		govsMap.put("content", bean.getGovs());
		govsMap.put("img", R.drawable.xzsplist_1);
		
		listItem.add(govsMap);
		
		HashMap<String, Object> addressMap = new HashMap<String, Object>();  
		
		addressMap.put("title", getString(R.string.xzsp_list_2));
		addressMap.put("content", bean.getAddress());
		addressMap.put("img", R.drawable.xzsplist_2);
		
		listItem.add(addressMap);
		
		HashMap<String, Object> phoneMap = new HashMap<String, Object>();  
		
		phoneMap.put("title", getString(R.string.xzsp_list_3));
		phoneMap.put("content", bean.getPhone());
		phoneMap.put("img", R.drawable.xzsplist_3);
		
		listItem.add(phoneMap);
		
		HashMap<String, Object> conditionsMap = new HashMap<String, Object>();  
		
		conditionsMap.put("title", getString(R.string.xzsp_list_4));
		conditionsMap.put("content", bean.getConditions());
		conditionsMap.put("img", R.drawable.xzsplist_4);
		
		listItem.add(conditionsMap);
		
		HashMap<String, Object> materialsMap = new HashMap<String, Object>();  
		
		materialsMap.put("title", getString(R.string.xzsp_list_5));
		materialsMap.put("content", bean.getMaterials());
		materialsMap.put("img", R.drawable.xzsplist_5);
		
		listItem.add(materialsMap);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
